/*
 * Holds one bill line item: usage, area and prices, start and end months, last_num and current_num
 * readings, amounts due and paid, and an isSelected flag that starts false.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

/**
 * @describe: 每一项账单
 */

public class DetailBill {
    public double actualUse;
    public double area;
    public double areaPrice;
    public String currentdate;
    public String end_month;
    public int id;
    public String img;
    public String isOverdue;
    public String lastdate;
    public double oughtAmount;
    public String paymentStatusName;
    public String productTypeCode;
    public int productTypeId;
    public double realAmount;
    public String start_month;
    public String title;
    public double unitPrice;
    public double current_num;
    public double last_num;
    public boolean isSelected = false;
}
