/*
 * Serializable payment bean filled through setters before it is passed on. type and billIds have
 * setters but no getters.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

import java.io.Serializable;

/**
 * @describe: 活动报名的支付信息, 作为 "payment_vo" extra 传给 PayHuiJinActivityNew
 */
public class PaymentVO implements Serializable {

    /**
     * Plain double, so it reads 0.0 until it is set.
     */
    private double totalMoney;
    private String title;
    private String type;
    private String billIds;
    private int activityId;
    private String activityInfo;

    public double getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(double totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBillIds(String billIds) {
        this.billIds = billIds;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(String activityInfo) {
        this.activityInfo = activityInfo;
    }
}
