// Stand-in for com.andview.refreshview.XRefreshView (the XRefreshView pull-to-refresh library, not served here):
// a container that wraps one content view, calls onRefresh when the content is pulled down from its top
// and onLoadMore when it is pulled up at its end (or, with auto load-more, scrolled to its end).
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {

    /** Receives the refresh and load-more requests. */
    public interface XRefreshViewListener {
        /**
         * Only two callbacks here; the library's listener also reports header movement and
         * release.
         */
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    /** Listener whose methods do nothing; callers override the ones they need. */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }

    private XRefreshViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = false;
    private boolean mMoveHeadWhenDisablePullRefresh = true;
    private boolean mMoveFootWhenDisablePullLoadMore = true;
    private boolean mAutoRefresh = false;
    private boolean mAutoLoadMore = false;
    private boolean mMoveForHorizontal = false;
    private boolean mDisallowIntercept = false;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    private long mLastRefreshTime = -1;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownX, mDownY;
    private boolean mDragging;
    private boolean mGestureIgnored;

    private final OnScrollChangeListener mScrollWatcher = new OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            View content = getContentView();
            // 自动加载更多：内容已滚到底部
            if (mAutoLoadMore && content != null && content.canScrollVertically(-1)
                    && !content.canScrollVertically(1)) {
                loadMore(true);
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setMoveHeadWhenDisablePullRefresh(boolean move) {
        mMoveHeadWhenDisablePullRefresh = move;
    }

    public void setMoveFootWhenDisablePullLoadMore(boolean move) {
        mMoveFootWhenDisablePullLoadMore = move;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        mAutoRefresh = autoRefresh;
        if (autoRefresh && isAttachedToWindow()) {
            startRefresh();
        }
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        mMoveForHorizontal = moveForHorizontal;
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        mLastRefreshTime = lastRefreshTime;
    }

    public long getLastRefreshTime() {
        return mLastRefreshTime;
    }

    /** true: this view no longer takes over drags, the content gets every touch. */
    public void disallowInterceptTouchEvent(boolean disallow) {
        mDisallowIntercept = disallow;
    }

    /** Starts a refresh as if the content had been pulled down. */
    public void startRefresh() {
        if (!mPullRefreshEnable || mRefreshing || mLoadingMore) {
            return;
        }
        mRefreshing = true;
        if (mListener != null) {
            mListener.onRefresh(true);
        }
    }

    /** Starts loading more as if the content had been pulled up at its end. */
    public void startLoadMore() {
        loadMore(false);
    }

    private void loadMore(boolean silence) {
        if (!mPullLoadEnable || mRefreshing || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        if (mListener != null) {
            mListener.onLoadMore(silence);
        }
    }

    public void stopRefresh() {
        stopRefresh(true);
    }

    public void stopRefresh(boolean success) {
        if (mRefreshing && success) {
            mLastRefreshTime = System.currentTimeMillis();
        }
        mRefreshing = false;
        resetContent();
    }

    public void stopLoadMore() {
        stopLoadMore(true);
    }

    public void stopLoadMore(boolean hideFooter) {
        // hideFooter is ignored because there is no footer; in the library it decides whether the
        // footer stays shown.
        mLoadingMore = false;
        resetContent();
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                return child;
            }
        }
        return null;
    }

    private void resetContent() {
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // 监听内容滚动，用于自动加载更多（ListView、RecyclerView、ScrollView 滚动时都会回调）
        child.setOnScrollChangeListener(mScrollWatcher);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    startRefresh();
                }
            });
        }
    }

    /** Whether a vertical drag of dy (down is positive) belongs to this view rather than to the content. */
    private boolean canDrag(float dy) {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        if (dy > 0) {
            return !content.canScrollVertically(-1) && (mPullRefreshEnable || mMoveHeadWhenDisablePullRefresh);
        }
        return !content.canScrollVertically(1) && (mPullLoadEnable || mMoveFootWhenDisablePullLoadMore);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDisallowIntercept || mRefreshing || mLoadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mGestureIgnored = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mGestureIgnored) {
                    break;
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // 横向滑动交给子控件
                    mGestureIgnored = mMoveForHorizontal;
                } else if (Math.abs(dy) > mTouchSlop && canDrag(dy)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContentView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop && canDrag(dy)) {
                    mDragging = true;
                }
                if (mDragging && content != null && canDrag(dy)) {
                    content.setTranslationY(dy / 2);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                float pulled = (ev.getY() - mDownY) / 2;
                boolean wasDragging = mDragging;
                mDragging = false;
                resetContent();
                if (wasDragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (pulled > mTriggerDistance) {
                        startRefresh();
                    } else if (-pulled > mTriggerDistance) {
                        startLoadMore();
                    }
                }
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }
}
