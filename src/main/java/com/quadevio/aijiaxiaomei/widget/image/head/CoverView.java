/*
 * Lays out a row of equally sized circular avatars, each shifted right by two thirds of its size
 * so that neighbors overlap. setData creates one bordered avatar per URL and hands it to the
 * CoverAdapter for loading; onMeasure fixes the avatar size and total width, and onLayout places
 * the avatars at that step. Set the adapter before setData, or the avatars are added without
 * images.
 */
package com.quadevio.aijiaxiaomei.widget.image.head;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.List;

/**
 * 叠放的一排圆形头像：后一个压住前一个的三分之一，图片由 CoverAdapter 加载。
 * 头像边长取控件高度（wrap_content 时为 30dp）。
 */
public class CoverView extends ViewGroup {

    private static final int DEFAULT_SIZE_DP = 30;

    private CoverAdapter adapter;
    /**
     * Avatar side in px, computed in onMeasure and read by step and onLayout.
     */
    private int itemSize;

    public CoverView(Context context) {
        this(context, null);
    }

    public CoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(CoverAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * @param urls        头像地址
     * @param borderColor 头像描边颜色，如 "#ffffff"
     */
    public void setData(List<String> urls, String borderColor) {
        removeAllViews();
        if (urls == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and by
        // this point the old avatars have already been removed.
        int color = Color.parseColor(borderColor);
        // The border is 1dp rounded to whole pixels.
        int border = Math.round(getResources().getDisplayMetrics().density);
        for (String url : urls) {
            CircleImageView imageView = new CircleImageView(getContext());
            imageView.setBorderColor(color);
            imageView.setBorderWidth(border);
            addView(imageView);
            if (adapter != null) {
                adapter.onLoadImage(getContext(), imageView, url);
            }
        }
    }

    private int step() {
        // Uses integer division: with itemSize 60 the overlap is 20 and the step is 40.
        return itemSize - itemSize / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int vertical = getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            itemSize = MeasureSpec.getSize(heightMeasureSpec) - vertical;
        } else {
            // Any height mode other than EXACTLY, including AT_MOST, uses the 30dp default.
            itemSize = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        }
        itemSize = Math.max(itemSize, 0);
        int count = getChildCount();
        int childSpec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // For example, three 60px avatars give 60 + 2 * 40 = 140, plus the horizontal padding.
        int width = getPaddingLeft() + getPaddingRight() + (count == 0 ? 0 : itemSize + (count - 1) * step());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemSize + vertical, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(left, top, left + itemSize, top + itemSize);
            left += step();
        }
    }
}
