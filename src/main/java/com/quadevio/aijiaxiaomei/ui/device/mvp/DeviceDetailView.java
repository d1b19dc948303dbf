package com.quadevio.aijiaxiaomei.ui.device.mvp;

import com.quadevio.aijiaxiaomei.data.entitys.device.DeviceDetailVO;

/**
 * 设备详情 View接口
 */
public interface DeviceDetailView {

    /**显示设备详情**/
    public void getDeviceDetail(DeviceDetailVO vo);

    /**错误提示**/
    public void showError(boolean toast, String msg);

}
