/*
 * Tab record with ids, name, url, cornerMark and iconUrl. Unlike most home entities here, it is
 * not Serializable.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

public class MyTabEntity {

    public int id;
    public String name;
    public String url;
    public int cornerMark;//角标

    public int bizId;
    public int groupId;//分组id
    public String iconUrl;//图标url
}
