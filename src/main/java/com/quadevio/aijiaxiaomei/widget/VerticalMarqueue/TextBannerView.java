/*
 * Builds one single-line TextView per string in setDatas and lets the ViewAnimator show one child
 * at a time, using slide animations set once in the constructor. A single Runnable, mFlipTask,
 * drives the loop by calling showNext and reposting itself. setDatas, attach and detach each
 * remove it before doing anything else, so only one copy is ever queued. Flipping starts only
 * while the view is attached and has at least two children.
 */
package com.quadevio.aijiaxiaomei.widget.VerticalMarqueue;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.List;

/**
 * 垂直滚动的单行文字公告：setDatas 给出每一行，多于一行时每隔 3 秒向上翻到下一行，循环播放；
 * 离开窗口时停止，回到窗口时继续。
 */
public class TextBannerView extends ViewAnimator {

    private static final int FLIP_INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    /**
     * The task reposts itself after every flip, so the loop runs until removeCallbacks stops it.
     * showNext wraps from the last child back to the first.
     */
    private final Runnable mFlipTask = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, FLIP_INTERVAL);
        }
    };

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    public void setDatas(List<String> datas) {
        // Cancelling before the children are replaced restarts the timing, so the first flip of
        // the new lines waits a full interval.
        removeCallbacks(mFlipTask);
        removeAllViews();
        for (String data : datas) {
            TextView tv = new TextView(getContext());
            tv.setText(data);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(0xFF666666);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        startFlipping();
    }

    private void startFlipping() {
        removeCallbacks(mFlipTask);
        // With one line there is nothing to flip. Before attach the post is skipped, and
        // onAttachedToWindow starts it later.
        if (isAttachedToWindow() && getChildCount() > 1) {
            postDelayed(mFlipTask, FLIP_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startFlipping();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop while off-screen so showNext is not called on a detached view.
        removeCallbacks(mFlipTask);
        super.onDetachedFromWindow();
    }

    /**
     * Offsets are fractions of the parent height. The incoming line moves from 1 (one height
     * below) to 0, and the outgoing one from 0 to -1 (one height above), so the text slides up
     * over 500 ms.
     */
    private static Animation slide(float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(ANIM_DURATION);
        return animation;
    }
}
