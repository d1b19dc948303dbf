// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.common.util.AppUtil
// (proprietary, not available): small helpers the key agent uses.
package com.dalretec.miaodou.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtil {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 字节数组转大写十六进制串，null 得到空串
     */
    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetwork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
