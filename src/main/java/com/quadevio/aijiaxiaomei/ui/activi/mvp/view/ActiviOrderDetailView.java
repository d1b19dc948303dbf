/*
 * Extends IErrorView rather than ILCEView, adding a callback for the activity order's detail and a
 * no-argument refresh.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp.view;

import com.quadevio.aijiaxiaomei.data.base.IErrorView;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderDetailVO;

public interface ActiviOrderDetailView extends IErrorView {
    void getActOrderDetail(ActOrderDetailVO actOrderDetailVO);

    void refresh();
}
