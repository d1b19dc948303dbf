/*
 * Started service that fetches one file into the "welcome/" folder under AppConfig.itianluo_root.
 * onStartCommand stores the file name and URL from the intent, then hands a task to ThreadUtil
 * that starts a plain thread running mdownFileRunnable. That runnable streams the response body
 * into a ".tmp" file, renames it to the final name once its size reaches the Content-Length, and
 * then stops the service through cxt. If the file already exists, or the name resolves outside the
 * folder, the service stops without any network access.
 */
package com.quadevio.aijiaxiaomei.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载文件类
 *
 */
public class DownloadFileService extends Service {
    private String fileName;
    private String fileUrl;
    private String savePath;
    /**
     * Set in onStartCommand and cleared in onDestroy; the download thread calls stopSelf through
     * it.
     */
    private DownloadFileService cxt;

    @Override
    public void onDestroy() {
        super.onDestroy();
        cxt=null;
        L.d("downloadservice ondestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        L.d("downloadservice onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        L.d("downloadservice onRebind");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Both extras are read on every start command, so a later command overwrites the
            // fields that a download still running reads.
            fileName = intent.getStringExtra("filename");
            fileUrl=intent.getStringExtra("file_url");
            cxt=DownloadFileService.this;

            ThreadUtil.executeMore(new Runnable() {
                public void run() {
                    startDownload();
                }
            });
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload() {
        downloadFile();
    }

    private Runnable mdownFileRunnable = new Runnable() {
        String tmpFile;
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    savePath = AppConfig.itianluo_root + "welcome/";
                }
                File file = new File(savePath);
                if (!file.exists()) {// 判断文件目录是否存在
                    file.mkdirs();
                }

                // 下载完成后，将临时文件重命名为原名
                final File tmpF;
                String resultFileName = savePath + fileName;
                File resultFile = new File(resultFileName);
                // Canonical paths resolve "..", so a name such as "../x" lands outside the folder,
                // and the service stops instead of writing.
                if (!isInsideFolder(file, resultFile)) {
                    cxt.stopSelf();
                    return;
                }
                if (resultFile.exists()){
                    cxt.stopSelf();
                    return;
                }

                tmpFile = resultFileName + ".tmp";
                tmpF = new File(tmpFile);

                URL url = new URL(fileUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Asking for identity encoding keeps Content-Length equal to the number of bytes
                // read, which the size check below relies on.
                con.setRequestProperty("Accept-Encoding", "identity");
                con.connect();

                long contentLength = con.getContentLength();

                InputStream is = con.getInputStream();
                FileOutputStream fos = new FileOutputStream(tmpF);
                byte buf[] = new byte[1024];
                int len = 0;
                do {
                    len = is.read(buf);
                    if (len <= 0) {
                        break;
                    }
                    fos.write(buf, 0, len);
                } while (true);

                // getContentLength returns -1 when the length is unknown, so in that case any file
                // passes this check; a shorter file keeps its .tmp name.
                if (tmpF.length() >= contentLength) {
                    tmpF.renameTo(resultFile);
                    cxt.stopSelf();
                }

                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns true only when target's canonical path starts with folder's path plus a separator,
     * e.g. /r/welcome/a.png under /r/welcome; the folder itself does not count.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    private void downloadFile() {
        Thread downLoadThread = new Thread(mdownFileRunnable);
        downLoadThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
