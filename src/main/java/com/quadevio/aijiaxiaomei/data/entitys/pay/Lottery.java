/*
 * Mutable holder for a chosen voucher. money is a boxed Double, so it stays null until setMoney is
 * called.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

/**
 * @describe: 选中的抵用券: id 随支付宝订单提交 (lid), money 为抵扣金额
 */
public class Lottery {

    private int id;
    private Double money;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMoney(Double money) {
        this.money = money;
    }
}
