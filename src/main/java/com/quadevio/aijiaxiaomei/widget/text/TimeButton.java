/*
 * Runs a countdown on a main-thread Handler that re-posts tick every second. tick reads the static
 * end time and either shows the remaining seconds or restores normalText and re-enables the
 * button. The end time is static, so every TimeButton in the process shares one countdown.
 * onCreate picks it up again on a new instance, and onDestroy only stops the refresh, leaving the
 * end time intact.
 */
package com.quadevio.aijiaxiaomei.widget.text;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 获取短信验证码的倒计时按钮：start() 后禁用并显示"N秒后重发"，倒计时结束恢复原文字并可再次点击。
 * 倒计时结束时刻保存在静态变量里，所在对话框/页面重新创建后（onCreate）会接着倒计时；onDestroy 停止刷新。
 */
public class TimeButton extends AppCompatButton {

    /**
     * Countdown length in milliseconds (60 seconds).
     */
    private static final long LENGTH = 60 * 1000;
    /** 本次倒计时结束的时刻（elapsedRealtime），0 表示没有进行中的倒计时 */
    private static long sEndTime;

    private CharSequence normalText;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Uses elapsedRealtime, which keeps counting during sleep and is not affected by
            // wall-clock changes.
            long left = sEndTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                sEndTime = 0;
                setText(normalText);
                setEnabled(true);
            } else {
                // Rounds up, so 59,001ms shows 60 and 1ms shows 1. The label therefore never reads
                // 0 before the reset.
                setText((left + 999) / 1000 + "秒后重发");
                setEnabled(false);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onCreate(Bundle savedInstanceState) {
        normalText = getText();
        // Resumes only while a countdown is still running. Removing pending callbacks first avoids
        // two tick chains on the same handler.
        if (sEndTime > SystemClock.elapsedRealtime()) {
            handler.removeCallbacks(tick);
            tick.run();
        }
    }

    /**
     * 开始倒计时
     */
    public void start() {
        // Captures the idle label if onCreate was never called, so the end of the countdown has
        // text to restore.
        if (normalText == null) {
            normalText = getText();
        }
        sEndTime = SystemClock.elapsedRealtime() + LENGTH;
        // Any pending tick is removed before restarting, so repeated start calls do not speed up
        // the refresh.
        handler.removeCallbacks(tick);
        tick.run();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
    }
}
