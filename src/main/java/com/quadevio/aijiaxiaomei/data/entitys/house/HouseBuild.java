/*
 * Holds one unit of a building: its id, its name, and the HouseCode entries of its rooms.
 */
package com.quadevio.aijiaxiaomei.data.entitys.house;

import java.util.ArrayList;
import java.util.List;

public class HouseBuild {
    public int build_id;
    public String build_name;
    public List<HouseCode> build_data;

    public int getBuild_id() {
        return build_id;
    }

    public String getBuild_name() {
        return build_name;
    }

    /**
     * Builds a new list of each HouseCode door_num in build_data order; an empty build_data gives
     * an empty list, and a null one throws NullPointerException.
     */
    public ArrayList<String> getDoorNum() {
        ArrayList<String> list = new ArrayList<>();
        for (HouseCode code : build_data) {
            list.add(code.door_num);
        }
        return list;
    }
}
