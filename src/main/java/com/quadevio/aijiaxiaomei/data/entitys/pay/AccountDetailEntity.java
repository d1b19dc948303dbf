/*
 * Holds one bill's detail: status, id, amounts, an invoice-button flag, and info as nested lists
 * of TV text/value pairs.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

import java.util.List;

public class AccountDetailEntity {

    public String billStatus;
    public Integer billId;
    public float realAmount;
    public float financialIncome;
    /**
     * 是否显示发票按钮
     */
    public Integer needShowElectronicBill;
    public List<List<TV>> info;
}
