// Stand-in for cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout (the BGASwipeItemLayout library, not served here):
// a list row that is swiped left to reveal its action buttons.
// Layout: the first child is the bottom view (the buttons; this layout places it at the right edge, as tall
// as the row), the second child is the top view that covers it and slides left by the bottom view's width.
package cn.bingoogolapple.swipeitemlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class BGASwipeItemLayout extends RelativeLayout {

    public interface BGASwipeItemLayoutDelegate {
        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }

    private BGASwipeItemLayoutDelegate mDelegate;
    private boolean mOpened;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public BGASwipeItemLayout(Context context) {
        this(context, null);
    }

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        // No XML attributes of this layout are read, so it always swipes left; the library reads
        // its own attributes, such as swipe direction and bottom mode.
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void closeWithAnim() {
        settle(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 1) {
            View bottom = getChildAt(0);
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            bottom.measure(MeasureSpec.makeMeasureSpec(bottom.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 1) {
            View bottom = getChildAt(0);
            int right = r - l - getPaddingRight();
            bottom.layout(right - bottom.getMeasuredWidth(), getPaddingTop(), right,
                    getPaddingTop() + bottom.getMeasuredHeight());
        }
    }

    private View topView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int swipeRange() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void settle(final boolean open) {
        View top = topView();
        if (top == null) {
            return;
        }
        top.animate().cancel();
        top.animate().translationX(open ? -swipeRange() : 0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    private boolean mCanceled;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mCanceled = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mCanceled) {
                            return;
                        }
                        boolean changed = mOpened != open;
                        mOpened = open;
                        if (mDelegate != null && changed) {
                            if (open) {
                                mDelegate.onBGASwipeItemLayoutOpened(BGASwipeItemLayout.this);
                            } else {
                                mDelegate.onBGASwipeItemLayoutClosed(BGASwipeItemLayout.this);
                            }
                        }
                    }
                }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfHorizontal(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Starts the drag once the finger has moved sideways more than up or down. */
    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        View top = topView();
        if (top == null || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        mDragging = true;
        mStartTranslation = top.getTranslationX();
        top.animate().cancel();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!mOpened && dx < 0 && mDelegate != null) {
            mDelegate.onBGASwipeItemLayoutStartOpen(this);
        }
        // 从手指移动超过阈值处开始跟手
        mDownX = ev.getX();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = topView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfHorizontal(ev);
                }
                if (mDragging && top != null) {
                    float t = mStartTranslation + ev.getX() - mDownX;
                    top.setTranslationX(Math.max(-swipeRange(), Math.min(0, t)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && top != null) {
                    mDragging = false;
                    settle(top.getTranslationX() < -swipeRange() / 2f);
                } else if (mOpened && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // 已打开时点一下收起
                    settle(false);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
