/*
 * Describes one house address as numeric parts plus a block name, built from a JSONObject or
 * filled field by field. The getters join these parts into display strings with Chinese suffixes
 * for building, unit and room. Each getter skips the block name when it is empty.
 */
package com.quadevio.aijiaxiaomei.data.entitys.house;

import java.io.Serializable;

import org.json.JSONObject;

public class HouseInfoVo implements Serializable {
    public int block_id;
    public String block_name;
    public int build_num;
    public int door_num;
    public int house_num;

    public HouseInfoVo() {
    }

    /**
     * optInt yields 0 and optString yields "" for missing keys, so an incomplete JSON object still
     * builds an instance instead of throwing.
     */
    public HouseInfoVo(JSONObject jsonObject) {
        block_id = jsonObject.optInt("block_id");
        block_name = jsonObject.optString("block_name");
        build_num = jsonObject.optInt("build_num");
        house_num = jsonObject.optInt("house_num");
        door_num = jsonObject.optInt("door_num");
    }

    /**
     * house_num takes the building suffix, build_num the unit suffix and door_num the room suffix;
     * with block_name "X", 6, 2 and 301 the result is "X6幢2单元301室".
     */
    public String getAddress(){
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append(isEmpty(block_name)?"":block_name).append(house_num).append("幢").append(build_num).append("单元")
                .append(door_num).append("室").toString();
    }
    /**
     * Gives the same string as getAddress_dong: the block name plus the building number only, for
     * example "X6幢".
     */
    public String getAddressZhuang(){
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append(isEmpty(block_name)?"":block_name).append(house_num).append("幢").toString();
    }

    public String getAddress_dong(){
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append(isEmpty(block_name)?"":block_name).append(house_num).append("幢").toString();
    }

    /**
     * Also treats the literal text "null" as empty, so that word is never printed into an address.
     */
    private boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0 || "null".equals(str))
            return true;
        else
            return false;
    }
}
