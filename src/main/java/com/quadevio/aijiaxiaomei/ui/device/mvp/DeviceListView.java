package com.quadevio.aijiaxiaomei.ui.device.mvp;

import com.quadevio.aijiaxiaomei.data.entitys.device.DeviceVO;

import java.util.List;

/**
 * 设备列表 View接口
 */
public interface DeviceListView {

    /**显示设备列表**/
    public void getDeviceList(List<DeviceVO> list);

    /**错误提示**/
    public void showError(boolean toast, String msg);

}
