/*
 * Receives activity orders one Page at a time, alongside a no-argument clearAndRefresh callback,
 * on top of ILCEView.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp.view;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;

public interface ActiviOrderListView extends ILCEView {
    void getOrderListByPage(Page<ActOrderVO> pager);
    void clearAndRefresh();
}
