package com.quadevio.aijiaxiaomei.data.entitys.pay;

/**
 * Holds one discount rule for a product; amount stays a string, so both plain money and percentage
 * text fit.
 */
public class DiscountRuleEntity {

    public String title;
    public int thingId;
    public int productId;
    public String discountType; //优惠规则code 历史费用：HISTORICAL_EXCHARGE
    public String amount;
    public String type; //优惠规则金额的类型: MONEY(20), PERCENTAGE('20%')
}
