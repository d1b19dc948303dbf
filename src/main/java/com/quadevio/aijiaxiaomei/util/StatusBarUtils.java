/*
 * Colours the activity's status bar; the two blue methods do the same thing and all three route to
 * setColor.
 */
package com.quadevio.aijiaxiaomei.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.quadevio.aijiaxiaomei.R;

/**
 * 状态栏颜色: 普通页面与标题栏同色, 首页等底部栏页面用蓝色
 */
public class StatusBarUtils {

    public static void setStatusBar(Activity activity) {
        setColor(activity, R.color.colorPrimary);
    }

    public static void setStatusBlueBar(Activity activity) {
        setColor(activity, R.color.base_blue);
    }

    public static void setStatusBarBlue(Activity activity) {
        setColor(activity, R.color.base_blue);
    }

    private static void setColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // Translucency is cleared and system-bar background drawing turned on, because the colour
        // set next is drawn only with that flag and without translucency; Window.setStatusBarColor
        // needs API level 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
