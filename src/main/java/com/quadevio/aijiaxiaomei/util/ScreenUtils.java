/*
 * Screen width comes from ViewUtil and dp conversion from DensityUtil; nothing is computed here.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return ViewUtil.getScreenWidth(context);
    }

    public static int dip2px(Context context, int dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
