/*
 * Adds no fields or methods to BaseCheckBean; it only gives the inherited flags, type and id a
 * separate class.
 */
package com.quadevio.aijiaxiaomei.ui.payment.bean;

public class CheckMoreBean extends BaseCheckBean {

}
