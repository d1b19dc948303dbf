/*
 * Receives an activity's detail object in one callback and a Page of evaluation items in another,
 * so detail and evaluations are delivered separately.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp.view;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActDetailEvalItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviDetailVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;

public interface ActiviDetailView extends ILCEView {
    void getActiviDetail(ActiviDetailVO vo);
    void getActiviEvalList(Page<ActDetailEvalItemVO> newEvaPage);
}
