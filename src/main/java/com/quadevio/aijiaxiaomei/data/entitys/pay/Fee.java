/*
 * Mutable serializable bean for a pending payment: every field has a getter and a setter, and no
 * value is checked.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

import java.io.Serializable;

/**
 * @describe: 待支付的费用 (停车费/活动报名费), 作为 "fee" extra 传给支付页面, 由 PayUtil 生成支付宝订单
 * id 订单号, number 商品编号, total 金额 (元), insert_id / newBillId 为服务器生成的记录 id
 */
public class Fee implements Serializable {

    private String id;
    private String title;
    private String number;
    private float total;
    /**
     * Both record ids are plain ints and read 0 until they are set.
     */
    private int insert_id;
    private int newBillId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public int getInsert_id() {
        return insert_id;
    }

    public void setInsert_id(int insert_id) {
        this.insert_id = insert_id;
    }

    public int getNewBillId() {
        return newBillId;
    }

    public void setNewBillId(int newBillId) {
        this.newBillId = newBillId;
    }
}
