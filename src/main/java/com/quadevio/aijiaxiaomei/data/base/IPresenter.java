/*
 * Lifecycle hook a presenter uses to release its view and context.
 */
package com.quadevio.aijiaxiaomei.data.base;

public interface IPresenter {
    void onDestroy();
}
