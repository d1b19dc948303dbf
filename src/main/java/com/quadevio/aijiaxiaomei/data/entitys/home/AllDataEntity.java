/*
 * Serializable item record with public text, link, image and id fields; HomeBlockEntity.allData
 * holds these items.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;

public class AllDataEntity implements Serializable {

    public String banner;
    public int id;
    public String time;
    public String content;
    public String title;
    public String url;
    public String pic;
    public String tab;
    /**
     * isTab is an int rather than a boolean, so it defaults to 0 when absent.
     */
    public int isTab;
    public String nick;

    public int bizId;
    //子类型
    public String childType;
    public String bizText;
    public String subBizType;//子任务类型

    public int resId;//资源ID

    /**
     * 房号信息
     * */
    public String houseInfo;

}
