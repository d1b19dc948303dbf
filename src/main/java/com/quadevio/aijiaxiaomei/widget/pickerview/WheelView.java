/*
 * Draws a scrolling picker column and turns touch gestures into a pixel position, from which the
 * selected index is derived. Touch events go to a GestureDetector: drags move position directly
 * through setPosition, while flings and taps start a Scroller that the scrollStep runnable replays
 * frame by frame into setPosition. Whenever input leaves the wheel between items, snap animates it
 * to the nearest multiple of itemHeight. position, currentItem, snapping and the scroller are
 * shared by all these paths, and setPosition is the only place where user input changes
 * currentItem and listeners are told.
 */
package com.quadevio.aijiaxiaomei.widget.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A single wheel: the adapter's items in a vertical column with the selected one between two lines in
 * the middle. Dragging or flinging turns it and it always comes to rest on an item; tapping an item
 * above or below the middle turns it there. Changes made by the user are reported to the changing
 * listeners; setCurrentItem and setAdapter report nothing.
 */
public class WheelView extends View {
    /**
     * Rows shown at once: onMeasure makes the view this many rows tall, and onDraw draws one extra
     * row past each edge.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Snap animation length in milliseconds; turning the wheel by a tap uses twice this.
     */
    private static final int SNAP_DURATION = 200;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    /** Scroll position in pixels: item i is centred when position == i * itemHeight (not wrapped when cyclic). */
    private float position;
    /**
     * Row height in pixels, always derived from the text size in setTextSize; position and every
     * index calculation divide by it.
     */
    private int itemHeight;
    /**
     * True while the scroller runs an animation that already ends on a row (a snap or a tap), so
     * scrollStep does not snap again when it finishes; false for a fling.
     */
    private boolean snapping;

