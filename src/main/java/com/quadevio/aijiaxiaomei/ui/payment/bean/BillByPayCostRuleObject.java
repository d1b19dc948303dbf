/*
 * Pairs a pay-cost rule name with a check flag and that rule's list of fee detail entries, each
 * through a plain getter and setter.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

public class BillByPayCostRuleObject {
    private String payCostRuleName;
    /**
     * Kept here because this class does not extend BaseCheckBean, so it has no isChecked of its
     * own; it starts false.
     */
    private boolean isCheck;
    private List<BillByPayCostRuleDTO> feeDetailByPayCostRule;

    public String getPayCostRuleName() {
        return payCostRuleName;
    }

    public void setPayCostRuleName(String payCostRuleName) {
        this.payCostRuleName = payCostRuleName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }


    public List<BillByPayCostRuleDTO> getFeeDetailByPayCostRule() {
        return feeDetailByPayCostRule;
    }

    public void setFeeDetailByPayCostRule(List<BillByPayCostRuleDTO> feeDetailByPayCostRule) {
        this.feeDetailByPayCostRule = feeDetailByPayCostRule;
    }
}
