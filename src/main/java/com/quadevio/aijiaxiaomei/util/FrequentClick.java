/*
 * Throttles clicks app-wide: isFastClick returns true for any call within 2000 ms of the last
 * accepted one, and rejected calls do not restart that window.
 */
package com.quadevio.aijiaxiaomei.util;

public class FrequentClick {
    private static long lastClickTime;

    public static boolean isFastClick() {
        synchronized (FrequentClick.class) {
            long time = System.currentTimeMillis();
            if (time - lastClickTime < 2000) {
                return true;
            } else {
                lastClickTime = time;
                return false;
            }
        }
    }
}
