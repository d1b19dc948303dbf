/*
 * Holds one message group row: icon, title, time, preview content, type and a nullable cornMark
 * count.
 */
package com.quadevio.aijiaxiaomei.data.entitys.message;

public class MessageGroupEntity {

    public String icon;
    public String title;
    public String time;
    public String content;
    public String type;
    public Integer cornMark;
}
