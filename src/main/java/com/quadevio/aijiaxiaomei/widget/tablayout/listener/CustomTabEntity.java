package com.quadevio.aijiaxiaomei.widget.tablayout.listener;

/**
 * 类的功能描述：(CommonTabLayout tab实体)
 */

public interface CustomTabEntity {

    /**
     * 获取 tab title
     * @return title
     */
    String getTabTitle();

    /**
     * 获取 选中时 tab icon
     * @return 选中时 tab icon
     */
    int getTabSelectedIcon();

    /**
     * 获取 未选中时 tab icon
     * @return 未选中时 tab icon
     */
    int getTabUnselectedIcon();

}
