/*
 * Generic response wrapper with public fields. The caller chooses the payload type T, and the
 * no-argument constructor allows the fields to be filled one by one.
 */
package com.quadevio.aijiaxiaomei.data.entitys.base;

import java.io.Serializable;

/**
 * @describe: 新接口统一返回的外壳 {"code":"111111","msg":"...","data":...}
 * code 是字符串, 用 StringUtils.isResponseOK(code) 判断成功; 失败时显示 msg
 */
public class Result<T> implements Serializable {
    public String code;
    public String msg;
    public T data;

    public Result() {
    }

    public Result(String code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
