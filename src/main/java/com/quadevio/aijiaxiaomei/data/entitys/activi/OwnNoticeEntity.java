/*
 * Settings for a notice dialog and a floating window; the show flags are stored as bytes.
 */
package com.quadevio.aijiaxiaomei.data.entitys.activi;

public class OwnNoticeEntity {

  public String dialogPic;
  public String dialogText;
  public byte dialogShow;
  public byte floatingWindowShow;
  public String floatingWindowText;
}
