/*
 * Flat public-field device record with long time fields, status text and a list of qrIds.
 */
package com.quadevio.aijiaxiaomei.data.entitys.device;

import java.util.List;

public class DeviceVO {

    public long checkTime;
    public String maintainInfo;
    public int residueTime;
    public String level;
    public long createdTime;
    public String model;
    public String typeAndName;
    public int id;
    public int type;
    public String code;
    public String installLocation;
    public String status;
    /**
     * beLost is a boxed Byte, so unlike the primitive fields it can be null and must be checked
     * before unboxing.
     */
    public Byte beLost;
    public String name;
    public String statusName;
    public String factory;
    public long maintainTime;
    public String useDateText;
    public List<String> qrIds;

}
