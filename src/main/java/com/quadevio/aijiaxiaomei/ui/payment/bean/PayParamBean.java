/*
 * Gathers the values for a payment request: zone, owner and house info ids, a pay way, a total
 * amount as text and a list of subject entries, each with its units to pay. Each field is a plain
 * getter and setter, and nothing here checks that totalPayAmount matches the entries.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

public class PayParamBean {

    private Integer zoneId;
    private Integer ownerId;
    /**
     * houseInfoId is a String here while SubmitChargeBean keeps it as an Integer, so moving a
     * value between the two needs a conversion.
     */
    private String houseInfoId;
    private String payWay;
    private String totalPayAmount;
    private List<PropertyChargeSubjectXObjectParam> subjectXObjectList;


    public Integer getZoneId() {
        return zoneId;
    }

    public void setZoneId(Integer zoneId) {
        this.zoneId = zoneId;
    }


    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public String getHouseInfoId() {
        return houseInfoId;
    }

    public void setHouseInfoId(String houseInfoId) {
        this.houseInfoId = houseInfoId;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getTotalPayAmount() {
        return totalPayAmount;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public List<PropertyChargeSubjectXObjectParam> getSubjectXObjectList() {
        return subjectXObjectList;
    }

    public void setSubjectXObjectList(List<PropertyChargeSubjectXObjectParam> subjectXObjectList) {
        this.subjectXObjectList = subjectXObjectList;
    }

}
