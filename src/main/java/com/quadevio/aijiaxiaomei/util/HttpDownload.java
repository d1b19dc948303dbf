/*
 * Downloads a URL into a local file, or hands the download off to DownloadFileService. downFile
 * opens the connection through getInputStreamFromURL and writes through
 * FileUtils.writeToSDFromInput. The URL and stream are kept in instance fields, so one instance
 * serves one download at a time.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;
import android.content.Intent;

import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.service.DownloadFileService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownload {
    private URL url = null;
    private InputStream inputStream = null;

    /**
     * 根据URL下载文件
     *
     * @return 返回值为-1表示下载失败，返回值为0表示下 载成功，返回值为1表示文件已经存在
     */
    public int downFile(String urlStr, String path, String fileName) {
        int ret = -1;
        try {
            FileUtils fileUtils = new FileUtils();
            if (FileUtils.isFileExist(path + fileName)) {
                return 1;
            } else {
                inputStream = getInputStreamFromURL(urlStr);
                File file = fileUtils.writeToSDFromInput(path, fileName, inputStream);
                if (file == null) {
                    return -1;
                }
                ret = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public InputStream getInputStreamFromURL(String urlStr) {
        HttpURLConnection urlConn = null;
        try {
            url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the field, which stays null on a fresh instance when connecting fails.
        return inputStream;
    }

    public static void startDownload(Context context, String fileUrl, String fileName) {
        // Skips the service when the file already sits in the welcome folder; the extra keys must
        // match the ones DownloadFileService reads.
        if (FileUtils.isFileExist(AppConfig.itianluo_root + "welcome/" + fileName)) return;

        Intent intent = new Intent(context, DownloadFileService.class);
        intent.putExtra("filename", fileName);
        intent.putExtra("file_url", fileUrl);
        context.startService(intent);
    }

}
