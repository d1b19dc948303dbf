package com.quadevio.aijiaxiaomei.data.entitys.activi;

public class ActZoneItemVO {
  public int id;//id
  public String name;//名字
  /**
   * Counts are strings, kept as received.
   */
  public String online;//在线人数
  public String offline;//线下人数
}
