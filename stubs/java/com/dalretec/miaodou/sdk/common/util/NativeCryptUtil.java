// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.common.util.NativeCryptUtil
// (proprietary; its cipher lives in the SDK's native library, which is not available).
// The stand-in door system carries the key fields in plain form, so decrypt hands the value on
// unchanged: no cipher is implemented.
package com.dalretec.miaodou.sdk.common.util;

public class NativeCryptUtil {

    public static String decrypt(String key, String data) {
        return data;
    }
}
