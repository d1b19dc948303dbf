/*
 * Holds the test page's view from construction until onDestroy, which drops the reference so the
 * page can be released.
 */
package com.quadevio.aijiaxiaomei.ui.test.mvp;

import com.quadevio.aijiaxiaomei.data.base.IPresenter;

/**
 * TestActivity 的 presenter; 测试页不请求数据, 只持有页面到页面销毁
 */
public class TestPresenter implements IPresenter {
    private TestView mTestView;

    public TestPresenter(TestView testView) {
        mTestView = testView;
    }

    @Override
    public void onDestroy() {
        mTestView = null;
    }
}
