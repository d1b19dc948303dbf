/*
 * Card view that shows an image, a title and a description for one kind of post. Tapping it opens
 * the publishing screen for that kind.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;

public class FeedTypeView extends LinearLayout {

    public FeedTypeView(Context context, final int type, String imgUrl, final String title, String description, final String hint) {
        super(context);
        Init(context, type, imgUrl, title, description, hint);
    }

    /**
     * Inflates view_feed_type straight into this layout and fills it from the constructor
     * arguments. The image is loaded through GlideUtils.
     */
    private void Init(final Context context, final int type, String imgUrl, final String title, String description, final String hint) {
        //导入布局
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_feed_type, this);
        View liClick = findViewById(R.id.li_click);
        ImageView ivImg = (ImageView) findViewById(R.id.iv_img);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvDescri = (TextView) findViewById(R.id.tv_descri);
        GlideUtils.loadImage(imgUrl, ivImg);
        tvTitle.setText(title);
        tvDescri.setText(description);
        // The type, title and hint are passed to PublishedActivity. When
        // NeibCircleActivity.instance is set, its dialogCircle is hidden first, before the new
        // screen starts.
        liClick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublishedActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("title", title);
                intent.putExtra("hint", hint);
                if (NeibCircleActivity.instance != null) {
                    NeibCircleActivity.instance.dialogCircle.hide();
                }
                context.startActivity(intent);
            }
        });
    }
}
