/*
 * Adds control of the loading indicator to the error view that presenters drive.
 */
package com.quadevio.aijiaxiaomei.data.base;

/**
 * 接口基类
 */
public interface ILCEView extends IErrorView {
    void showLoading();

    void hideLoading();
}
