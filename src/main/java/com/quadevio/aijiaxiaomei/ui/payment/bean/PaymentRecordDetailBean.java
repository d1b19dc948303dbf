/*
 * Read-only payment detail in which every amount and time is display text; paymentId is the only
 * numeric field.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

/**
 * 缴费详情 (finance/payment/bDetail.do 的 data): 总金额, 缴费单号, 时间, 支付渠道, 发票, 收据和分项明细
 */
public class PaymentRecordDetailBean {

    private String totalAmount;
    private Long paymentId;
    private String payTime;
    private String payChannel;
    private String invoice;
    private String receipt;
    private List<BPaymentSubDetailDTO> subList;

    public String getTotalAmount() {
        return totalAmount;
    }

    /**
     * This is a boxed Long, so it stays null when never set, and unboxing it then throws
     * NullPointerException.
     */
    public Long getPaymentId() {
        return paymentId;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getReceipt() {
        return receipt;
    }

    public List<BPaymentSubDetailDTO> getSubList() {
        return subList;
    }
}
