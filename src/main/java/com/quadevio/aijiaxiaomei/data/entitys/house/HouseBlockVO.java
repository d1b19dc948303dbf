/*
 * Holds one residential block: its id, its name, and a map from building key to House, which in
 * turn maps units to HouseBuild.
 */
package com.quadevio.aijiaxiaomei.data.entitys.house;

import java.util.Map;

public class HouseBlockVO {
    public int block_id;// 小区id
    public String block_name;// 小区名
    // key是几幢
    public Map<String,House> block_data;

    public int getBlock_id() {
        return block_id;
    }


    /**
     * Drops the last character of block_name, so "Garden1" becomes "Garden"; an empty name makes
     * substring(0, -1) throw, and a null name throws too.
     */
    public String getBlockName() {
        return block_name.substring(0,block_name.length()-1);
    }

    public Map<String, House> getBlackData() {
        return block_data;
    }


}
