// Stand-in for the UMeng share SDK class com.umeng.socialize.UMShareAPI (not served).
// The stand-in shares without going to another app, so there is no round trip to finish and
// nothing to release; the members exist so the screens that call them run.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Unlike the real SDK, onActivityResult and release do nothing here.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * 平台应用返回的结果：本替身不打开其他应用，没有要处理的结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 释放：本替身不持有页面或平台连接
     */
    public void release() {
    }
}
