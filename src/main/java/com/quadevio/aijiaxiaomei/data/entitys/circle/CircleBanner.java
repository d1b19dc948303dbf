/*
 * Holder for one banner item. Every server field is read-only through getters, and only resId has
 * a setter, which attaches a local image.
 */
package com.quadevio.aijiaxiaomei.data.entitys.circle;

/**
 * @describe: 邻里圈顶部轮播图 (banner/v2 的 data 数组元素)
 * 没有数据时用 resId 放一张本地占位图
 */
public class CircleBanner {

    private int id;
    private String image;
    private String title;
    private String url;//链接
    private int type;
    private int aid;//活动标识
    private int bizId;
    private String bizType;//业务类型
    private int referId;
    /**
     * Local drawable id, 0 until setResId is called.
     */
    private int resId;//本地图片

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public int getAid() {
        return aid;
    }

    public int getBizId() {
        return bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public int getReferId() {
        return referId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
