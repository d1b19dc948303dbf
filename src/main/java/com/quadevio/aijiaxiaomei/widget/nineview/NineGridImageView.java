/*
 * Draws its image and, when setMoreNum was given a positive count, darkens the whole view with a
 * translucent black layer and centers a white "+N" label over it. NineImageLayout sets this count
 * on the ninth cell.
 */
package com.quadevio.aijiaxiaomei.widget.nineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 九宫格中的一张图片。图片多于九张时，最后一格盖一层半透明遮罩并显示剩余张数 "+N"。
 */
public class NineGridImageView extends AppCompatImageView {

    private int moreNum;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                getResources().getDisplayMetrics()));
    }

    /**
     * @param moreNum 未显示的图片张数，0 不显示遮罩
     */
    void setMoreNum(int moreNum) {
        this.moreNum = moreNum;
        // Invalidates so that a view reused for another image set redraws with the new count, or
        // without the overlay.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (moreNum > 0) {
            canvas.drawColor(0x88000000);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Centers the text vertically by offsetting the view's middle by half of ascent plus
            // descent.
            float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
            canvas.drawText("+" + moreNum, getWidth() / 2f, baseline, textPaint);
        }
    }
}
