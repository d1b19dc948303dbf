// Stand-in for the LeanCloud SDK class com.avos.avoscloud.AVInstallation (not served).
// The installation id is made once and kept in the app's preferences (once AVOSCloud.initialize
// has given a context); "saving" stores it there, as there is no LeanCloud server to save to.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AVInstallation {

    private static final String PREFS = "avoscloud_installation";
    private static final String KEY_ID = "installationId";

    private static AVInstallation current;

    private final String installationId;

    private AVInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            String id = null;
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                id = prefs.getString(KEY_ID, null);
            }
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            current = new AVInstallation(id);
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    /**
     * Both saveInBackground forms save on the caller's thread and call done before returning,
     * unlike the LeanCloud SDK, which saves in the background and calls back later.
     */
    public void saveInBackground() {
        save();
    }

    public void saveInBackground(SaveCallback callback) {
        AVException error = save();
        if (callback != null) {
            callback.done(error);
        }
    }

    private AVException save() {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return new AVException(-1, "AVOSCloud.initialize was not called");
        }
        prefs.edit().putString(KEY_ID, installationId).apply();
        return null;
    }

    private static SharedPreferences prefs() {
        Context context = AVOSCloud.applicationContext;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
