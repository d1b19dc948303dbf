package com.quadevio.aijiaxiaomei.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.widget.tablayout.listener.OnTabSelectListener;

/**
 * 分段按钮式 tab：圆角描边框内等分各标题，选中段填充主色、文字反白。
 * 点击未选中的段会切换并回调 onTabSelect，点击当前段回调 onTabReselect；setCurrentTab 只切换不回调。
 */
public class SegmentTabLayout extends LinearLayout {

    private static final int COLOR_MAIN = 0xFF2B7CE9;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mClipPath = new Path();
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mFillPaint.setColor(COLOR_MAIN);
        mStrokePaint.setColor(COLOR_MAIN);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        for (String title : titles) {
            TextView tv = new TextView(getContext());
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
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
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (mCurrentTab >= titles.length) {
            mCurrentTab = 0;
        }
        updateTabStyles();
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.mListener = listener;
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == mCurrentTab ? 0xFFFFFFFF : COLOR_MAIN);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float half = mStrokePaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = getHeight() / 2f;
        if (mCurrentTab >= 0 && mCurrentTab < count) {
            View tab = getChildAt(mCurrentTab);
            canvas.save();
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            canvas.drawRect(tab.getLeft(), 0, tab.getRight(), getHeight(), mFillPaint);
            canvas.restore();
        }
        canvas.drawRoundRect(mRect, radius, radius, mStrokePaint);
        for (int i = 1; i < count; i++) {
            float x = getChildAt(i).getLeft();
            canvas.drawLine(x, 0, x, getHeight(), mStrokePaint);
        }
    }
}
