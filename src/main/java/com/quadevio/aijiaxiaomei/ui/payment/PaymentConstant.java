/*
 * Holds the tag strings under which PaymentForLifeActivity adds its fragments, then finds them
 * again by tag after recreation and switches its header on them. Each value must therefore stay
 * unique and unchanged.
 */
package com.quadevio.aijiaxiaomei.ui.payment;

public class PaymentConstant {


    public static final String BILL_BY_HOUSE_FRAGMENT_TAG = "BillByHouseFragment" ;

    public static final String PAYMENT_DETAIL_FRAGMENT_TAG = "PaymentDetailFragment" ;

    public static final String PAYMENT_CHARGE_DETAIL_FRAGMENT_TAG = "PaymentChargeDetailFragment" ;

    public static final String PAYMENT_PAID_RECORD_FRAGMENT_TAG = "PaymentPaidRecordFragment" ;

    public static final String SUBMIT_CHARGE_FRAGMENT_TAG = "SubmitChargeFragment" ;

    public static final String PAID_SUCCESS_FRAGMENT_TAG = "PaidSuccessFragment" ;

    public static final String PAYMENT_RECORD_FRAGMENT_TAG = "PaymentRecordFragment" ;

    public static final String PAYMENT_RECORD_DETAIL_FRAGMENT_TAG = "PaymentRecordDetailFragment" ;

    //我的中心fragment
    public static final String MY_CENTER_FRAGMENT_TAG = "MyCenterFragment" ;
    //我的中心 - 设置
    public static final String MY_CENTER_SETTING_FRAGMENT_TAG = "MyCenterSettingFragment" ;
}
