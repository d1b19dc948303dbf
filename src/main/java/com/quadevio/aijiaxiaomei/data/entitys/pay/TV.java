/*
 * One text/value pair; AccountDetailEntity.info holds these in nested lists.
 */
package com.quadevio.aijiaxiaomei.data.entitys.pay;

/**
 * @describe: 账单的数据的entity
 */

public class TV {
    public String text;
    public String value;
}
