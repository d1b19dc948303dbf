/*
 * Read-only response with a status code, a message and a list of pay methods; the outer code is
 * the response status, while each DataBean code names one pay method.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

import java.util.List;

/**
 * 小区支持的支付方式 (finance/lifeFee/payMethodOfAj.do 的整个返回): data 中每项的 code 为 "ALI" 或 "WX"
 */
public class chekPayWayResponseData {

    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
