/*
 * Wraps a click listener so that repeat clicks within one second of the last accepted click are
 * dropped.
 */
package com.quadevio.aijiaxiaomei.util;

import android.view.View;

/**
 * 包一层点击监听, 丢掉间隔太短的重复点击
 */
public class ClickProxy implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;

    private final View.OnClickListener origin;
    private long lastClick = 0;

    public ClickProxy(View.OnClickListener origin) {
        this.origin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // lastClick starts at 0, so the first click always passes; after that, clicks at 0, 400
        // and 1000 ms let through the first and third only.
        if (now - lastClick >= MIN_INTERVAL) {
            lastClick = now;
            origin.onClick(v);
        }
    }
}
