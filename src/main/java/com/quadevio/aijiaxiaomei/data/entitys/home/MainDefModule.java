/*
 * Default home modules kept as two parallel arrays matched by index: labels and drawable resource
 * ids.
 */
package com.quadevio.aijiaxiaomei.data.entitys.home;

import com.quadevio.aijiaxiaomei.R;

public class MainDefModule {
    private String[] moduleNames = {"客服咨询", "物业缴费", "访客申请", "车位信息", "投诉表扬", "维修报修", "小邮局", "投票"};

    /**
     * Must match moduleNames in length and order, because getIcon reads the same position.
     */
    private int[] icons = {R.drawable.ic_kehuzixun, R.drawable.ic_wuyejiaofei, R.drawable.ic_fangketongxing,
            R.drawable.ic_cheweixinxi, R.drawable.ic_tousubiaoyang, R.drawable.ic_baoxiudan,
            R.drawable.ic_xiaoyouju, R.drawable.ic_toupiao};

    public int getSize(){
        return moduleNames.length;
    }

    /**
     * Valid positions run from 0 to 7; position 8 throws ArrayIndexOutOfBoundsException.
     */
    public String getModuleName(int position){
        return moduleNames[position];
    }

    public int getIcon(int position){
        return icons[position];
    }
}
