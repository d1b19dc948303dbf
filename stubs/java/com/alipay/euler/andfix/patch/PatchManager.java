// Stand-in for the AndFix hot-fix class com.alipay.euler.andfix.patch.PatchManager (not served).
// It records the patch files it is given, per app version, and applies none of them: no code is
// loaded or replaced at run time.
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {

    private static final String TAG = "PatchManager";

    private final Context context;
    private final List<String> patches = new ArrayList<>();
    private String appVersion;

    public PatchManager(Context context) {
        this.context = context;
    }

    /**
     * 初始化：版本变了，旧版本的补丁作废
     */
    public void init(String appVersion) {
        if (this.appVersion != null && !this.appVersion.equals(appVersion)) {
            patches.clear();
        }
        this.appVersion = appVersion;
    }

    /**
     * 加载已记录的补丁：本替身不应用补丁
     */
    public void loadPatch() {
        // Only logs, while AndFix's loadPatch loads every stored patch and replaces the patched
        // methods.
        Log.d(TAG, "version " + appVersion + ": " + patches.size() + " patch(es) recorded, none applied");
    }

    /**
     * 记录一个补丁文件（不应用）
     */
    public void addPatch(String path) throws IOException {
        if (!new File(path).exists()) {
            throw new IOException("patch file not found: " + path);
        }
        synchronized (patches) {
            // Only remembers the path, while AndFix copies the file into its patch folder and
            // applies it at once.
            if (!patches.contains(path)) {
                patches.add(path);
            }
        }
        Log.d(TAG, "patch recorded, not applied: " + path);
    }

    public void removeAllPatch() {
        synchronized (patches) {
            patches.clear();
        }
    }

    /**
     * The patch paths recorded so far (for tests).
     */
    public List<String> getPatches() {
        synchronized (patches) {
            return new ArrayList<>(patches);
        }
    }
}
