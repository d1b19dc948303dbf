// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.common.util.JSONHelper
// (proprietary, not available): writes an object's fields as a JSON object.
package com.dalretec.miaodou.sdk.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class JSONHelper {

    /**
     * 对象的非静态字段转 JSON 对象串，null 得到 "{}"
     */
    public static String toJSON(Object obj) {
        JSONObject json = new JSONObject();
        if (obj == null) {
            return json.toString();
        }
        try {
            for (Field field : obj.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(obj);
                json.put(field.getName(), value == null ? JSONObject.NULL : value);
            }
        } catch (Exception e) {
            Logger.LOGE("MD_JSONHelper", e.toString());
        }
        return json.toString();
    }
}
