// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.model.OpenDoorInfo
// (proprietary, not available): one open-door log record (status 0 opened, 1 refused/failed,
// 2 expired or unreadable answer; takeTime in ms; error the SDK error code).
package com.dalretec.miaodou.sdk.core.model;

public class OpenDoorInfo {

    public String keyId;
    public String keyName;
    public String community;
    public String userId;
    public String appKey;
    public String appPackage;
    public int status;
    public long takeTime;
    public int error;
    public long openTime;

    public static OpenDoorInfo createOpenDetailRecord(MDVirtualKey key, int status, long takeTime, int error) {
        OpenDoorInfo info = new OpenDoorInfo();
        if (key != null) {
            info.keyId = key.id;
            info.keyName = key.name;
            info.community = key.community;
            info.userId = key.userId;
            info.appKey = key.appKey;
            info.appPackage = key.appPackage;
        }
        info.status = status;
        info.takeTime = takeTime;
        info.error = error;
        info.openTime = System.currentTimeMillis();
        return info;
    }
}
