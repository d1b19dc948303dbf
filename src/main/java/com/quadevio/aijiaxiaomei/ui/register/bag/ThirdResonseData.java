/*
 * Read-only response with a code, a message and a boolean data flag; data is primitive, so a
 * missing value reads as false.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag;

/**
 * 第三方登录绑定手机号的返回 (login/checkMobile): data 为 true 时该手机号可直接登录
 */
public class ThirdResonseData {

    private String code;
    private String msg;
    private boolean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isData() {
        return data;
    }
}
