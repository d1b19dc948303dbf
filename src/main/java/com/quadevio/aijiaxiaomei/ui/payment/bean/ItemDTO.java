/*
 * Read-only bill entry of a payment breakdown, holding an id, a title, the amount as text, and a
 * full-pay flag with its image.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

/**
 * 缴费明细里的一笔账单: BillByPayCostRuleDTO.toPayUnitList 的元素, id 用来查看账单详情
 */
public class ItemDTO {

    private Integer id;
    private String title;
    private String payAmount;
    /**
     * 包装类型, 未返回时为 null
     */
    private Boolean isFullPay;
    private String fullPayImg;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPayAmount() {
        return payAmount;
    }

    /**
     * Returns the wrapper unchanged, so using it directly in a condition throws
     * NullPointerException when the value is null.
     */
    public Boolean isFullPay() {
        return isFullPay;
    }

    public String getFullPayImg() {
        return fullPayImg;
    }
}
