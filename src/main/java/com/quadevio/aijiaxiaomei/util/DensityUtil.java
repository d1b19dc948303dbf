/*
 * Converts dp to pixels, rounding by adding 0.5 before truncation: 10 dp at density 2.75 gives 28.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;

/**
 * dp 与像素换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
