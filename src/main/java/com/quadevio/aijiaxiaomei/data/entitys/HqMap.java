/*
 * Serializable holder for a map from integer keys to worker lists. The getter and setter hand out
 * and replace the same map reference.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 社区-人员列表-轮询
 */
public class HqMap implements Serializable {
    private Map<Integer, ArrayList<Worker>> map;

    public HqMap(Map<Integer, ArrayList<Worker>> map) {
        this.map = map;
    }

    public void setMap(Map<Integer, ArrayList<Worker>> map) {
        this.map = map;
    }

    public Map<Integer, ArrayList<Worker>> getMap() {
        return map;
    }
}
