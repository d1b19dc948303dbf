/*
 * Error codes paired with messages for the user, used to build failure results. CONNECT_EXCEPTION
 * and SERVER_ERROR share the code "-1".
 */
package com.quadevio.aijiaxiaomei.data.http;

public enum MyError {
    SYSTEM_ERROR("000000", "系统错误"),
    CONNECT_EXCEPTION("-1", "网络不给力"),
    FILE_NOT_EXIST("-4", "文件不存在"),
    SERVER_ERROR("-1","服务器开小差");

    public String code;
    public String msg;

    MyError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
