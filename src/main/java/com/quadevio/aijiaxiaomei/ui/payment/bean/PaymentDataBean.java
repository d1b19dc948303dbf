/*
 * Read-only group of one day's payment records, with the day label and day total kept as text; the
 * list getter hands back the stored list itself.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

/**
 * 缴费记录中的一天: 日期, 当天合计金额和当天的缴费列表
 */
public class PaymentDataBean {

    private String day;
    private String money;
    private List<PaymentItemBean> paymentList;

    public String getDay() {
        return day;
    }

    public String getMoney() {
        return money;
    }

    public List<PaymentItemBean> getPaymentList() {
        return paymentList;
    }
}
