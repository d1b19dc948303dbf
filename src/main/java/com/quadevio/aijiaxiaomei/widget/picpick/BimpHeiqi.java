/*
 * Serializable holder for two public lists of image path strings, plus the integers max and index.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BimpHeiqi implements Serializable {
    public int max = 0;
    public int index = 0;
    public List<String> drr =new ArrayList<>();
    public List<String> drrl = new ArrayList<>();
}
