/*
 * Holds the owed money and overdue flag for one product type, along with its icon, id, code and
 * name.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

/**
 * @describe: 缴费的时候需要data格式两个值
 */

public class Fees {

    public String img; //产品类型图标图
    public int productTypeId; //产品类型id
    public String productTypeCode; //产品类型编码
    public double oweMoney;
    public String productTypeName;
    public String isOverdue;
}
