/*
 * Read-only holder for one prepayment record; time and amount stay as the strings received.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

/**
 * @describe: 预存款记录 (advanceMoney/advanceList.do 的 logList.data 元素), 时间和金额都按文字显示
 */
public class PrePayment {

    private String time;
    private String amount;

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }
}
