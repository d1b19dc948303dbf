/*
 * Callbacks through which MainPresenter delivers home data, cache fallback requests and the tab
 * corner-mark total.
 */
package com.quadevio.aijiaxiaomei.ui.main.mvp;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainInfoVO;

public interface MainView extends ILCEView{
    void getMainInfo(MainInfoVO mainInfoVO);
    void getMainInfoFromCache();
    void getTabTotalCount(int count);
}
