// Stand-in for the LeanCloud SDK class com.avos.avoscloud.PushService (not served).
// Keeps the subscribed channels and the activity pushes would open; no push is ever delivered.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushService {

    private static final Map<String, Class<? extends Activity>> channels = new HashMap<>();
    private static Class<? extends Activity> defaultCallback;

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultCallback = cls;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        channels.put(channel, cls);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        channels.remove(channel);
    }
}
