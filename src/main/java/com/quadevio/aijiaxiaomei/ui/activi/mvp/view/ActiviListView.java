/*
 * Receives activity list items one Page at a time, extending ILCEView with that single paging
 * callback.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp.view;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviListItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;

public interface ActiviListView extends ILCEView {
    void getActiviListByPage(Page<ActiviListItemVO> newActLPage);
}
