/*
 * Serializable block with a code, a title, a style code, a show count and its list of
 * AllDataEntity items. Nothing here ties blockShowCount to the size of allData.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import java.io.Serializable;
import java.util.List;

public class HomeBlockEntity implements Serializable {

    public String blockCode;
    public String blockTitle;
    public String blockStyleCode;
    public int blockShowCount;
    public List<AllDataEntity> allData;


}
