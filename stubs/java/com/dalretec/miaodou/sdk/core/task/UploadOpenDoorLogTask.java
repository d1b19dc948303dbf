// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.task.UploadOpenDoorLogTask
// (proprietary, not available). The records would go to the door vendor's log service, which
// can't be had: the task sends nothing, keeps the record on the phone (FileHelper) so it stays
// pending, and tells its listener (if any) that it was not uploaded.
// executeTask(data, recordId): data is the record list " [ {...} ] ".
package com.dalretec.miaodou.sdk.core.task;

import android.content.Context;

import com.dalretec.miaodou.sdk.common.util.Logger;
import com.dalretec.miaodou.sdk.core.dao.FileHelper;

public class UploadOpenDoorLogTask {

    private static final String TAG = Logger.makeLogTag("UploadTask");

    public interface OnUploadListener {
        void onUploadDone(String recordId, boolean uploaded);
    }

    private final Context context;
    private final OnUploadListener listener;

    public UploadOpenDoorLogTask(Context context, OnUploadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void executeTask(String... params) {
        if (params == null || params.length < 2) {
            return;
        }
        String data = params[0] == null ? "" : params[0].trim();
        String recordId = params[1];
        Logger.LOGI(TAG, "no log service, record " + recordId + " kept: " + data);
        FileHelper helper = new FileHelper(context, recordId);
        if (!helper.bIsFileExist()) {
            // the file holds one record without the list brackets
            if (data.startsWith("[") && data.endsWith("]")) {
                data = data.substring(1, data.length() - 1).trim();
            }
            helper.SaveLogToLocalDisk(data);
        }
        if (listener != null) {
            listener.onUploadDone(recordId, false);
        }
    }
}
