/*
 * Public-field holder for a monitoring server's address, port and admin login.
 */
package com.quadevio.aijiaxiaomei.data.entitys.video;

/**
 * 监控初始化信息
 */
public class MonitorInitVO {
    public String ipAddress;
    public String adminAccount;
    public String adminPassword;
    public String port;
}
