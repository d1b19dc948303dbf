/*
 * Converts between JSON and objects through one shared Gson instance; the Type overload keeps
 * generic parameters that a plain Class loses to erasure.
 */
package com.quadevio.aijiaxiaomei.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转 (Gson)
 */
public class GsonUtils {

    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /**
     * 泛型类型用 new TypeToken&lt;Result&lt;X&gt;&gt;(){}.getType() 传入
     */
    public static <T> T parse(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
