// Stand-in for me.imid.swipebacklayout.lib.app.SwipeBackActivity (the SwipeBackLayout library, not served here):
// an androidx AppCompatActivity that finishes when the page is dragged right from the left screen edge.
package me.imid.swipebacklayout.lib.app;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AppCompatActivity;

public class SwipeBackActivity extends AppCompatActivity {
    private boolean mSwipeBackEnable = true;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownX, mDownY;

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
        if (!enable) {
            resetSwipe();
        }
    }

    private View contentView() {
        return findViewById(android.R.id.content);
    }

    private void resetSwipe() {
        mTracking = false;
        mDragging = false;
        View content = contentView();
        if (content != null) {
            content.setTranslationX(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable && handleSwipe(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Returns true while the drag belongs to the swipe-back gesture. */
    private boolean handleSwipe(MotionEvent ev) {
        View content = contentView();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float edge = 20 * getResources().getDisplayMetrics().density;
                mTracking = ev.getX() < edge;
                mDragging = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!mTracking) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDragging) {
                    int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                    if (dx > slop && dx > Math.abs(dy)) {
                        mDragging = true;
                        // 页面开始跟手，取消子控件已收到的触摸
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (Math.abs(dy) > slop) {
                        mTracking = false;
                    }
                }
                if (mDragging) {
                    content.setTranslationX(Math.max(0, dx));
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = mDragging;
                float dx = ev.getX() - mDownX;
                if (wasDragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && dx > content.getWidth() / 3f) {
                    mTracking = false;
                    mDragging = false;
                    // Once a drag passes a third of the content width, this stub finishes at once
                    // with no exit animation and ignores fling speed. The library's
                    // SwipeBackLayout instead settles the page off the screen edge before
                    // finishing, and a fast fling also counts.
                    finish();
                    overridePendingTransition(0, 0);
                } else {
                    resetSwipe();
                }
                return wasDragging;
            }
            default:
                return mDragging;
        }
    }
}
