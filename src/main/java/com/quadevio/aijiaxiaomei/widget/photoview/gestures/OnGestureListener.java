package com.quadevio.aijiaxiaomei.widget.photoview.gestures;

/**
 * 监听触发事件
 *
 */
public interface OnGestureListener {

    /**
     * 拖拽
     * @param dx
     * @param dy
     */
    void onDrag(float dx, float dy);

    /**
     * 快速滑动
     * @param startX
     * @param startY
     * @param velocityX
     * @param velocityY
     */
    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    /**
     * 捏合
     * @param scaleFactor
     * @param focusX
     * @param focusY
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
