/*
 * Logging facade that drops every call unless isDebug is true and StringUtils.isNotEmpty accepts
 * the message. Single-argument overloads use the tag "error", and every level writes through
 * Log.i.
 */
package com.quadevio.aijiaxiaomei.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {
    /**
     * Public and mutable so other code can turn logging on; it is off by default.
     */
    public static boolean isDebug = false;
    private static final String TAG = "error";

    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    public static void i(String msg) {
        i(TAG, msg);
    }


    public static void d(String msg) {
        d(TAG, msg);
    }


    public static void e(String msg) {
        e(TAG, msg);
    }


    public static void v(String msg) {
        v(TAG, msg);
    }


    public static void i(String tag, String msg) {
        if (isDebug && StringUtils.isNotEmpty(msg))
            Log.i(tag, msg);
    }


    public static void d(String tag, String msg) {
        if (isDebug && StringUtils.isNotEmpty(msg))
            Log.i(tag, msg);
    }


    public static void e(String tag, String msg) {
        if (isDebug && StringUtils.isNotEmpty(msg))
            Log.i(tag, msg);
    }


    public static void v(String tag, String msg) {
        if (isDebug && StringUtils.isNotEmpty(msg))
            Log.i(tag, msg);
    }

}
