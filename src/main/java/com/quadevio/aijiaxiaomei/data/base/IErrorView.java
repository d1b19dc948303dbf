package com.quadevio.aijiaxiaomei.data.base;

/**
 * 失败接口
 */
public interface IErrorView extends IView {
    // 加载失败提示
    void showError(String error);
}
