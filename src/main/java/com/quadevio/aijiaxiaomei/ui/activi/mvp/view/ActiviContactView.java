/*
 * Receives, through two callbacks added to ILCEView, the activity zones offered for registration
 * and the house-info entries as a list of TV.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp.view;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActZoneItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.pay.TV;

import java.util.List;

public interface ActiviContactView extends ILCEView {
    void getActZoneListOfRegister(List<ActZoneItemVO> actZoneItemVOList);

    void getActHouseInfoOfType(List<TV> tvList);
}
