/*
 * Serializable carousel item with type, ids, title, image and URL fields. Every field is public
 * and unchecked.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;

public class IndexTurnEntity implements Serializable {

    public int type;
    public int referId;
    public int bizId;
    public String title;
    public String img;
    public int resId;
    public int indexTurnId; // 首页轮播图id
    public String url;//消息链接
    public int aid;//活动标识
    public String bizType;//业务类型
}
