// Stand-in for the Aliyun push SDK class com.alibaba.sdk.android.push.MessageReceiver (not served).
// The base of the app's push receiver: the callbacks it overrides, all empty here. The stand-in
// push service delivers nothing, so onReceive dispatches nothing; a test calls the callbacks.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    /**
     * Empty here, while the SDK's receiver parses the broadcast and dispatches it to the callbacks
     * below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * 收到通知
     */
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    /**
     * 收到透传消息
     */
    public void onMessage(Context context, CPushMessage message) {
    }

    /**
     * 通知被点开
     */
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /**
     * 无跳转逻辑的通知被点开
     */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /**
     * 应用在前台时收到的通知
     */
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    /**
     * 通知被删除
     */
    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
