package com.quadevio.aijiaxiaomei.data.entitys.activi;

import java.util.List;

public class ActiviDetailVO {
  public int id;//活动ID
  /**
   * detailH5Id and detailH5Url both refer to the H5 detail page.
   */
  public int detailH5Id;//H5详情ID
  public String subtitle;//活动副标题
  public String type;//类型
  public String typeText;//类型文案
  public String title;//活动标题
  public List<String> activeList;//点亮的活动标识列表
  public String orderInfo;//活动信息
  /**
   * amount and originalPrice are text, not numbers.
   */
  public String amount;//金额
  public String originalPrice;//原价
  public String contact;//联系方式
  public String bizType;//二级活动类型
  public List<String> marketingLabelList;
  public int commentCount;//评论数量
  public List<String> orderPersonImageList;//已下单用户头像
  public String orderPersonText;//已下单用户文案
  public List<String> mainImageList;//活动主图
  public String couponText;//优惠券文案
  public boolean liked;//是否赞过
  public int likeCount;//赞点击数
  public String detailH5Url;//H5的url
  public boolean needShowDistanceOverTime;//是否需要显示距离截止时间
  /**
   * Paired with needShowDistanceOverTime. As an int, an unset value reads as 0.
   */
  public int distanceOverTime;//距离截止时间
  public int eachLimit;//限购数量
  public boolean ended;//是否过期
  public String joinRule;//  报名规则
}
