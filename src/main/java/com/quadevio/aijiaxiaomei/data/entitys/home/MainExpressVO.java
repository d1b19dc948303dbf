/*
 * Serializable express summary with public time, icon, bizId, companyCode and cornMark fields.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;

public class MainExpressVO implements Serializable {
    public String time;
    public String icon;
    public int bizId;//快递柜表id
    public String companyCode;//快递公司id
    public int cornMark;//包裹未取数量
}
