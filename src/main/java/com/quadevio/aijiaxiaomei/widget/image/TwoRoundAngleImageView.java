/*
 * Rounds only the top two corners by 6dp and leaves the bottom square. It reuses RoundImageView's
 * clipping and replaces the 4dp default set by the parent constructor.
 */
package com.quadevio.aijiaxiaomei.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只有上面两个角是圆角的图片（卡片顶部的封面图）。
 */
public class TwoRoundAngleImageView extends RoundImageView {

    private static final int RADIUS_DP = 6;

    public TwoRoundAngleImageView(Context context) {
        this(context, null);
    }

    public TwoRoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoRoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float r = dp2px(RADIUS_DP);
        setCornerRadii(r, r, 0, 0);
    }
}
