/*
 * Serializable public-field coupon record; amount and status are kept as text, not numbers.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

import java.io.Serializable;

public class CouponEntity implements Serializable {

    public Integer id;
    public String title;
    public String validPeriodText;
    public String thresholdText;
    public String amount;
    public String status;
    public String imageAfterGet;
}
