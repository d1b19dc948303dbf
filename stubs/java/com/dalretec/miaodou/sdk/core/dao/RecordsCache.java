// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.dao.RecordsCache
// (proprietary, not available): the ids of open-door records not yet uploaded, kept in the
// app's preferences as a comma-separated list.
package com.dalretec.miaodou.sdk.core.dao;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class RecordsCache {

    private static final String PREFS = "miaodou_records";
    private static final String KEY_IDS = "record_ids";

    private final SharedPreferences prefs;

    public RecordsCache(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAllRecords() {
        return prefs.getString(KEY_IDS, "");
    }

    public List<String> getAllRecordsList() {
        List<String> ids = new ArrayList<>();
        for (String id : getAllRecords().split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    public synchronized void addRecords(String id) {
        String ids = getAllRecords();
        prefs.edit().putString(KEY_IDS, ids.isEmpty() ? id : ids + "," + id).apply();
    }
}
