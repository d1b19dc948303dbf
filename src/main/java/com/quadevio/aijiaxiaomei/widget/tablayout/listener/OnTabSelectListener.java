/*
 * Callback interface reporting a tab position, with separate methods for selection and
 * reselection.
 */
package com.quadevio.aijiaxiaomei.widget.tablayout.listener;

/**
 * 类的功能描述：(tab 选中监听器)
 */

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);


}
