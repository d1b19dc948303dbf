/*
 * Image view whose only addition to RoundImageView is a fixed corner radius applied at
 * construction.
 */
package com.quadevio.aijiaxiaomei.ui.payment.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quadevio.aijiaxiaomei.widget.image.RoundImageView;

/**
 * 四角圆角的头像（我的页面、设置页面），圆角裁剪由 RoundImageView 完成。
 */
public class RoundAngleImageView extends RoundImageView {

    private static final int RADIUS_DP = 8;

    public RoundAngleImageView(Context context) {
        this(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All constructors chain here, so views made in code and views inflated from XML both get
        // the radius after the parent constructor has run.
        setCornerRadius(RADIUS_DP);
    }
}
