/*
 * Read-only holder for one neighbourhood activity in a list: id, title, image, date and status
 * text, plus a detail url.
 */
package com.quadevio.aijiaxiaomei.data.entitys.neibcircle;

/**
 * @describe: 邻里活动列表的一项 (v2/feeds/activity.do 的列表元素)
 * activityId 作为 "id" (int) 传给 NeibActActivity, url 已带查询参数
 */
public class NeiActEntity {

    /**
     * A plain int, so a missing value reads as 0.
     */
    private int activityId;
    private String title;
    private String image;
    private String date;
    private String status;
    private String url;

    public int getActivityId() {
        return activityId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
