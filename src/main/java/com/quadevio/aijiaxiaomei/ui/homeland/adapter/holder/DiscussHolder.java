/*
 * Holds view references for one list entry, like the disclosure holder, with title, label, counter
 * and status views added. It has no methods, so every field defaults to null and is set only by
 * outside assignment.
 */
package com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder;

import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.widget.image.HqImageView;

/**
 * 热点话题
 */
public class DiscussHolder {
    public HqImageView iv_head;            //头像
    public TextView tv_name;               //姓名
    public TextView tv_time;               //时间
    public TextView tv_title;              //标题
    public TextView tv_content;            //内容
    public ImageView iv_img;               //图片
    public TextView tv_address;            //地址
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
     * Eight numbered image views declared on one line, apart from the five suffixed slots below.
     * Both groups are individual fields, not arrays, so each must be handled by name.
     */
    public ImageView img1,img2,img3,img4,img5,img6,img7,img8;
    public ImageView imageView1_discuss,imageView2_discuss,imageView3_discuss,imageView4_discuss,imageView5_discuss;


    public LinearLayout ll_whole;
    public TextView tv_readCount,tv_discussCount,tv_ing,tv_comeUser;
    public ImageView iv_label;
    public LinearLayout first_line,second_line;
    public TextView tv_zhiding;

}
