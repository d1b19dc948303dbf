// Stand-in for the UMeng common SDK class com.umeng.commonsdk.UMConfigure (not served).
// It keeps the privacy-policy answer and the keys it was initialised with; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean policyGranted = false;
    private static String appKey;
    private static String channel;

    /**
     * 用户对隐私政策的选择（同意/不同意）
     */
    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
        Log.d(TAG, "policy granted: " + granted);
    }

    /**
     * 预初始化：只记下 appkey 与渠道
     */
    public static void preInit(Context context, String appkey, String channel) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
    }

    /**
     * 初始化：只在用户同意隐私政策后生效
     */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        // Unlike the real SDK, init starts nothing and sends nothing; it only stores appkey and
        // channel and logs.
        preInit(context, appkey, channel);
        Log.d(TAG, "init " + (policyGranted ? "done" : "before policy grant") + ", channel " + channel);
    }
}
