/*
 * Plain data holder for one list item. It holds the item's text, images, comment and like counts,
 * evaluation and like flags, business type and id, handling time, average rating, latest progress
 * text and location text, each read and written only through its getter and setter.
 */
package com.quadevio.aijiaxiaomei.data.entitys.sunlight;

import java.util.ArrayList;

public class SunLightEntity {
    private boolean hasEvaluate;//是否已经评价, true是
    private boolean hasLike;//是否有点赞 true是 ,false否
    /**
     * Boxed, so it stays null until setCommentCount is called, while the two boolean flags start
     * as false.
     */
    private Integer commentCount; //评价数目
    private Integer likeCount; //点赞数目
    private String content; //文字内容
    /**
     * setImages stores the list it is given and getImages returns that same object, so a change
     * made through either side is seen by both.
     */
    private ArrayList<String> images;  //图片
    private String bizType; //业务类型
    private String handleTime;  //处理时间
    /**
     * Kept as text, so any formatting of the average comes from whoever sets it.
     */
    private String rate;  //平均分
    /**
     * Primitive, so it reads 0 if it is never set.
     */
    private int bizId;   //业务id
    private String lastProgressInfo; //处理进度
    private String prefixContent; //地点内容

    public boolean isHasEvaluate() {
        return hasEvaluate;
    }

    public void setHasEvaluate(boolean hasEvaluate) {
        this.hasEvaluate = hasEvaluate;
    }

    public boolean isHasLike() {
        return hasLike;
    }

    public void setHasLike(boolean hasLike) {
        this.hasLike = hasLike;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setBizId(int bizId) {
        this.bizId = bizId;
    }

    public void setLastProgressInfo(String lastProgressInfo) {
        this.lastProgressInfo = lastProgressInfo;
    }

    public void setPrefixContent(String prefixContent) {
        this.prefixContent = prefixContent;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getBizType() {
        return bizType;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public String getRate() {
        return rate;
    }

    public int getBizId() {
        return bizId;
    }

    public String getLastProgressInfo() {
        return lastProgressInfo;
    }

    public String getPrefixContent() {
        return prefixContent;
    }

    public String getContent() {
        return content;
    }
}
