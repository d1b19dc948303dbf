/*
 * Carries one bill's title, its ought, owe, real and discount amounts as BigDecimal, a paid flag
 * and a list of line entries, each through a plain getter and setter; nothing here computes one
 * amount from another.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.math.BigDecimal;
import java.util.List;

public class ChargeBillDetailBean {

    /**
     * Declared apart from the other fields but set and read like them; null until set.
     */
    private BigDecimal discountAmount;

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    private String title;
    private BigDecimal oughtAmount;
    private BigDecimal oweAmount;
    private BigDecimal realAmount;
    /**
     * A boxed Boolean, so getPaid returns null when never set, and unboxing that into a boolean
     * throws NullPointerException.
     */
    private Boolean isPaid;
    private List<BillCommonDTO> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BigDecimal getOughtAmount() {
        return oughtAmount;
    }

    public void setOughtAmount(BigDecimal oughtAmount) {
        this.oughtAmount = oughtAmount;
    }

    public BigDecimal getOweAmount() {
        return oweAmount;
    }

    public void setOweAmount(BigDecimal oweAmount) {
        this.oweAmount = oweAmount;
    }

    public BigDecimal getRealAmount() {
        return realAmount;
    }

    public void setRealAmount(BigDecimal realAmount) {
        this.realAmount = realAmount;
    }

    public Boolean getPaid() {
        return isPaid;
    }

    public void setPaid(Boolean paid) {
        isPaid = paid;
    }

    public List<BillCommonDTO> getList() {
        return list;
    }

    public void setList(List<BillCommonDTO> list) {
        this.list = list;
    }

}
