/*
 * Checks a server list for a hot-fix patch and, when one is offered, loads it through AndFix's
 * PatchManager. init sends a GET, and its success handler scans the JSON array for the entry with
 * id 1. getHotFixPatch runs only when that entry's if_update is 1 and its url is non-empty. It
 * creates the shared static patchManager, reapplies stored patches, then downloads and adds the
 * new file on a background thread. removeAllPatch has an effect only after that path has created
 * the manager.
 */
package com.quadevio.aijiaxiaomei.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alipay.euler.andfix.patch.PatchManager;
import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.HttpDownload;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class TianluoAndFix {

    /**
     * Stays null until getHotFixPatch runs, and is replaced each time it runs.
     */
    private static PatchManager patchManager;
    public static final String apatch_name = "out.apatch";


    public static void init(Context context) {
        VolleyManager.RequestGet(StringUtils.url2("hotupdate_list"), "hot_fix", new VolleyInterface(context) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // Only the first entry with id 1 counts: its flags decide, and the loop
                        // returns either way without checking later entries.
                        if (o.optInt("id") == 1) {
                            if (o.optInt("if_update") == 1) {
                                String url = o.optString("url");
                                if (!StringUtils.isEmpty(url)) {
                                    getHotFixPatch(context, url);
                                    return;
                                }
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e("hot_fix", e.toString());
                }
            }

            // Network errors are ignored, so a failed request applies no patch.
            @Override
            public void onMyError(VolleyError error) {

            }
        });
    }

    private static void getHotFixPatch(final Context context,final String apatchFileUrl){
        patchManager = new PatchManager(context);
        // Stays "0" if the package lookup fails; otherwise it is the versionCode as a string, and
        // it is passed to PatchManager.init.
        String appVersion = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }

        // initialize
        patchManager.init(appVersion);
        patchManager.loadPatch();

        // download the patch file in the background and apply it once present
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpDownload download = new HttpDownload();
                String dir = context.getDir("patch", Context.MODE_PRIVATE).getAbsolutePath() + "/";
                download.downFile(apatchFileUrl, dir, apatch_name);
                try {

                    String filePath = dir + apatch_name;
                    File file = new File(filePath);
                    // addPatch runs only when the download left a file at the expected path, so a
                    // failed download skips the patch without an error.
                    if (file.exists()) {
                        patchManager.addPatch(filePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Does nothing until getHotFixPatch has created the manager.
     */
    public static void removeAllPatch() {
        if (patchManager != null)
            patchManager.removeAllPatch();
    }

}
