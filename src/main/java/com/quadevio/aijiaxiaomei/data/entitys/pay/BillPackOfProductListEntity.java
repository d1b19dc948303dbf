/*
 * Holds one payable bill item inside a product's bill pack, keeping a client-side selected flag
 * beside the server fields. Every field except mustContinuousPayFlag is private and used through a
 * getter and setter. It is Serializable, so instances can be written with Java serialization.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

import java.io.Serializable;

public class BillPackOfProductListEntity implements Serializable {

    /**
     * Public with no accessor, unlike the other fields, so it is read and written directly.
     */
    public int mustContinuousPayFlag;
    /**
     * Kept apart from the int billId; setBillId and setBillIdStr never update each other.
     */
    private String billIdStr;
    private float money;
    private int collectionFlag;
    private String title;
    private int type; //1可以缴费 2无法缴费
    /**
     * Defaults to false and changes only through setSelected, which lets a list track checked
     * items.
     */
    private boolean isSelected;
    private int billId;
    /**
     * Starts at -1, while every other int here starts at 0, so a feeType never assigned can be
     * told apart from one set to 0.
     */
    private int feeType = -1; //默认不是分包
    private int isBundle;  //0不是分包  1是分包
    private int bizId;
    private String parentTitle;

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public int getType() {
        return type;
    }

    /**
     * Named isSelected() with setter setSelected(), following the boolean-property naming pattern
     * and not the getX form used by the other fields.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBillIdStr() {
        return billIdStr;
    }

    public void setBillIdStr(String billIdStr) {
        this.billIdStr = billIdStr;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public int getCollectionFlag() {
        return collectionFlag;
    }

    public void setCollectionFlag(int collectionFlag) {
        this.collectionFlag = collectionFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsBundle() {
        return isBundle;
    }

    public void setIsBundle(int isBundle) {
        this.isBundle = isBundle;
    }

    public int getBizId() {
        return bizId;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }
}
