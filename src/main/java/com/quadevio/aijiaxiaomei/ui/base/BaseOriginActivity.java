/*
 * Root activity for the app's screens, built on SwipeBackActivity. It filters rapid repeat taps,
 * resizes the window for the soft keyboard and reports app visibility to the server. onStop sends
 * a type=2 hide event once the app is no longer in the foreground, and on success stores report=1
 * in AppConfig. The next onResume sees that flag, sends a type=1 show event and resets it to 0 on
 * success. A failed request leaves the flag as it was, so an owed show report is retried on later
 * resumes.
 */
package com.quadevio.aijiaxiaomei.ui.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseOriginActivity extends SwipeBackActivity {
    private long lastClickTime = 0;

    /**
     * A touch-down within 300 ms of the last accepted one returns true, consuming that down so no
     * view receives it; later move and up events still pass through.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The first down always passes because lastClickTime starts at 0, which makes the gap
        // equal to the current epoch time.
        if (timeD <= 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate, so it is already in place when
        // subclasses attach their layouts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A report value of 1 means a hide event was accepted and a matching show event is still
        // owed.
        if (AppConfig.getInstance().getKeyInt("report") == 1) {
            String url2 = StringUtils.url("app_show_hide?uid=" + AppController.uid + "&zone_id=" + AppController.zid + "&type=1&device=android&device_id=" + Utils.getDeviceId(BaseOriginActivity.this) + "&v=" + AppController.p_version);
            VolleyManager.RequestGet(url2, "app_hide", new VolleyInterface(BaseOriginActivity.this, true) {
                @Override
                public void onMySuccess(String result) {
                    AppConfig.getInstance().setKeyValue("report", 0);
                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when moving between this app's own screens; the foreground check limits
        // hide events to the case where the package's main process is no longer in the foreground.
        if (!isAppOnForeground()) {
            String url2 = StringUtils.url("app_show_hide?uid=" + AppController.uid + "&zone_id=" + AppController.zid + "&type=2&device=android&device_id=" + Utils.getDeviceId(BaseOriginActivity.this) + "&v=" + AppController.p_version);
            VolleyManager.RequestGet(url2, "app_hide", new VolleyInterface(BaseOriginActivity.this, true) {
                @Override
                public void onMySuccess(String result) {
                    AppConfig.getInstance().setKeyValue("report", 1);

                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }

    }

    /**
     * 程序是否在前台运行
     */
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground, so a hide event is then sent.
        if (appProcesses == null)
            return false;

        // A process counts only if its name equals the package name and its importance is
        // IMPORTANCE_FOREGROUND; processes with a suffixed name never count.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

}
