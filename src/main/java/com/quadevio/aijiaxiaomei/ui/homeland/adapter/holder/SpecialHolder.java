/*
 * Holds view references for one entry: head image, name, time, title, content and pin labels, five
 * image slots, counters and a cover image. No method touches them, so they stay null until
 * assigned.
 */
package com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.widget.image.HqImageView;

/**
 * 专题
 */
public class SpecialHolder {
    public HqImageView iv_head;            //头像
    public TextView tv_name;               //姓名
    public TextView tv_time;               //时间
    public TextView tv_title;              //标题
    public TextView tv_content;            //内容
    public TextView tv_zhiding;//置顶

    public ImageView imageView1_special,imageView2_special,imageView3_special,imageView4_special,imageView5_special;

    public LinearLayout ll_special_whole;
    public TextView tv_discussCount,tv_readCount,tv_ing;
    public LinearLayout li_coverImg;
    public ImageView iv_coverImg;

}
