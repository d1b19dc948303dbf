/*
 * Boolean-only front for SPUtils; the boolean default makes SPUtils call getBoolean, so the
 * returned Object is a Boolean for the cast.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;

/**
 * 布尔开关的读写 (如是否已同意隐私协议), 由 SPUtils 存取
 */
public class SharedPrefsUtil {

    public static boolean getValue(Context context, String key, boolean defValue) {
        return (Boolean) SPUtils.get(context, key, defValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        SPUtils.put(context, key, value);
    }
}
