// Stand-in for the Aliyun push SDK class com.alibaba.sdk.android.push.AndroidPopupActivity
// (not served): the activity opened from a tapped system-channel notification. When it is
// started with the extras "title", "summary" and "extraMap" (a JSON object of string values),
// it calls onSysNoticeOpened once, in onStart, after the subclass's onCreate has run.
// The stand-in push service posts no notification, so only an intent a test sends reaches it.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class AndroidPopupActivity extends Activity {

    private boolean noticeHandled = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (noticeHandled) {
            return;
        }
        noticeHandled = true;
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("extraMap")) {
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("extraMap"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extraMap.put(key, json.optString(key));
            }
        } catch (Exception e) {
            Log.e("AndroidPopupActivity", "bad extraMap: " + e.getMessage());
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
    }

    /**
     * 通过系统通知通道打开的通知
     */
    protected abstract void onSysNoticeOpened(String title, String content, Map<String, String> extraMap);
}
