/*
 * Turns CommonTabLayout into a segmented control by overriding only the text colours and drawTabs.
 * It reuses the parent's child creation, click handling and mCurrentTab. onDraw runs before the
 * children are drawn, so the filled segment lies beneath the title text. The fill, the rounded
 * outline and the separators all share one stroke-inset rectangle.
 */
package com.quadevio.aijiaxiaomei.widget.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 分段按钮式 tab：圆角描边框内等分各标题，选中段填充主色、文字反白。
 * 点击未选中的段会切换并回调 onTabSelect，点击当前段回调 onTabReselect；setCurrentTab 只切换不回调。
 */
public class SegmentTabLayout extends CommonTabLayout {

    private static final int COLOR_MAIN = 0xFF2B7CE9;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mClipPath = new Path();

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFillPaint.setColor(COLOR_MAIN);
        mStrokePaint.setColor(COLOR_MAIN);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 1dp wide. drawTabs insets the outline by half this width so the stroke is
        // not clipped at the view edges.
        mStrokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setTabData(String[] titles) {
        // String titles go through the same setTitles path as entity data, at 14sp.
        setTitles(Arrays.asList(titles), 14);
    }

    @Override
    protected void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == mCurrentTab ? 0xFFFFFFFF : COLOR_MAIN);
        }
        invalidate();
    }

    @Override
    protected void drawTabs(Canvas canvas) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float half = mStrokePaint.getStrokeWidth() / 2;
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        // Using half the height as the corner radius makes both ends fully round.
        float radius = getHeight() / 2f;
        if (mCurrentTab >= 0 && mCurrentTab < count) {
            View tab = getChildAt(mCurrentTab);
            // The fill is clipped to the rounded outline so the first and last segments follow the
            // curved ends. save and restore confine the clip to this fill alone.
            canvas.save();
            mClipPath.reset();
            mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            canvas.drawRect(tab.getLeft(), 0, tab.getRight(), getHeight(), mFillPaint);
            canvas.restore();
        }
        // The outline and separators are drawn after the fill so they stay visible on top of it.
        canvas.drawRoundRect(mRect, radius, radius, mStrokePaint);
        // Draws one separator at the left edge of every tab except the first, so three tabs get
        // two lines.
        for (int i = 1; i < count; i++) {
            float x = getChildAt(i).getLeft();
            canvas.drawLine(x, 0, x, getHeight(), mStrokePaint);
        }
    }
}
