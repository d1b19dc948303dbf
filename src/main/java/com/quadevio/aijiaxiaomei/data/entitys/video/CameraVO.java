/*
 * Public-field holder for one surveillance camera: the ids of the camera, its encoder, unit and
 * region, its name, online status, type, order, channel number and smart-feature fields.
 */
package com.quadevio.aijiaxiaomei.data.entitys.video;

/**
 * 监控摄像头信息
 */
public class CameraVO {
    public String cameraUuid;
    public String encoderUuid;
    public String cameraName;
    public int onLineStatus;
    public String unitUuid;
    public int cameraType;
    public String regionUuid;
    public int orderNum;
    public int updateTime;
    public String keyBoardCode;
    public int cameraChannelNum;
    public String smartType;
    public int smartSupport;
    public String resAuths;
}
