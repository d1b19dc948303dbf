/*
 * Combines a list of LogsEntity records with one DeviceOperateInfo block. All fields are public
 * and have no accessors.
 */
package com.quadevio.aijiaxiaomei.data.entitys.device;

import java.util.List;

public class DeviceDetailVO {
    public List<LogsEntity> logs;
    public DeviceOperateInfo operateCommon;

    /**
     * Both nested classes are non-static, so constructing either one in code needs an enclosing
     * DeviceDetailVO instance.
     */
    public class LogsEntity {
        public String operateDay;
        public int operateId;
        public String operateResult;
        public String operator;
        public String operateType;
    }

    public class DeviceOperateInfo {
        public int id;
        public String factory;
        public String level;
        public String model;
        public String typeAndName;
        public String statusName;
        public String status;
        public String maintainInfo;
        public String useDateText;
    }
}
