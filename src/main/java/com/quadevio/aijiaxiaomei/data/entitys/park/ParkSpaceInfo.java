package com.quadevio.aijiaxiaomei.data.entitys.park;

import java.util.List;

/**
 * @describe: 车位信息
 */

public class ParkSpaceInfo {
    public int ParkId; //这里是id
    public String parkName;
    //是否是属于本人的车位 1：是  0：不是
    public int isSelf;
    /**
     * Each element is a raw int array whose length nothing here checks.
     */
    public List<int[]> point;
}
