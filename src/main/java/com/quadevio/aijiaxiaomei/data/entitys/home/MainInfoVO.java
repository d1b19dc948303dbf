/*
 * Top-level home payload that bundles the express block, home blocks, activity block, home
 * functions, zones and caStatus.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;
import java.util.List;

public class MainInfoVO implements Serializable {
    public MainExpressVO expressBlock;
    public List<HomeBlockEntity> homeBlock;
    public MainActBlockVO activityBlock;
    public HomeFuncEntity homeFunc;
    public List<String> zones;
    public int caStatus;//客户CA证书状态
}
