// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.common.util.KeyUtil
// (proprietary, not available): key validity and byte helpers.
package com.dalretec.miaodou.sdk.common.util;

import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class KeyUtil {

    /**
     * 钥匙是否已过期。time 是钥匙的有效期截止时间：秒或毫秒时间戳，或 "yyyy-MM-dd HH:mm:ss" /
     * "yyyy-MM-dd"（当天有效）。没有有效期，或读不出的有效期，不算过期。
     */
    public static boolean isDelay(MDVirtualKey key) {
        if (key == null || key.time == null) {
            return false;
        }
        long end = endTime(key.time.trim());
        return end > 0 && System.currentTimeMillis() > end;
    }

    private static long endTime(String time) {
        if (time.isEmpty()) {
            return 0;
        }
        if (time.matches("\\d+")) {
            long value = Long.parseLong(time);
            return time.length() >= 13 ? value : value * 1000L;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            // try the date-only form below
        }
        try {
            // the whole day is valid
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time).getTime() + 24L * 3600 * 1000 - 1;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 从 begin 起取 count 个字节；越界或 src 为 null 时返回 null
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        if (src == null || begin < 0 || count < 0 || begin + count > src.length) {
            return null;
        }
        byte[] out = new byte[count];
        System.arraycopy(src, begin, out, 0, count);
        return out;
    }

    /**
     * 两段字节拼接，null 当作空
     */
    public static byte[] add(byte[] first, byte[] second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        byte[] out = new byte[first.length + second.length];
        System.arraycopy(first, 0, out, 0, first.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }
}
