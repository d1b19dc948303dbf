/*
 * Public-field model for one evaluation entry. The nested rating label is an inner class, so each
 * instance needs an enclosing object.
 */
package com.quadevio.aijiaxiaomei.data.entitys.activi;

import java.util.List;

public class ActDetailEvalItemVO {
  public String content;
  public String createTime;
  public ActEvalLeal evaLevelText;
  public String headPortrait;
  public int id;
  public List<String> imageList;
  public int likeCount;
  public boolean liked;
  public String name;
  public String privacyHouse;

  public class ActEvalLeal {
    public String colorValue;//评价等级文案色值
    public String text;//评价等级文案
  }
}
