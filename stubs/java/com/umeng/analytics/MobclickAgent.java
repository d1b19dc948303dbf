// Stand-in for the UMeng analytics SDK class com.umeng.analytics.MobclickAgent (not served).
// It reports nothing to any analytics service: events are only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /**
     * 统计事件：只写日志，不上报
     */
    public static void onEvent(Context context, String eventId) {
        // Only logs the event; the real SDK records it for its analytics service.
        Log.d(TAG, "event " + eventId);
    }
}
