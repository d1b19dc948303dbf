/*
 * Receives the raw response string once a base request succeeds.
 */
package com.quadevio.aijiaxiaomei.data.base;

/**
 * 父类里请求成功的回调接口
 */
public interface RequestSuccessCallBack {
    void onSuccess(String result);
}
