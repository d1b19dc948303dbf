/*
 * One menu entry of the "mine" page as read-only fields; nothing in the class sets them, so values
 * come from outside the getters.
 */
package com.quadevio.aijiaxiaomei.ui.mine.bean;

/**
 * @describe: "我的" 页面的一个菜单入口: id 决定点击后打开的页面, cornerMark 为角标数字 (可为空)
 */
public class UsersMenuForMyTabDTO {

    private int id;
    private String name;
    private String iconUrl;
    /**
     * Integer rather than int, so a missing mark is null, not 0; unbox it only after a null check.
     */
    private Integer cornerMark;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Integer getCornerMark() {
        return cornerMark;
    }
}
