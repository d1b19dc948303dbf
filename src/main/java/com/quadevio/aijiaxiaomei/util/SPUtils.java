/*
 * Stores and reads values in one private preferences file, choosing the typed SharedPreferences
 * call from the runtime class of the value or default; any other value is stored as its
 * toString().
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置的读写, 与 AppConfig 用同一个文件; 按默认值的类型存取 String/Integer/Boolean/Float/Long
 */
public class SPUtils {

    private static final String FILE_NAME = "aijia_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Types outside the four are saved as text, so a Double 1.5 becomes "1.5" and must be
            // read back with a String default; null stores null.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes in the background; a read in the same process right after already sees the
        // new value.
        editor.apply();
    }

    /**
     * 返回值的类型与 defaultValue 相同
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A default of another type, such as a Double, throws ClassCastException on this cast, and
        // reading a key with a default unlike the stored type also throws.
        return sp.getString(key, (String) defaultValue);
    }
}
