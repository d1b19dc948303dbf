/*
 * Serializable value for one parking space, fully set by the constructor and read through getters.
 */
package com.quadevio.aijiaxiaomei.data.entitys.park;

import java.io.Serializable;

/**
 * @describe: 车位 (cars_location 的一项), 作为 "park" extra 传给续费页面
 * num 车位编号 (租的车位为 null), car_num 车牌, days 剩余天数 (-1 已过期), time 到期时间 (秒)
 */
public class Park implements Serializable {

    private int id;
    private String num;
    private String car_num;
    /**
     * Plain int, so -1 marks an expired space rather than a missing value.
     */
    private int days;
    /**
     * Boxed Long, so the constructor can receive null for an unknown expiry time.
     */
    private Long time;

    public Park(int id, String num, String car_num, int days, Long time) {
        this.id = id;
        this.num = num;
        this.car_num = car_num;
        this.days = days;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getNum() {
        return num;
    }

    public String getCar_num() {
        return car_num;
    }

    public int getDays() {
        return days;
    }

    public Long getTime() {
        return time;
    }
}
