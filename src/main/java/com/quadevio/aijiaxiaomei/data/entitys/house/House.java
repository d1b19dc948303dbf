/*
 * Holds one building as parsed data: its id, its display name, and a map from unit key to
 * HouseBuild, each exposed by a plain getter.
 */
package com.quadevio.aijiaxiaomei.data.entitys.house;

import java.util.Map;

public class House {
    // key是几单元
    public Map<String,HouseBuild> house_data;
    public int house_id;//幢id
    public String house_name;// 6幢

    public int getHouse_id() {
        return house_id;
    }

    public String getHouse_name() {
        return house_name;
    }
    public Map<String, HouseBuild> getHouseBuilds() {
        return house_data;
    }
}
