package com.quadevio.aijiaxiaomei.data.entitys.pay;

import java.util.List;

/**
 * Describes one chargeable item at payment time: its text, product id, its discounts, and a float
 * cap on financial credit.
 */
public class PayItemEntity {

    public String defaultText;//线上支付默认提示语
    public Integer mustFocusOnOfDefaultText;//是否提示同意默认提示语
    public String title;//vchr_title,
    public Integer productId;//bint_product_id
    public List<DiscountRuleEntity> discountList;//分包子列表
    public float financialIncome; //最大可用金融额度
}
