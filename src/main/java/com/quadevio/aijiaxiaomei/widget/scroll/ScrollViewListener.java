/*
 * Callback interface that passes an Api23ScrollView together with its new and old x and y values.
 */
package com.quadevio.aijiaxiaomei.widget.scroll;

/**
 * 类的功能描述:(Api23ScrollView 滑动监听接口)
 */

public interface ScrollViewListener {

    void onScrollChanged(Api23ScrollView scrollView, int x, int y, int oldX, int oldY);

}
