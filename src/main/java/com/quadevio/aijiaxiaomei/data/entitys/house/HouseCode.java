/*
 * Pairs a house id with its door-number text; HouseBuild.getDoorNum gathers these texts.
 */
package com.quadevio.aijiaxiaomei.data.entitys.house;

/**
 * @describe: 房屋code
 */

public class HouseCode {
    public int house_id;
    public String door_num;
}
