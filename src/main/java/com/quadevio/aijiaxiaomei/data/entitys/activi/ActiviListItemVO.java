package com.quadevio.aijiaxiaomei.data.entitys.activi;

import java.util.List;

public class ActiviListItemVO {
    public int id;//活动ID
    public String type;//类型
    public String title;//活动标题
    public String orderInfo;//活动信息
    public String amount;//金额
    public String originalPrice;//原价
    public String typeText;//类型的文案
    public String firstImage;//展示图片
    public List<String> marketingLabelList;//管理者打的标签
    public int distanceOverTime;//距离截止时间
    public boolean needShowDistanceOverTime;//是否需要显示距离截止时间
    public String calculateTime;//预留使用
    public int eachLimit;//限购数量
    /**
     * Boxed, unlike ActiviDetailVO.ended. It may be null, and unboxing a null throws.
     */
    public Boolean ended;//是否已过期
}
