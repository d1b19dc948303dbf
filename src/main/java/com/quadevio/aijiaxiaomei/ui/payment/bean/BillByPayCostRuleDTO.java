/*
 * Read-only bill group: icon, title, estate name and its unit list, filled from outside the
 * getters.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

/**
 * 一个收费规则下某个房产的账单组: BillByPayCostRuleObject.feeDetailByPayCostRule 的元素
 */
public class BillByPayCostRuleDTO {

    private String subjectIcon;
    private String title;
    private String estateName;
    /**
     * Can be null when absent; check before iterating.
     */
    private List<ItemDTO> toPayUnitList;

    public String getSubjectIcon() {
        return subjectIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getEstateName() {
        return estateName;
    }

    public List<ItemDTO> getToPayUnitList() {
        return toPayUnitList;
    }
}
