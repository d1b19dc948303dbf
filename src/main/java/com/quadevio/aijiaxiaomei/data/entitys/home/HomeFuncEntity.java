/*
 * Serializable home function data: counts, an urgent message string, and lists of MenuEntity and
 * IndexTurnEntity items.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;
import java.util.List;

public class HomeFuncEntity implements Serializable {

    public int noticeCount;//通知公告未读数
    public String urgentMessage;//紧急通知消息
    public int noReadCount;//首页主题中心未读数
    public List<MenuEntity> menu;//菜单
    public List<IndexTurnEntity> indexTurn;//首页

}
