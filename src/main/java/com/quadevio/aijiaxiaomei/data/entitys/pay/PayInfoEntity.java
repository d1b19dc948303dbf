/*
 * Holds the payment screen data: the charge items, the total, the online pay methods and a
 * part-pay flag. advanceAmount starts at -1 rather than 0.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

import java.util.List;

public class PayInfoEntity {

    public Integer canPartPay;//1 可拆分的物业减免费
    public List<PayItemEntity> chargeItemList;//账单条目,
    public float totalAmount;
    public List<PayMethodNew> onlinePayMethodListOfAj; // 线上支付列表,
    //预缴的金额走现在是有第二个，可缴金额，和账单总金额
    public float advanceAmount = -1;
}
