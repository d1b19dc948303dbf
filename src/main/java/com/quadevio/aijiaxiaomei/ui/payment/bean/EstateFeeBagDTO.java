/*
 * A checkable estate entry: an estate id and name, a selected total as text, and two fee lists,
 * fee and feeMore, alongside the flags inherited from BaseCheckBean.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

public class EstateFeeBagDTO extends BaseCheckBean {

    /**
     * Boxed, so it stays null until set rather than defaulting to 0 like the inherited itemId.
     */
    private Integer estateId;
    private String estateName;
    private String selectTotal;
    private List<FeeItemDTO> fee;
    /**
     * A second, separate list of FeeItemDTO; nothing here moves entries between fee and feeMore.
     */
    private List<FeeItemDTO> feeMore;

    public Integer getEstateId() {
        return estateId;
    }

    public void setEstateId(Integer estateId) {
        this.estateId = estateId;
    }

    public String getSelectTotal() {
        return selectTotal;
    }

    public void setSelectTotal(String selectTotal) {
        this.selectTotal = selectTotal;
    }

    public List<FeeItemDTO> getFee() {
        return fee;
    }

    public void setFee(List<FeeItemDTO> fee) {
        this.fee = fee;
    }


    public String getEstateName() {
        return estateName;
    }

    public void setEstateName(String estateName) {
        this.estateName = estateName;
    }

    public List<FeeItemDTO> getFeeMore() {
        return feeMore;
    }

    public void setFeeMore(List<FeeItemDTO> feeMore) {
        this.feeMore = feeMore;
    }
}
