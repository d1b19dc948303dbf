/*
 * Static wrappers that pass a launcher icon badge count to ShortcutBadger, or clear it; no state
 * is kept here.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面图标角标 (各厂商的桌面由 ShortcutBadger 适配)
 */
public class BadgeUtilDeskTop {

    public static void setBadgeCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }

    public static void resetBadgeCount(Context context) {
        ShortcutBadger.removeCount(context);
    }
}
