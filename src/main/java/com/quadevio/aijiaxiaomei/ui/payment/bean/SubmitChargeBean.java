/*
 * Holds a zone id, a house info id and a list of units to pay, each through a plain getter and
 * setter.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

public class SubmitChargeBean {
    private Integer zoneId;

    public Integer getZoneId() {
        return zoneId;
    }

    public void setZoneId(Integer zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * An Integer, unlike PayParamBean's String houseInfoId; both ids here are boxed and stay null
     * until set.
     */
    private Integer houseInfoId;
    private List<BillInfoDTO> toPayUnitList;


    public Integer getHouseInfoId() {
        return houseInfoId;
    }

    public void setHouseInfoId(Integer houseInfoId) {
        this.houseInfoId = houseInfoId;
    }

    public List<BillInfoDTO> getToPayUnitList() {
        return toPayUnitList;
    }

    public void setToPayUnitList(List<BillInfoDTO> toPayUnitList) {
        this.toPayUnitList = toPayUnitList;
    }

}
