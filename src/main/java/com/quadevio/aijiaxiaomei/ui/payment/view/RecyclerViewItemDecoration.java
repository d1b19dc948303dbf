/*
 * Draws divider lines between RecyclerView items and makes room for them. getItemOffsets adds
 * mDividerWidth pixels to the right side, the bottom, or both sides of every item, depending on
 * orientation. onDraw then draws lines in those gaps for each attached child, all with one shared
 * Paint. The setters change that Paint directly, so new values show on the next draw. An
 * orientation other than the three constants gets no gap and no lines.
 */
package com.quadevio.aijiaxiaomei.ui.payment.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * item线条颜色
     */
    private int mDividerColor = Color.parseColor("#f7f7f7");
    /**
     * item线条粗细值
     */
    private int mDividerWidth = 1;

    /**
     *  水平灰色线条
     */
    public static final int HORIZONTAL = 0;
    /**
     *    垂直灰色线条
     */
    public static final int VERTICAL = 1;

    /**
     *    流布局添加灰色线条
     */
    public static final int BOTH = 2;
    /**
     * 当前线条的方向
     */
    private int orientation;

    /**
     *  画笔
     */
    private Paint mPaint;

    /**
     * 去除两边margin 的值
     */
    private int mMagin;


    /**
     * Uses margin 0, so lines run across the full width of each item.
     */
    public RecyclerViewItemDecoration(int orientation) {
        this(orientation,0);
    }

    /**
     * @param mDividerWidth 设置线条粗度
     */
    public RecyclerViewItemDecoration(int orientation, int mDividerWidth, int outerMargin) {
        // Runs the two-argument constructor with margin 0, then replaces its Paint with one whose
        // stroke width is the given mDividerWidth, which also sets the gap size.
        this(orientation,0);
        mPaint=new Paint();
        mPaint.setColor(mDividerColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        this.mDividerWidth = mDividerWidth;
        mPaint.setStrokeWidth(mDividerWidth);
    }


    /**
     * @param margin  item两边的margin
     * @param orientation  灰色线条方向
     */
    public RecyclerViewItemDecoration(int orientation,int margin) {
        // mMagin is used only by VERTICAL lines, which it shortens by this many pixels at each
        // end.
        this.orientation = orientation;
        mPaint=new Paint();
        mPaint.setColor(mDividerColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDividerWidth);
        this.mMagin = margin;
    }

    /**
     * @param dividerColor   item分割线条颜色
     */
    public void setDividerColor(int dividerColor) {
        // Updates the shared Paint right away, so the next onDraw uses the new colour.
        this.mDividerColor = dividerColor;
        mPaint.setColor(mDividerColor);
        mPaint.setStrokeWidth(mDividerWidth);
    }

    /**
     * @param dividerWidth   item分割线条粗度
     */
    public void setDividerWidth(int dividerWidth) {
        // Changes both the stroke width and the gap that getItemOffsets reserves, so lines and
        // space stay the same size.
        this.mDividerWidth = dividerWidth;
        mPaint.setStrokeWidth(mDividerWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {//绘制线条
        // Only children currently attached to the RecyclerView get lines; items scrolled out of
        // view are not visited.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            switch (orientation) {
                case HORIZONTAL://横向线条
                    // Draws a vertical line just right of the item. With right 300 and width 1 it
                    // runs at x 301 from the item's top to its bottom, inside the gap from
                    // getItemOffsets.
                    c.drawLine(childView.getRight() + mDividerWidth, childView.getTop(), childView.getRight() + mDividerWidth, childView.getBottom(), mPaint);
                    break;
                case VERTICAL://纵向线条
                    // Draws a horizontal line below the item, shortened by the margin at each end.
                    // With left 0, right 1080, margin 30, bottom 200 and width 1 it goes from
                    // (30,201) to (1050,201).
                    c.drawLine(childView.getLeft()+ mMagin, childView.getBottom() + mDividerWidth, childView.getRight()- mMagin, childView.getBottom() + mDividerWidth, mPaint);
                    break;
                case BOTH://右侧 和 下方
                    c.drawLine(childView.getRight() + mDividerWidth, childView.getTop(), childView.getRight() + mDividerWidth, childView.getBottom(), mPaint);
                    // BOTH draws the right-side line as HORIZONTAL does, plus a bottom line that
                    // ignores mMagin and spans the item's full width.
                    c.drawLine(childView.getLeft(), childView.getBottom() + mDividerWidth, childView.getRight(), childView.getBottom() + mDividerWidth, mPaint);
                    break;
            }
        }
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {//设置item间隔
        // The sides of outRect are left, top, right, bottom; only the right and bottom sides get
        // space, matching where onDraw puts its lines.
        switch (orientation) {//根据方向去设置各个方向的item offset值
            case HORIZONTAL:
                outRect.set(0, 0, mDividerWidth, 0);
                break;
            case VERTICAL:
                outRect.set(0, 0, 0, mDividerWidth);
                break;
            case BOTH://右侧 和 下方
                outRect.set(0, 0, mDividerWidth, mDividerWidth);
                break;
        }
    }
}
