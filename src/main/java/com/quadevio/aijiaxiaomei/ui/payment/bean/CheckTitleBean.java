/*
 * A BaseCheckBean that also holds a name and two totals as text, selectTotal and totalAll, all
 * through plain getters and setters with no formatting or arithmetic.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

public class CheckTitleBean extends BaseCheckBean {
    private String name;
    private String selectTotal;

    public String getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(String totalAll) {
        this.totalAll = totalAll;
    }

    private String totalAll;

    public String getSelectTotal() {
        return selectTotal;
    }

    public void setSelectTotal(String selectTotal) {
        this.selectTotal = selectTotal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
