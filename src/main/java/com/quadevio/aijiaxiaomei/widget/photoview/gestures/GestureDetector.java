package com.quadevio.aijiaxiaomei.widget.photoview.gestures;

import android.view.MotionEvent;

/**
 * 用于监听事件的触发，并通过回调{@link OnGestureListener}的方式通知使用方
 *
 */
public interface GestureDetector {

    /**
     * Set OnGestureListener,并通过回调监听方式通知使用方
     * @param onGestureListener
     */
    void setOnGestureListener(OnGestureListener onGestureListener);

    /**
     * 判断是否正在scale
     * @return
     */
    boolean isScaling();

    /**
     * 触摸
     * @param event
     * @return
     */
    boolean onTouchEvent(MotionEvent event);
}
