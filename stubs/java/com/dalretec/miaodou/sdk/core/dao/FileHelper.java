// Stand-in for the Miaodou door-key SDK class com.dalretec.miaodou.sdk.core.dao.FileHelper
// (proprietary, not available): one open-door record kept as a JSON file in the app's files
// directory (miaodou_records/<id>.json) until it can be uploaded.
package com.dalretec.miaodou.sdk.core.dao;

import android.content.Context;

import com.dalretec.miaodou.sdk.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileHelper {

    private static final String TAG = Logger.makeLogTag("FileHelper");

    private final File file;

    public FileHelper(Context context, String id) {
        file = new File(new File(context.getFilesDir(), "miaodou_records"), id + ".json");
    }

    public boolean bIsFileExist() {
        return file.exists();
    }

    public String getJsonStringFromFile() {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.LOGE(TAG, e.toString());
            return "";
        }
    }

    public void SaveLogToLocalDisk(String json) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.LOGE(TAG, e.toString());
        }
    }
}
