/*
 * One person entry with id, avatar URL, name and job fields, plus two flags that both start false.
 */
package com.quadevio.aijiaxiaomei.data.entitys.chooise;

public class Person {
    public int id;
    public String avatarUrl;
    public String name;
    public int isOnJob;//是否在职
    public String jobTitleName;//工作名称
    public boolean isTitle=false;
    public boolean isSelected=false;
}
