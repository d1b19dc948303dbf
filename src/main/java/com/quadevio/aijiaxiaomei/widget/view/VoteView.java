/*
 * Shows a single vote option in one of two modes. The constructors without a progress value
 * inflate view_vote, with a title and a check image that setChecked toggles. The constructor with
 * progress inflates view_vote_examine and shows the title with a NumberProgressBar and a percent
 * label.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.quadevio.aijiaxiaomei.R;

public class VoteView extends LinearLayout {
    /**
     * Starts false; each setChecked call flips it together with the check image.
     */
    private boolean isChecked = false;

    private TextView tv_title;
    private ImageView iv_img;

    public VoteView(Context context, String t) {
        super(context);
        Init(context, t);
    }

    public VoteView(Context context, String t, int progress) {
        super(context);
        Init(context, t, progress);
    }

    public VoteView(Context context, AttributeSet attrs, String t) {
        super(context, attrs);
        Init(context, t);
    }

    public VoteView(Context context, AttributeSet attrs, int defStyle, String t) {
        super(context, attrs, defStyle);
        Init(context, t);
    }

    private void Init(Context context, String t) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_vote, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_title.setText(t);
    }

    /**
     * The progress value is shown both on the bar and as text: 65 becomes "65%". This path never
     * assigns iv_img.
     */
    private void Init(Context context, String t, int progress) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.view_vote_examine, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_progress = (TextView) findViewById(R.id.tv_progress);
        NumberProgressBar p = (NumberProgressBar) findViewById(R.id.progressbar);
        tv_title.setText(t);
        p.setProgress(progress);
        tv_progress.setText(progress+"%");
    }

    /**
     * Requires a view built without a progress value, since only that Init assigns iv_img. The
     * first call shows iv_gou and sets isChecked; the second restores iv_gou_gray.
     */
    public void setChecked() {
        if (isChecked) {
            iv_img.setBackgroundResource(R.drawable.iv_gou_gray);
            isChecked = false;
        } else {
            iv_img.setBackgroundResource(R.drawable.iv_gou);
            isChecked = true;
        }
    }
}
