/*
 * A ViewPager that catches IllegalArgumentException from the base class's touch handling and
 * reports the event as not handled, so a bad multi-touch event is dropped and the pager keeps
 * working.
 */
package com.quadevio.aijiaxiaomei.ui.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 图片浏览用的ViewPager：多指缩放时ViewPager可能抛出IllegalArgumentException（pointerIndex out of range），
 * 在此拦截掉，避免崩溃。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take the gesture, so the child view, such
            // as a zoomable image, keeps receiving it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The event is reported as unhandled and simply dropped; the next event is processed
            // normally.
            return false;
        }
    }
}
