/*
 * Holds two lists of MainActVO items, activityBanners and activityList, with no logic.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;
import java.util.List;

public class MainActBlockVO implements Serializable {
    public List<MainActVO> activityBanners;
    public List<MainActVO> activityList;
}
