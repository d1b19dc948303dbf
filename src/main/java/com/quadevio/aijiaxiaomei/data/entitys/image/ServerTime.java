/*
 * Holds server time values: day, numeric now, and formatted strings.
 */
package com.quadevio.aijiaxiaomei.data.entitys.image;

public class ServerTime {
    public String day;
    public long now;
    public String nowFormat;
    public String time;
}
