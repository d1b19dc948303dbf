/*
 * Holds view references for one list entry and has no constructor or methods. Every field is
 * public and stays null until a caller assigns it, so the class enforces no order or consistency
 * between its fields.
 */
package com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder;

import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.widget.image.HqImageView;

public class DiscloseHolder {
    public HqImageView iv_head;            //头像
    public TextView tv_name;               //姓名
    public TextView tv_time;               //时间
    public TextView tv_content;            //内容
    public ImageView iv_img;               //图片
    public TextView tv_address;            //地址
    public TextView tv_zan;                //点赞人数
    public TextView tv_comment;            //评论人数
    public LinearLayout li_zan;            //点赞
    public LinearLayout li_comment;        //评论
    public LinearLayout li_img;
    public ImageView iv_zan;               //点赞图片
    public ImageView iv_top;               //置顶图片

    public GridLayout mGridLayout;
    public LinearLayout li_img1;
    public LinearLayout li_img2;
    /**
     * Five image slots are separate named fields rather than an array, so code that fills or shows
     * them must address each one by name.
     */
    public ImageView imageView1_disclose;
    public ImageView imageView2_disclose;
    public ImageView imageView3_disclose;
    public ImageView imageView4_disclose;
    public ImageView imageView5_disclose;


    public LinearLayout ll_disclose_whole;
    public TextView tv_title_disclose;
    public TextView tv_time_disclose;
    public TextView tv_content_disclose;
    public TextView tv_From_disclose;
    public TextView tv_readCount_disclose;
    public TextView tv_discussCount_disclose;


}
