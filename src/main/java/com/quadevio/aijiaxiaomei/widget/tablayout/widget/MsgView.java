/*
 * A small, centred, single-line label whose background is a GradientDrawable. The colour and
 * corner-radius setters both act on that drawable, which is how SlidingTabLayout shapes it into a
 * dot.
 */
package com.quadevio.aijiaxiaomei.widget.tablayout.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆角背景的小文字块：用作标签，也用作 tab 上的未读红点。
 * setBackgroundColor 改的是圆角背景的颜色，setCornerRadius 的单位是像素。
 */
public class MsgView extends TextView {

    private final GradientDrawable mBackground = new GradientDrawable();

    public MsgView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setBackground(mBackground);
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void setCornerRadius(int cornerRadius) {
        mBackground.setCornerRadius(cornerRadius);
    }
}
