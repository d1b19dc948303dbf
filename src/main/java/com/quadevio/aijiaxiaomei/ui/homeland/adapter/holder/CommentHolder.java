/*
 * Holds the views of one comment row: up to eight images split across two rows, the avatar, the
 * text fields and the tappable link to a related item. It has no behaviour of its own, and every
 * field stays null until the code that inflates the row assigns it.
 */
package com.quadevio.aijiaxiaomei.ui.homeland.adapter.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.widget.image.HqImageView;

/**
 * 评论
 */
public class CommentHolder {
    /**
     * Public fields are filled once when the row is inflated.
     */
    public ImageView img1, img2, img3, img4, img5, img6, img7, img8;   //评论图片
    public HqImageView iv_head;            //头像
    public TextView tv_comment_content;    //评论内容
    public TextView tv_comment_name;       //评论人
    public TextView tv_comment_time;       //评论时间
    public TextView tv_zhiding;            //置顶
    /**
     * The two rows let the images be laid out as two lines of thumbnails.
     */
    public LinearLayout first_line, second_line;   //两行图片
    public LinearLayout ll_progress;       //关联的任务/事项, 可点击跳转
    public TextView tv_jump;               //关联的任务/事项名称

}
