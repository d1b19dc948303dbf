/*
 * A checkable fee entry that adds to BaseCheckBean a title, start day, end day and day span as
 * text, owed and real amounts as text, a full-pay flag with icon and image strings, a pay-cost
 * rule id and name, a rule estate type, id and name, a list of sub entries, a numeric cshowDay and
 * a list of units to pay. Every member is a plain getter and setter, and dates and amounts are
 * stored as given with no parsing.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

public class FeeItemDTO extends BaseCheckBean {

    private String title;
    private String startDay;
    private String endDay;
    private String daySpan;
    private String oweAmount;
    /**
     * Boxed Boolean, so getFullPay returns null until set, and unboxing that into a boolean throws
     * NullPointerException.
     */
    private Boolean isFullPay;
    private String icon;
    private String fullPayImg;
    private String realAmount;
    /**
     * payCostRuleId and ruleEstateId are boxed Integers that stay null until set, unlike the
     * primitive itemId inherited from BaseCheckBean, which starts at 0.
     */
    private Integer payCostRuleId;
    private String payCostRuleName;
    private String ruleEstateType;
    private Integer ruleEstateId;
    private String ruleEstateName;

    public Integer getPayCostRuleId() {
        return payCostRuleId;
    }

    public void setPayCostRuleId(Integer payCostRuleId) {
        this.payCostRuleId = payCostRuleId;
    }

    public String getPayCostRuleName() {
        return payCostRuleName;
    }

    public void setPayCostRuleName(String payCostRuleName) {
        this.payCostRuleName = payCostRuleName;
    }

    public String getRuleEstateType() {
        return ruleEstateType;
    }

    public void setRuleEstateType(String ruleEstateType) {
        this.ruleEstateType = ruleEstateType;
    }

    public Integer getRuleEstateId() {
        return ruleEstateId;
    }

    public void setRuleEstateId(Integer ruleEstateId) {
        this.ruleEstateId = ruleEstateId;
    }

    public String getRuleEstateName() {
        return ruleEstateName;
    }

    public void setRuleEstateName(String ruleEstateName) {
        this.ruleEstateName = ruleEstateName;
    }

    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    public List<BillXubXeBean> getSubXe() {
        return subXe;
    }

    public void setSubXe(List<BillXubXeBean> subXe) {
        this.subXe = subXe;
    }

    private List<BillXubXeBean> subXe;
    /**
     * A primitive long, so unlike the String day fields it defaults to 0 rather than null; no code
     * here links it to startDay, endDay or daySpan.
     */
    private long cshowDay;

    public long getCshowDay() {
        return cshowDay;
    }

    public void setCshowDay(long cshowDay) {
        this.cshowDay = cshowDay;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOweAmount() {
        return oweAmount;
    }

    public void setOweAmount(String oweAmount) {
        this.oweAmount = oweAmount;
    }

    public String getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(String realAmount) {
        this.realAmount = realAmount;
    }

    public String getDaySpan() {
        return daySpan;
    }

    public void setDaySpan(String daySpan) {
        this.daySpan = daySpan;
    }

    public Boolean getFullPay() {
        return isFullPay;
    }

    public void setFullPay(Boolean fullPay) {
        isFullPay = fullPay;
    }

    public String getFullPayImg() {
        return fullPayImg;
    }

    public void setFullPayImg(String fullPayImg) {
        this.fullPayImg = fullPayImg;
    }

    public List<BillInfoDTO> getToPayUnitList() {
        return toPayUnitList;
    }

    public void setToPayUnitList(List<BillInfoDTO> toPayUnitList) {
        this.toPayUnitList = toPayUnitList;
    }

    /**
     * Same element type as ConfirmToPaySubjectXObjectDTO's toPayUnitList; the setter stores the
     * given list reference without copying it.
     */
    private List<BillInfoDTO> toPayUnitList;

}
