/*
 * Holds the data for a personal-center screen: the user's name, avatar and zone name, six
 * individually named menu entries and a list of further entries. All entries share the
 * UsersMenuForMyTabDTO type that UsersMenuForMyTabDTOAdapter renders by icon URL and name. It
 * carries no logic; each field is read and written through a plain getter and setter pair.
 */
package com.quadevio.aijiaxiaomei.ui.mine.bean;

import java.util.List;

public class MyCenterBean {
    private String name;
    private  String avatar;
    private String zoneName;
    /**
     * Each of these six entries is reached through its own field and stays null until its setter
     * is called.
     */
    private UsersMenuForMyTabDTO orders;
    private UsersMenuForMyTabDTO coupon;
    private UsersMenuForMyTabDTO express;
    private UsersMenuForMyTabDTO houseInfo;
    private UsersMenuForMyTabDTO carInfo;
    private UsersMenuForMyTabDTO payment;

    /**
     * setTabs stores the given reference and getTabs returns it unchanged, so a caller that
     * mutates the returned list changes the bean's own list.
     */
    private List<UsersMenuForMyTabDTO> tabs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public UsersMenuForMyTabDTO getOrders() {
        return orders;
    }

    public void setOrders(UsersMenuForMyTabDTO orders) {
        this.orders = orders;
    }

    public UsersMenuForMyTabDTO getCoupon() {
        return coupon;
    }

    public void setCoupon(UsersMenuForMyTabDTO coupon) {
        this.coupon = coupon;
    }

    public UsersMenuForMyTabDTO getExpress() {
        return express;
    }

    public void setExpress(UsersMenuForMyTabDTO express) {
        this.express = express;
    }

    public UsersMenuForMyTabDTO getHouseInfo() {
        return houseInfo;
    }

    public void setHouseInfo(UsersMenuForMyTabDTO houseInfo) {
        this.houseInfo = houseInfo;
    }

    public UsersMenuForMyTabDTO getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(UsersMenuForMyTabDTO carInfo) {
        this.carInfo = carInfo;
    }

    public UsersMenuForMyTabDTO getPayment() {
        return payment;
    }

    public void setPayment(UsersMenuForMyTabDTO payment) {
        this.payment = payment;
    }

    public List<UsersMenuForMyTabDTO> getTabs() {
        return tabs;
    }

    public void setTabs(List<UsersMenuForMyTabDTO> tabs) {
        this.tabs = tabs;
    }


}
