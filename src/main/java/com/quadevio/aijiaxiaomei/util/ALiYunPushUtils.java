/*
 * Helpers around the app-wide push service from AppController, plus one notification channel
 * setup. bindAccount registers the user under "AJ_" plus the numeric id, so 1001 becomes
 * "AJ_1001". unbindAccount removes that binding. Both calls only log the outcome; a failed bind is
 * dropped without logging. pushSupportAndroid8 creates the channel with id "1" that notifications
 * on Android 8.0 and later need.
 */
package com.quadevio.aijiaxiaomei.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.quadevio.aijiaxiaomei.common.AppController;

public class ALiYunPushUtils {
    public static final String PUSH_SEND_ACTION = "cn.itianluo.pushsend";
    /**
     * 绑定账号
     *
     * @param rbuid 要绑定的账号
     */
    public static void bindAccount(int rbuid) {
       // The account string must match what the push backend targets; the empty onFailed means a
       // failed bind leaves no trace.
       AppController.getInstance().getPushService().bindAccount("AJ_"+rbuid, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                L.d("bindAccount",response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }
    /**
     * 解绑账号
     */
    public static void unbindAccount() {
        AppController.getInstance().getPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("MyMessageReceiver", "unbindAccount:onSuccess" + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("MyMessageReceiver", "unbindAccount:onFailed" + errorCode+"::::::"+errorMessage);
            }
        });
    }
    /**
     * 对于 Android 8.0 引入了 Notification channels 的新特性，必须为通知关联想要使用的 Channel id，否则 Android 8.0 设备不会展示通知。
     *
     * 目前只配置一个，通道
     */
    public static void pushSupportAndroid8(Context context) {
        // NotificationChannel exists only from API 26, so older devices skip this. Registering the
        // same id again does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mNotificationChannel = new NotificationChannel("1", "common", NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.setDescription("这是自有渠道");
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.RED);
            mNotificationChannel.enableVibration(true);
            // Android reads this array as alternating off and on durations in milliseconds,
            // starting with a 100 ms delay.
            mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }
    }
}
