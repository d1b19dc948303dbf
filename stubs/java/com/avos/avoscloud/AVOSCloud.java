// Stand-in for the LeanCloud SDK class com.avos.avoscloud.AVOSCloud (not served).
// Keeps the application context and app id; nothing is sent to a LeanCloud server.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    static Context applicationContext;
    private static String applicationId;

    /**
     * appKey is ignored in this stub.
     */
    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
        applicationId = appId;
    }
}
