/*
 * View contract for house info results, with the caller's NetInterface returned alongside the
 * parsed data.
 */
package com.quadevio.aijiaxiaomei.ui.register.mvp;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfosVO;
import com.quadevio.aijiaxiaomei.widget.view.NetInterface;

public interface HouseInfoView extends ILCEView {
    void getHouseInfos(HouseInfosVO houseInfosVO, NetInterface netInterface);
}
