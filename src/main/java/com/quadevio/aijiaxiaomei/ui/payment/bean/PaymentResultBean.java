/*
 * Read-only page of payment history made of day groups plus a next-page flag.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

/**
 * 缴费记录的一页 (finance/payment/bList.do 的 data): hasNextPage 为 0 时没有下一页
 */
public class PaymentResultBean {

    /**
     * This is a primitive int, so an unset value reads as 0, which means the same as no next page.
     */
    private int hasNextPage;
    private List<PaymentDataBean> data;

    public int getHasNextPage() {
        return hasNextPage;
    }

    public List<PaymentDataBean> getData() {
        return data;
    }
}
