/*
 * Reads the activity's display height in pixels once, at construction, from the default display
 * metrics; later rotation or resizing is not reflected.
 */
package com.quadevio.aijiaxiaomei.widget.pickerview;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The activity's display size in pixels.
 */
public class ScreenInfo {
    private final int height;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        height = metric.heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
