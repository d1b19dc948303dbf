/*
 * Builds an equal-width horizontal tab strip out of TextView children. setTabData copies the
 * entities and passes their titles to setTitles, which rebuilds the children, wires up clicks and
 * restyles them through updateTabStyles. mCurrentTab is the one piece of state shared by the click
 * handler, the text-colour pass and the indicator drawing. Subclasses that override
 * updateTabStyles or drawTabs plug into this same flow. Clicks notify the listener, while
 * setCurrentTab only restyles.
 */
package com.quadevio.aijiaxiaomei.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.widget.tablayout.listener.CustomTabEntity;
import com.quadevio.aijiaxiaomei.widget.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 等宽 tab 条：每个 CustomTabEntity 一个标题，选中的 tab 文字变色并在下方画一条与文字同宽的指示线。
 * 点击未选中的 tab 会切换并回调 onTabSelect，点击当前 tab 回调 onTabReselect；setCurrentTab 只切换不回调。
 */
public class CommonTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFF2B7CE9;
    private static final int COLOR_UNSELECTED = 0xFF666666;

    /**
     * Holds this view's own list of the entities last passed to setTabData. It is cleared and
     * refilled, so later changes to the caller's list do not affect it.
     */
    private final ArrayList<CustomTabEntity> mTabEntitys = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the selected child, protected so that subclasses style and draw from the same
     * value. It is not range-checked when assigned.
     */
    protected int mCurrentTab;
    private OnTabSelectListener mListener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this call the indicator in drawTabs would
        // never be painted.
        setWillNotDraw(false);
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        mTabEntitys.clear();
        mTabEntitys.addAll(tabEntitys);
        ArrayList<String> titles = new ArrayList<>();
        for (CustomTabEntity entity : mTabEntitys) {
            titles.add(entity.getTabTitle());
        }
        // Entity tabs are shown at 15sp; only the entity title is used here, not its icons.
        setTitles(titles, 15);
    }

    /** 每个标题一个等宽 tab，字号 textSizeSp；当前 tab 超出范围时回到第一个。 */
    protected void setTitles(List<String> titles, int textSizeSp) {
        removeAllViews();
        for (String title : titles) {
            TextView tv = new TextView(getContext());
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up when the click happens rather than captured when the
                    // view is built, so it always matches the child's current position.
                    int position = indexOfChild(v);
                    if (position == mCurrentTab) {
                        if (mListener != null) {
                            mListener.onTabReselect(position);
                        }
                    } else {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    }
                }
            });
            // A width of 0 with weight 1 splits the strip equally among all tabs, whatever the
            // title lengths.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the selection in range when the new list is shorter. For an empty list mCurrentTab
        // becomes 0 with no children, and drawTabs then draws nothing.
        if (mCurrentTab >= titles.size()) {
            mCurrentTab = 0;
        }
        updateTabStyles();
    }

    /**
     * Performs no bounds check and makes no listener call. An index outside the tab range leaves
     * every title in the unselected colour and suppresses the indicator.
     */
    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.mListener = listener;
    }

    /**
     * Colours each child by comparing its index with mCurrentTab, then invalidates so that onDraw
     * moves the indicator.
     */
    protected void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == mCurrentTab ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTabs(canvas);
    }

    /** 选中 tab 文字下方的指示线。 */
    protected void drawTabs(Canvas canvas) {
        // Skips drawing for an empty strip or for an index set out of range through setCurrentTab.
        if (mCurrentTab < 0 || mCurrentTab >= getChildCount()) {
            return;
        }
        TextView tab = (TextView) getChildAt(mCurrentTab);
        // The indicator is as wide as the measured title text, not the tab cell, and is centred on
        // the tab. For example, a 60px title in a tab spanning 0..200 gives a line from 70 to 130.
        float textWidth = tab.getPaint().measureText(tab.getText().toString());
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        // The line is 2dp thick and sits flush with the bottom edge of the strip.
        float height = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(center - textWidth / 2, getHeight() - height, center + textWidth / 2, getHeight(), mIndicatorPaint);
    }
}
