/*
 * Title-only CustomTabEntity that returns the string given at construction. Both icon getters
 * return 0. CommonTabLayout reads only the title.
 */
package com.quadevio.aijiaxiaomei.widget.tablayout.listener;

/**
 * 只有标题、没有图标的 tab 实体，图标 id 均为 0。
 */
public class BaseTabTitle implements CustomTabEntity {

    private String mTitle;

    public BaseTabTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public String getTabTitle() {
        return mTitle;
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
