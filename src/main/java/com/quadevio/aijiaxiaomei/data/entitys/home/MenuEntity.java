/*
 * Serializable menu item with public fields; besides the icon string, it has a separate int
 * iconResId.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;

public class MenuEntity implements Serializable {

    public String name;
    public int cornerMark;
    public int zoneId;
    public String icon;
    public int id;
    public String url;
    public int module;

    public int iconResId;
}
