/*
 * Serializable activity item; price and buyNum are held as strings, not numbers.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;

public class MainActVO implements Serializable {
    public String pic;
    public String title;
    public String price;
    public String buyNum;
    public int bizId;//活动服务id
}
