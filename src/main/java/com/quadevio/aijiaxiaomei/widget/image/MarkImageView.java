/*
 * Draws the image and then, when the count set through setNumber is positive, paints a red rounded
 * badge in the top-right corner with the count centered in white text.
 */
package com.quadevio.aijiaxiaomei.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 带角标的图片：右上角画一个红色圆点并显示未读数，数量为0时不显示，超过99显示"99+"。
 */
public class MarkImageView extends AppCompatImageView {

    private int number;
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badge = new RectF();

    public MarkImageView(Context context) {
        this(context, null);
    }

    public MarkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bgPaint.setColor(Color.parseColor("#f23030"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9,
                getResources().getDisplayMetrics()));
    }

    /**
     * 设置角标数字，0及以下隐藏角标
     */
    public void setNumber(int number) {
        this.number = number;
        // The count is only read in onDraw, so invalidating is what makes a new value appear.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number <= 0) {
            return;
        }
        // Counts above 99 are capped in the text; for example, 150 shows "99+".
        String text = number > 99 ? "99+" : String.valueOf(number);
        float density = getResources().getDisplayMetrics().density;
        float height = 14 * density;
        // The badge is 14dp tall and at least as wide, so one digit gives a circle, and longer
        // text widens it with 4dp on each side. At density 2 the height is 28px, and text
        // measuring 20px gives a 36px pill.
        float width = Math.max(height, textPaint.measureText(text) + 8 * density);
        badge.set(getWidth() - width, 0, getWidth(), height);
        // A corner radius of half the height rounds both ends fully.
        canvas.drawRoundRect(badge, height / 2, height / 2, bgPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting the midpoint of ascent and descent from the badge center puts the middle of
        // the glyphs on the center line.
        float baseline = badge.centerY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, badge.centerX(), baseline, textPaint);
    }
}
