// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.common.util.Logger
// (proprietary, not available): the SDK's log helper over android.util.Log.
package com.dalretec.miaodou.sdk.common.util;

import android.util.Log;

public class Logger {

    private static final String PREFIX = "MD_";
    private static final int MAX_TAG_LENGTH = 23;

    private static volatile boolean debuggable = true;

    public static String makeLogTag(String name) {
        String tag = PREFIX + name;
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    /**
     * 关闭后只输出错误日志
     */
    public static void setDebuggable(boolean debug) {
        debuggable = debug;
    }

    public static void LOGI(String tag, String message) {
        if (debuggable) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void LOGD(String tag, String message) {
        if (debuggable) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
