/*
 * Draws a five-star rating view itself. onMeasure sizes it from a 28dp star height plus 8dp gaps.
 * onDraw rebuilds one shared Path per star and fills it on or off by comparing the index with
 * rating. onTouchEvent maps the touch x to a star count. All three use the same star-size and gap
 * arithmetic, so changing one without the others misaligns taps and stars.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分：点击或滑动选择星数，选中的星为黄色。getRating() 返回选中的星数，未评分时返回 -1。
 */
public class ColoredRatingBar extends View {

    private static final int NUM_STARS = 5;

    /**
     * Number of filled stars: 1 to 5 once touched. The initial -1 draws every star off, since no
     * index is below it.
     */
    private int rating = -1;
    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public ColoredRatingBar(Context context) {
        this(context, null);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoredRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onPaint.setColor(Color.parseColor("#ffb400"));
        offPaint.setColor(Color.parseColor("#dddddd"));
    }

    public int getRating() {
        return rating;
    }

    /**
     * Stars are square and sized by the content height; the view width does not change their size.
     */
    private int starSize() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int gap() {
        return Math.round(8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for 28dp plus padding but yields to the parent's spec. The width is then
        // computed from whatever height resulted.
        int size = Math.round(28 * getResources().getDisplayMetrics().density);
        int height = resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int star = height - getPaddingTop() - getPaddingBottom();
        // For a 28dp star at density 2 with no padding, the width is 56*5 + 16*4 = 344px.
        int width = getPaddingLeft() + getPaddingRight() + star * NUM_STARS + gap() * (NUM_STARS - 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = starSize();
        float left = getPaddingLeft();
        for (int i = 0; i < NUM_STARS; i++) {
            // Centres the star in its square cell. The Path is reused, so it is rebuilt before
            // every draw.
            buildStar(left + size / 2f, getPaddingTop() + size / 2f, size / 2f);
            canvas.drawPath(star, i < rating ? onPaint : offPaint);
            left += size + gap();
        }
    }

    private void buildStar(float cx, float cy, float r) {
        star.reset();
        for (int i = 0; i < 10; i++) {
            // Places ten points at 36-degree steps starting straight up (-90°). Even points sit on
            // the outer radius and odd points at 45% of it, which produces a five-pointed star.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : r * 0.45f;
            float x = (float) (cx + radius * Math.cos(angle));
            float y = (float) (cy + radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Each star plus the gap after it forms one hit cell, so taps in a gap count
                // toward the star on their left.
                int cell = starSize() + gap();
                // A zero or negative cell (no content height) falls back to one star instead of
                // dividing by zero. With a 56px star and 16px gap, the cell is 72, so x=150 with
                // no padding gives 150/72=2, plus 1, which is 3 stars.
                int value = cell <= 0 ? 1 : (int) ((event.getX() - getPaddingLeft()) / cell) + 1;
                // Clamps the result to 1..5, so touches left of the first star or past the last
                // still produce a valid rating.
                value = Math.max(1, Math.min(NUM_STARS, value));
                if (value != rating) {
                    rating = value;
                    invalidate();
                }
                // performClick on release keeps click listeners and accessibility informed,
                // because this handler consumes every event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
