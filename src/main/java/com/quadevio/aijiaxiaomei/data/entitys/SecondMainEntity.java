/*
 * Bean for one second-level home page entry, pairing notification data with status and count
 * fields. Each private field has a plain setter and getter that store and return the value
 * unchanged, with no validation or defaults. Unset ints therefore read as 0, and unset strings
 * read as null.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

/**
 * 二级主页实体
 */
public class SecondMainEntity {

    private int bizId;
    private String content;
    /**
     * notificationType is a bare int; no constants for its values are defined here.
     */
    private int notificationType;
    private String notificationUrl;
    private String preview;
    private String remark;
    private String subBizType;
    /**
     * pv is a primitive int, so reading it before setPv yields 0 rather than a missing value.
     */
    private int pv;
    private String statusText;

    public void setNotificationUrl(String notificationUrl) {
        this.notificationUrl = notificationUrl;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }

    public String getPreview() {
        return preview;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public int getPv() {
        return pv;
    }

    public String getStatusText() {
        return statusText;
    }

    public int getBizId() {
        return bizId;
    }

    public String getRemark() {
        return remark;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public String getContent() {
        return content;
    }
}
