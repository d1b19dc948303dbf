/*
 * Read-only holder for one publish entry: numeric id, title, hint text and icon address, all
 * filled from the response and exposed through getters.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

/**
 * @describe: 发布入口 (publish/type.do 的 toFeed / toProperty 数组元素)
 */
public class ReleaseEntity {

    private int id;
    private String title;
    private String hint;
    private String icon;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public String getIcon() {
        return icon;
    }
}