    private final TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint outerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Told of every index change made by dragging, flinging or tapping.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setColor(0xFF333333);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(0xFF999999);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(0xFF333333);
        linePaint.setColor(0xFFD5D5D5);
        // One pixel per density unit, so the two selection lines look equally thin on all screens.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // The default is 16sp, which also sets itemHeight: on a density-3 screen, 48px text gives
        // rows of 115px.
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling or snap where it is and clears snapping, so
                // the gesture starts from the wheel's current place; the parent is then asked not
                // to intercept, so a surrounding scroll container does not take the vertical drag.
                scroller.forceFinished(true);
                snapping = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises position and brings
                // later items to the centre.
                setPosition(position + distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // In cyclic mode the range is effectively unbounded so the wheel can spin through
                // many rounds; otherwise the fling stops between the first and last item.
                int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                int max = cyclic ? Integer.MAX_VALUE / 2 : (getItemsCount() - 1) * itemHeight;
                snapping = false;
                // Velocity is negated because a downward fling (positive velocityY) must lower
                // position; snapping stays false so the fling's last frame snaps onto a row.
                scroller.fling(0, (int) position, 0, (int) -velocityY, 0, 0, min, max);
                startScrollAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Rows between the tap and the centre, rounded: with itemHeight 96 and height 480,
                // a tap at y=400 gives (400-240)/96 ≈ 1.67, so 2 rows down, while a tap on the
                // middle row gives 0 and does nothing.
                int steps = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                if (steps != 0) {
                    // Counted from the row nearest the current position, so the target is always a
                    // whole row.
                    int target = (Math.round(position / itemHeight) + steps) * itemHeight;
                    if (!cyclic) {
                        target = Math.max(0, Math.min(target, (getItemsCount() - 1) * itemHeight));
                    }
                    // The target is already a row, so no snap is needed when this animation ends.
                    snapping = true;
                    scroller.startScroll(0, (int) position, 0, target - (int) position, SNAP_DURATION * 2);
                    startScrollAnimation();
                }
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        snapping = false;
        // Re-clamps the previous index to the new adapter's count and centres it without telling
        // listeners; the animation was stopped first so it cannot move the wheel afterwards.
        setCurrentItem(currentItem);
        requestLayout();
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // Out-of-range indexes clamp to the first or last item, and with no items the index
        // becomes 0; position lands exactly on the row, so no snap is needed.
        currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        position = currentItem * itemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Text drawn after the selected item, e.g. a unit like "室"; null for none.
     */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    /**
     * Item text size in pixels; the row height follows it.
     */
    public void setTextSize(float size) {
        centerPaint.setTextSize(size);
        outerPaint.setTextSize(size);
        labelPaint.setTextSize(size * 0.9f);
        itemHeight = (int) (size * 2.4f);
        // Rescales position to the new row height so the same item stays centred.
        position = currentItem * itemHeight;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Clamps or wraps the position, then updates currentItem and notifies only when the rounded
     * index changes, so listeners fire once per row crossed, at the halfway point between rows.
     */
    private void setPosition(float newPosition) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (!cyclic) {
            // A non-cyclic wheel stops with its first or last item centred.
            newPosition = Math.max(0, Math.min(newPosition, (count - 1) * itemHeight));
        }
        position = newPosition;
        int index = Math.round(position / itemHeight);
        // Wraps negative and large indexes into range: with 10 items, position -1 row gives index
        // -1, and ((-1 % 10) + 10) % 10 = 9.
        index = cyclic ? ((index % count) + count) % count : index;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private void snap() {
        // Nearest row: itemHeight 100 and position 230 give target 200 and distance -30.
        int target = Math.round(position / itemHeight) * itemHeight;
        int distance = target - (int) position;
        if (distance != 0) {
            snapping = true;
            scroller.startScroll(0, (int) position, 0, distance, SNAP_DURATION);
            startScrollAnimation();
        } else {
            // Already on a row, so one last setPosition settles currentItem without an animation.
            setPosition(target);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the event is not consumed, so touches pass through to other views.
        if (getItemsCount() == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Snaps here only when the detector started no fling or tap animation for this release;
        // otherwise that animation's last frame brings the wheel to rest on a row.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            snap();
        }
        return true;
    }

    /**
     * Runs the fling or snap animation one frame at a time until the scroller finishes, then snaps a
     * finished fling onto the nearest item.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Returns false once the scroller has already finished, for example after
            // forceFinished from a new touch, which ends the frame chain.
            if (!scroller.computeScrollOffset()) {
                return;
            }
            setPosition(scroller.getCurrY());
            if (!scroller.isFinished()) {
                postOnAnimation(this);
            } else if (snapping) {
                snapping = false;
            } else {
                snap();
            }
        }
    };

    private void startScrollAnimation() {
        // Removing a pending step first keeps only one frame chain running when an animation is
        // restarted.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        int labelLength = label == null ? 0 : label.length();
        // Rough width: the widest item, the label and two spare characters, each counted as one
        // text-size wide.
        int width = (int) ((maxLength + labelLength + 2) * centerPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        int count = getItemsCount();
        if (count > 0) {
            float labelWidth = label == null ? 0 : labelPaint.measureText(label) + itemHeight / 6f;
            // Room for the label is kept on both sides, so centred text is cut with an ellipsis
            // before it can run into the label.
            float textWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * labelWidth);
            // base is the row at or above the centre and offset is its distance in pixels, in [0,
            // itemHeight): position 230 with rows of 100 gives base 2 and offset 30.
            int base = (int) Math.floor(position / itemHeight);
            float offset = position - base * itemHeight;
            // Seven rows, from three above base to three below, so rows partly scrolled into view
            // at either edge are drawn too.
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = base + i;
                // A cyclic wheel wraps the index so rows repeat endlessly; otherwise the space
                // beyond the ends stays blank.
                if (cyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                float y = centerY + i * itemHeight - offset;
                float distance = Math.abs(y - centerY);
                // The row within half a row of the centre uses the dark paint; in the example
                // above, item 2 sits 30px above the centre and is selected, which matches
                // round(2.3) = 2 in setPosition.
                boolean selected = distance < itemHeight / 2f;
                TextPaint paint = selected ? centerPaint : outerPaint;
                if (!selected) {
                    // Outer rows fade with distance from the centre but never below 30% opacity;
                    // the alpha is set again for every outer row because they all share one paint.
                    paint.setAlpha((int) (255 * Math.max(0.3f, 1f - distance / (centerY + itemHeight))));
                }
                String text = adapter.getItem(index);
                text = TextUtils.ellipsize(text == null ? "" : text, paint, textWidth, TextUtils.TruncateAt.END).toString();
                // Shifts the baseline so the text is centred vertically on the row's y.
                float baseline = y - (paint.descent() + paint.ascent()) / 2;
                canvas.drawText(text, centerX, baseline, paint);
                if (selected && label != null) {
                    // The label starts just right of the selected text, using the same gap that
                    // labelWidth reserves.
                    canvas.drawText(label, centerX + paint.measureText(text) / 2 + itemHeight / 6f, baseline, labelPaint);
                }
            }
        }
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        // The selection lines are drawn after the rows, and also when there are no items.
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }
}
