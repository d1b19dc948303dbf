/*
 * Holds one bill summary row: id, display texts and color, collection flag, a paid/unpaid type and
 * a url.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

/**
 * @describe: 账单
 */

public class AccountEntity {

    public Integer id;
    public String allTextColor;
    public String title;
    public String moneyText;
    public Integer collectionFlag;
    public String paidStatusText;
    public int type; //1已缴 2未缴
    public String url;

}
