/*
 * Groups one estate's name, its total owed amount as text and its list of fee entries through
 * plain getters and setters with no conversion, so totalOwe stays a String and fee is null until
 * set.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

public class BillByHouseBean {

    private String estateName;
    private String totalOwe;
    private List<FeeItemDTO> fee;

    public String getTotalOwe() {
        return totalOwe;
    }

    public void setTotalOwe(String totalOwe) {
        this.totalOwe = totalOwe;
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

}
