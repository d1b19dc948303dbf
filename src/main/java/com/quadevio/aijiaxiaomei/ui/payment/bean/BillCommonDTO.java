/*
 * Plain title-and-value pair with getters only, filled from outside the class.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

/**
 * 账单详情中的一行: 名称和对应的值 (如 "计费周期" / "2019-01-01至2019-03-31"),
 * ChargeBillDetailBean.list 的元素
 */
public class BillCommonDTO {

    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
