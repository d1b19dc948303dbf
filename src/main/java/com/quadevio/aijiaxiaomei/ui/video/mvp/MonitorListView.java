/*
 * Callback contract through which MonitorListPresenter hands parsed setup data and each fetched
 * camera page to the screen.
 */
package com.quadevio.aijiaxiaomei.ui.video.mvp;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.data.entitys.video.CameraVO;
import com.quadevio.aijiaxiaomei.data.entitys.video.MonitorInitVO;

public interface MonitorListView extends ILCEView {
    void monitorInit(MonitorInitVO initVO);

    void getCameraList(Page<CameraVO> page);
}
