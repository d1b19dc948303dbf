/*
 * Groups bill items under a product type name, together with their total money.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

import java.util.List;

public class DetailBillListVO {
    public String productTypeName;
    public float totalMoney;
    public List<BillPackOfProductListEntity> billList;
}
