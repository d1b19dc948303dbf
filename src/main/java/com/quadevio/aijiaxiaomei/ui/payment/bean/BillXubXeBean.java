/*
 * Read-only arrears for one estate under a fee item, with its payable units, filled from outside
 * the getters.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

/**
 * 一个缴费项目下按房产 (车位等) 细分的欠费: FeeItemDTO.subXe 的元素
 */
public class BillXubXeBean {

    private String title;
    private String estateName;
    private String oweAmount;
    /**
     * Can be null when absent; these BillInfoDTO units can be marked selected before they are
     * passed on.
     */
    private List<BillInfoDTO> toPayUnitList;

    public String getTitle() {
        return title;
    }

    public String getEstateName() {
        return estateName;
    }

    public String getOweAmount() {
        return oweAmount;
    }

    public List<BillInfoDTO> getToPayUnitList() {
        return toPayUnitList;
    }
}
