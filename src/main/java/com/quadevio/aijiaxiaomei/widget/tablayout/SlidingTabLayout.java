/*
 * Builds a tab strip that is driven by a ViewPager. setViewPager creates one FrameLayout per
 * adapter page, with a centred title at child 0 and a hidden dot at child 1, and registers a page
 * listener. That listener feeds two separate paths. Scroll callbacks update mCurrentTab and
 * mCurrentPositionOffset, which onDraw interpolates into the indicator position. Page selection
 * recolours the titles. Tab clicks only move the ViewPager, so every visual change comes back
 * through the listener.
 */
package com.quadevio.aijiaxiaomei.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadevio.aijiaxiaomei.widget.tablayout.widget.MsgView;

/**
 * 跟随 ViewPager 的等宽 tab 条：标题取自 adapter 的 getPageTitle，点击 tab 翻到对应页，
 * 翻页时指示线跟着滑动。每个 tab 带一个默认隐藏的未读红点（showDot / hideMsg / setMsgMargin）。
 */
public class SlidingTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFF2B7CE9;
    private static final int COLOR_UNSELECTED = 0xFF666666;
    private static final int COLOR_DOT = 0xFFFF3B30;
    private static final int DOT_SIZE_DP = 8;

    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    /**
     * Left-hand page of the current scroll as reported by onPageScrolled. In the middle of a swipe
     * it can differ from the selected page.
     */
    private int mCurrentTab;
    /**
     * Fraction from 0 to 1 of the way from mCurrentTab to the next page; onDraw uses it to slide
     * the indicator.
     */
    private float mCurrentPositionOffset;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Updated on every scroll frame, so the indicator follows the finger instead of
            // jumping when a page is selected.
            mCurrentTab = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    /**
     * 先给 ViewPager 设置好 adapter 再调用，tab 数与标题都取自该 adapter。
     */
    public void setViewPager(ViewPager vp) {
        // Detaches from a previously set pager so that a second call does not leave the old pager
        // driving this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageListener);
        }
        mViewPager = vp;
        mViewPager.addOnPageChangeListener(mPageListener);
        removeAllViews();
        PagerAdapter adapter = vp.getAdapter();
        // A pager without an adapter gives an empty strip. The tab count is read only here, so a
        // later change in the adapter's page count needs another setViewPager call.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setSingleLine(true);
            tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The dot is added second so that getDot finds it as child 1. Its corner radius is
            // half its 8dp size, which rounds it into a circle.
            MsgView dot = new MsgView(getContext());
            dot.setBackgroundColor(COLOR_DOT);
            dot.setCornerRadius(dp(DOT_SIZE_DP) / 2);
            dot.setVisibility(GONE);
            // Centred like the title; setMsgMargin then shifts it with translations rather than
            // margins.
            tab.addView(dot, new FrameLayout.LayoutParams(dp(DOT_SIZE_DP), dp(DOT_SIZE_DP), Gravity.CENTER));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection and indicator updates come from the pager's own callbacks, not
                    // from this click.
                    mViewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            // Default dot position is 20dp right of and 2dp above the tab's centre lines.
            setMsgMargin(i, 20, 2);
        }
        // Syncs to the page already showing, with no scroll offset, so the indicator starts under
        // it.
        mCurrentTab = vp.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabStyles(mCurrentTab);
    }

    /**
     * 显示第 position 个 tab 的未读红点。
     */
    public void showDot(int position) {
        // Positions at or beyond the tab count are ignored, which also covers calls made before
        // setViewPager.
        if (position < getChildCount()) {
            MsgView dot = getDot(position);
            // Empty text keeps the MsgView as a plain coloured dot.
            dot.setText("");
            dot.setVisibility(VISIBLE);
        }
    }

    public void hideMsg(int position) {
        if (position < getChildCount()) {
            getDot(position).setVisibility(GONE);
        }
    }

    /**
     * 红点位置（dp）：左边缘在 tab 中心线右侧 leftPadding 处，下边缘在 tab 中心线上方 bottomPadding 处。
     */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        if (position < getChildCount()) {
            MsgView dot = getDot(position);
            // Before translation the dot is centred on the tab centre, so half its size is added
            // to move its left edge, rather than its centre, to leftPadding. With the defaults at
            // density 2, half is 8, giving an X shift of 40+8=48px and a Y shift of -(4+8)=-12px.
            float half = dp(DOT_SIZE_DP) / 2f;
            dot.setTranslationX(dp(leftPadding) + half);
            dot.setTranslationY(-(dp(bottomPadding) + half));
        }
    }

    private MsgView getDot(int position) {
        // Relies on the layout built in setViewPager: each child is a FrameLayout holding the
        // title at index 0 and the dot at index 1.
        return (MsgView) ((FrameLayout) getChildAt(position)).getChildAt(1);
    }

    private void updateTabStyles(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) ((FrameLayout) getChildAt(i)).getChildAt(0);
            title.setTextColor(i == position ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurrentTab < 0 || mCurrentTab >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mCurrentTab);
        float left = tab.getLeft();
        float right = tab.getRight();
        // During a swipe both edges move toward the next tab. With offset 0.5 between tabs
        // spanning 0..100 and 100..200, left becomes 50 and right becomes 150.
        if (mCurrentPositionOffset > 0 && mCurrentTab + 1 < getChildCount()) {
            View next = getChildAt(mCurrentTab + 1);
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        // Insets a quarter of the span on each side, so the bar is half the tab width. In the
        // example, 50..150 becomes 75..125, drawn 2dp tall at the bottom.
        float inset = (right - left) / 4;
        canvas.drawRect(left + inset, getHeight() - dp(2), right - inset, getHeight(), mIndicatorPaint);
    }

    private int dp(float dp) {
        // Converts dp to pixels rounded to the nearest whole pixel. The float padding arguments of
        // setMsgMargin also pass through here.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
