/*
 * Delivers an activity order's payment info along with the isOrderReCreate flag, so one callback
 * serves both cases.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp.view;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderPayInfo;

public interface ActiviOrderView extends ILCEView {
    void getActOrderPayInfo (ActOrderPayInfo orderInfo, boolean isOrderReCreate);
}
