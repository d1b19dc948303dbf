/*
 * Text label paired with an integer check flag.
 */
package com.quadevio.aijiaxiaomei.data.entitys;

public class CheckLabel {
  public String text;
  public int isChecked;
}
