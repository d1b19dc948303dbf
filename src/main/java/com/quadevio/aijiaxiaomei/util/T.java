/*
 * Shows toasts through one shared Toast built on the application context, so a new message
 * replaces the current toast's text and duration instead of queueing another toast.
 */
package com.quadevio.aijiaxiaomei.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.quadevio.aijiaxiaomei.common.AppController;

public class T {
    private static Toast mToast = null;

    private T() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void show(CharSequence text, int duration) {
        // Null or empty text shows nothing and leaves the shared toast unchanged.
        if (!TextUtils.isEmpty(text)) {
            if (mToast == null) {
                mToast = Toast.makeText(AppController.getInstance(), text, duration);
            } else {
                mToast.setText(text);
                mToast.setDuration(duration);
            }
            mToast.show();
        }
    }
}
