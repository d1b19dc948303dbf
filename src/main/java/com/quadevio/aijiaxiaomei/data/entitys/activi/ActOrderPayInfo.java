package com.quadevio.aijiaxiaomei.data.entitys.activi;

public class ActOrderPayInfo {
  public int id;//订单ID
  public int houseInfoId;//楼栋
  public int zoneId;//小区id
  public int userId;//用户id
  /**
   * int, so an unset limit reads as 0.
   */
  public int eachLimit;//限购数量
  public String subtitle;//活动副标题
  public String type;//订单类型
  public String title;//活动主标题
  /**
   * Amount is held as text and is not parsed here.
   */
  public String amount;//金额
  public String typeText;//订单类型文案
  public String contact;//联系方式
  public boolean registered;//是否报名参加
  public boolean ended;//是否过期
  public String token;//三方支付用户id
}
