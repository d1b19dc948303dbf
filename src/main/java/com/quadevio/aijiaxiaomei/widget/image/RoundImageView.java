/*
 * Clips the image to a rounded rectangle with four independent corner radii, 4dp each by default,
 * and optionally strokes a border of the same shape on top. The public setters take dp and convert
 * through dp2px, while subclasses pass px values to setCornerRadii directly.
 */
package com.quadevio.aijiaxiaomei.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角图片：绘制前按圆角裁剪画布，可选描边。四个角的半径可以分别设置（子类用来只圆上面两个角等）。
 * setCornerRadius / setBorderWidth 的参数单位为 dp。
 */
public class RoundImageView extends AppCompatImageView {

    private static final int DEFAULT_RADIUS_DP = 4;

    /** 左上、右上、右下、左下的半径（px） */
    private final float[] radii = new float[4];
    private float borderWidth;
    private int borderColor = Color.WHITE;

    /**
     * Reused on every draw, first for the clip and then for the border outline.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default radius is set here; a subclass constructor runs afterwards and can replace
        // it.
        float r = dp2px(DEFAULT_RADIUS_DP);
        setCornerRadii(r, r, r, r);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * @param radius 圆角半径，单位dp
     */
    public void setCornerRadius(int radius) {
        float r = dp2px(radius);
        setCornerRadii(r, r, r, r);
    }

    /**
     * @param width 描边宽度，单位dp；0 表示不描边
     */
    public void setBorderWidth(int width) {
        borderWidth = dp2px(width);
        invalidate();
    }

    /**
     * 分别设置四个角的半径（px）
     */
    protected void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = topLeft;
        radii[1] = topRight;
        radii[2] = bottomRight;
        radii[3] = bottomLeft;
        invalidate();
    }

    protected float dp2px(float dp) {
        // For example, 4dp at density 3 gives 12px.
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        // Path expects eight values, an x and a y radius for each corner in the order top-left,
        // top-right, bottom-right, bottom-left, so each stored radius is repeated.
        clipPath.addRoundRect(rect, new float[]{radii[0], radii[0], radii[1], radii[1],
                radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
        // Only the superclass's image drawing is clipped; restoring first lets the border stroke
        // be drawn outside the clip.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);

        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            float half = borderWidth / 2;
            // A stroke is centered on its path, so insetting by half the width keeps the whole
            // border inside the view. For example, a 2px border runs on a rectangle from 1 to
            // width - 1.
            rect.set(half, half, getWidth() - half, getHeight() - half);
            clipPath.reset();
            clipPath.addRoundRect(rect, new float[]{radii[0], radii[0], radii[1], radii[1],
                    radii[2], radii[2], radii[3], radii[3]}, Path.Direction.CW);
            canvas.drawPath(clipPath, borderPaint);
        }
    }
}
