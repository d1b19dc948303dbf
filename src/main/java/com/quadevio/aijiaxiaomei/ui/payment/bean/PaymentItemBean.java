/*
 * Read-only payment record row whose amount and images are plain strings; only getters exist, so
 * nothing shown here sets the fields.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

/**
 * 一条缴费记录: id 用来查看缴费详情; infoIcon 为发票/收据标签图片 (0~2 张),
 * payWayNameIcon 为支付方式图标, img 为 "已缴清" 之类的角标图片 (可为空)
 */
public class PaymentItemBean {

    private Integer id;
    private String title;
    private String paymentPaidName;
    private String money;
    private String[] infoIcon;
    private String payWayNameIcon;
    private String img;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPaymentPaidName() {
        return paymentPaidName;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller writing into it changes this bean;
     * the array is null when never set.
     */
    public String[] getInfoIcon() {
        return infoIcon;
    }

    public String getPayWayNameIcon() {
        return payWayNameIcon;
    }

    public String getImg() {
        return img;
    }
}
