/*
 * Callbacks through which the house presenter delivers loaded data or error text.
 */
package com.quadevio.aijiaxiaomei.widget.pickerview.mvp;

import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfosVO;

public interface HousePopupView {
    void getHouseInfos(HouseInfosVO houseInfos);
    void showError(String msg);
}
