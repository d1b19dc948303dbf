/*
 * Describes one online payment method; isDefault is a nullable boxed Byte.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

public class PayMethodNew {

    public String appId;
    public String code;
    public String icon;
    public String name;
    public String remark;
    public Byte isDefault;
}
