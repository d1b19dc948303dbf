/*
 * Holds one group of life fees: a title, a bundle flag, a continuous-payment flag, a biz id and
 * the BillPackOfProductListEntity items it contains. All state is private and set one field at a
 * time through setters. getBillPackOfProductList returns the stored list itself, so changes made
 * to it by a caller show up here.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

import java.util.List;

/**
 * @describe: 生活费
 */

public class LifeFee {

    /**
     * A group-level flag; each BillPackOfProductListEntity has its own isBundle, and nothing here
     * copies this value down to the items.
     */
    private int isBundle;
    /**
     * Like isBundle, this sits beside each item's own mustContinuousPayFlag, and the two are never
     * synchronized.
     */
    private int mustContinuousPayFlag;
    /**
     * 合包: 这是编码
     */
    private int bizId;
    private String title;
    /**
     * Stays null until setBillPackOfProductList is called, so callers should check it before
     * iterating.
     */
    private List<BillPackOfProductListEntity> billPackOfProductList;

    public void setIsBundle(int isBundle) {
        this.isBundle = isBundle;
    }

    public void setBillPackOfProductList(List<BillPackOfProductListEntity> billPackOfProductList) {
        this.billPackOfProductList = billPackOfProductList;
    }

    public void setMustContinuousPayFlag(int mustContinuousPayFlag) {
        this.mustContinuousPayFlag = mustContinuousPayFlag;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsBundle() {
        return isBundle;
    }

    public List<BillPackOfProductListEntity> getBillPackOfProductList() {
        return billPackOfProductList;
    }

    public int getMustContinuousPayFlag() {
        return mustContinuousPayFlag;
    }

    public int getBizId() {
        return bizId;
    }

    public String getTitle() {
        return title;
    }
}
