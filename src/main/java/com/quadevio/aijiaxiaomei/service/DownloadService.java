/*
 * Downloads an update APK on a background thread, shows its progress in a status-bar notification
 * and an optional callback, then checks the file and hands it to the system installer. A bound
 * client gets a DownloadBinder, registers a callback and calls start, which builds the ongoing
 * notification and runs mdownApkRunnable on a new thread. The worker streams the HTTP body into a
 * ".tmp" file and posts to MyHandler: what 1 for progress, 0 when the file is complete, 2 on I/O
 * failure. MyHandler runs on the thread that created the service, updates AppConfig.isDownload and
 * the notification, and on message 0 calls installApk. The worker writes progress, canceled,
 * lastRate and the static paths, and the handler and binder read them.
 */
package com.quadevio.aijiaxiaomei.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.receiver.BroadReceiver;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropHelper;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UpgradeManager;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 后台下载类
 *
 */
public class DownloadService extends Service {
    /**
     * Id of the in-progress notification, which the handler updates or cancels; the completion
     * notice is posted under id 1, so cancelling this id does not remove it.
     */
    private static final int NOTIFY_ID = 0;
    private DownloadBinder binder;
    private Thread downLoadThread;
    private int progress;
    /**
     * Set by DownloadBinder.cancel and by the worker after a finished download; the loop checks it
     * after each write, so a cancel takes effect at the next 1024-byte chunk.
     */
    private boolean canceled;
    private boolean serviceIsDestroy = false;
    private Context mContext;
    /**
     * Static paths are set by the worker thread and read later by installApk once message 0
     * arrives.
     */
    private static String savePath;
    private static String saveFileName;
    private String apkUrl;
    private NotificationManager mNotificationManager;
    Notification mNotification;
    private UpgradeManager.ICallbackResult callback;
    private Handler handler;
    /**
     * When false, start builds no notification, and the worker sends no progress messages and
     * makes no callback calls; handler case 0 sets it back to true.
     */
    private static boolean isNeedFeedBack = true;//是否后台下载通知进度

    @Override
    public IBinder onBind(Intent intent) {
        L.d("是否执行了 onBind");
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d("downloadservice ondestroy");
        AppConfig.isDownload = false;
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
    public void onCreate() {
        super.onCreate();
        mContext = this;
        binder = new DownloadBinder();
        handler = new MyHandler(this);
        mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        // The URL is read once, so a later change to AppConfig.apkDownloadUrl applies only to a
        // newly created service.
        apkUrl = AppConfig.apkDownloadUrl;
    }

    /**
     * Last percentage reported; a progress message goes out only when progress is at least one
     * point higher, so at most about one message per percent. With 2,048,000 bytes, each 1024-byte
     * chunk adds 0.05%, so about every 20th chunk reports.
     */
    private int lastRate = 0;

    private void startDownload() {
        // Cleared before the thread starts, so an earlier cancel or completion does not stop the
        // new download on its first chunk.
        canceled = false;
        downloadApk();
    }

    @SuppressWarnings("deprecation")
    private void setUpNotification() {
        long when = System.currentTimeMillis();
        mNotification = new Notification(R.drawable.logo, "开始下载", when);
        // The ongoing flag keeps the notification from being swiped away while the download runs.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.download_notification_layout);
        contentView.setTextViewText(R.id.name, getString(R.string.app_name)
                + ".apk 正在下载...");

        mNotification.contentView = contentView;
        Intent mIntent = new Intent(this, BroadReceiver.class);
        mIntent.setAction("update");
        PendingIntent contentIntent = null;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT below it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            contentIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
        }else {
            contentIntent = PendingIntent.getBroadcast(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        mNotification.contentIntent = contentIntent;
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

    private Runnable mdownApkRunnable = new Runnable() {
        String tmpFile;

        @Override
        public void run() {
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    // savePath is assigned only when external storage is mounted.
                    savePath = AppConfig.itianluo_root + "updateApk/";
                }
                File file = new File(savePath);
                if (!file.exists()) {// 判断文件目录是否存在
                    file.mkdirs();
                }

                // 下载完成后，重命名目标apk名为原名
                final File tmpF;
                final File resultFile;
                saveFileName = savePath + AppConfig.apkName;
                resultFile = new File(saveFileName);
                // The old APK is removed first so the final rename can succeed and a stale file is
                // never installed.
                if (resultFile.exists()) {
                    resultFile.delete();
                }
                tmpFile = saveFileName + ".tmp";
                tmpF = new File(tmpFile);

                URL url = new URL(apkUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Asking for identity encoding keeps the server from compressing, so
                // getContentLength matches the bytes read and the percentage holds.
                con.setRequestProperty("Accept-Encoding", "identity");
                con.connect();

                long contentLength = con.getContentLength();

                InputStream is = con.getInputStream();
                FileOutputStream fos = new FileOutputStream(tmpF);
                byte buf[] = new byte[1024];
                int len = 0;
                int total = 0;
                do {
                    len = is.read(buf);
                    total += len;

                    if (isNeedFeedBack) {

                        // For example, 512,000 of 1,024,000 bytes gives (0.5 × 100) = 50.
                        progress = (int) (((float) total / contentLength) * 100);
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.arg1 = progress;

                        if (progress >= lastRate + 1) {

                            handler.sendMessage(msg);
                            lastRate = progress;
                            if (callback != null) {
                                callback.OnBackResult(progress);
                            }
                        }
                    }

                    // read returns -1 at end of stream. The file is renamed and message 0 posted
                    // only when the temp file has reached the declared length; otherwise the loop
                    // ends without a message.
                    if (len <= 0) {
                        if (tmpF.length() >= contentLength) {
                            tmpF.renameTo(resultFile);
                            handler.sendEmptyMessage(0);
                            // Marking the finished download as canceled makes isCanceled report
                            // true once it is done.
                            canceled = true;
                        }
                        break;
                    }

                    fos.write(buf, 0, len);
                } while (!canceled);

                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(2);
                if (callback != null) {
                    callback.OnBackResult("dismiss");
                }
            }
        }
    };

    private void downloadApk() {
        // Each start makes a new thread; DownloadBinder.start skips this while the previous thread
        // is alive.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * Called from handler case 0 on the handler's thread; returns without effect if the renamed
     * file is absent.
     */
    private void installApk() {
        final File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            return;
        }

        // The installer is launched only after Acp grants REQUEST_INSTALL_PACKAGES; on denial the
        // file is deleted and the callback told to dismiss.
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)//安装
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        // The archive's package name must equal this app's; an unreadable archive
                        // yields "" and falls into the failure branch, which deletes the file.
                        if (mContext.getPackageName().equals(getPackageName(saveFileName))) { //判断下载的apk文件包名是否与当前应用一致

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // From 7.0 the installer gets a content address from the FileProvider;
                            // a file address would throw there.
                            i.setDataAndType(CropHelper.toShareUri(Uri.fromFile(apkfile)),
                                    "application/vnd.android.package-archive");
                            DownloadService.this.mContext.startActivity(i);
                            callback.OnBackResult("finish");
                            AppController.removeAllPathc();
                        }else {
                            T.showShort("版本更新失败!");
                            apkfile.delete();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        T.showShort("没有安装权限!");
                        callback.OnBackResult("dismiss");
                        apkfile.delete();
                    }
                });
    }

    /**
     * Static, so it can be set before the service is bound; it applies to the next start and to
     * later chunks of a running download.
     */
    public static void setNeedFeedBack(boolean isNeedBack) {
        isNeedFeedBack = isNeedBack;
    }

    /**
     * Holds the service through a WeakReference so queued messages do not keep a finished service
     * alive. It is created in onCreate, so messages are handled on the main thread.
     */
    private static class MyHandler extends Handler {
        WeakReference<DownloadService> mActivity;

        MyHandler(DownloadService activity) {
            mActivity = new WeakReference<DownloadService>(activity);

        }

        public void handleMessage(Message msg) {
            DownloadService service = mActivity.get();
            switch (msg.what) {
                // Completion: clear the download flag, restore feedback, drop the progress
                // notification and upgrade dialog, then try to install.
                case 0:
                    AppConfig.isDownload = false;
                    DownloadService.setNeedFeedBack(true);
                    service.mNotificationManager.cancel(NOTIFY_ID);
                    UpgradeManager.getInstance(service.mContext).dismiss();
                    service.installApk();
                    break;
                case 1:
                    int progress = msg.arg1;
                    AppConfig.isDownload = true;
                    // Below 100 the same RemoteViews is edited and re-posted under NOTIFY_ID.
                    if (progress < 100) {
                        RemoteViews contentView = service.mNotification.contentView;
                        contentView.setTextViewText(R.id.tv_progress, progress
                                + "%");
                        contentView.setProgressBar(R.id.progressbar, 100,
                                progress, false);

                        service.mNotificationManager.notify(NOTIFY_ID,
                                service.mNotification);

                    } else {
                        // 下载完毕后变换通知形式
                        L.d("下载完毕!!!!!!!!!!!");
                        // At 100 a separate "download finished" notification opening MainActivity
                        // is posted under id 1, and the service marks itself destroyed and asks to
                        // stop.
                        service.mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        service.mNotification.contentView = null;
                        Intent intent = new Intent(service.mContext, MainActivity.class);
                        PendingIntent contentIntent = null;
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                            contentIntent=PendingIntent.getActivity(service.mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                        }else {
                            contentIntent=PendingIntent.getActivity(service.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        NotificationManager mNotificationManager = (NotificationManager) service.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification.Builder builder = new Notification.Builder(service.mContext);
                        builder.setContentTitle("下载完成");
                        builder.setContentText("文件已下载完毕");
                        builder.setSmallIcon(R.drawable.logo);
                        builder.setContentIntent(contentIntent);
                        Notification notification = builder.getNotification();
                        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                        int m_notificationId = 1;
                        mNotificationManager.notify(m_notificationId, notification);
                        service.serviceIsDestroy = true;
                        service.stopSelf();// 停掉服务自身

                    }
                    break;
                // Failure, or an explicit cancelNotification call from the binder.
                case 2:
                    AppConfig.isDownload = false;
                    service.mNotificationManager.cancel(NOTIFY_ID);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the package name from the APK's manifest with PackageManager; returns "" when the
     * archive cannot be parsed.
     */
    private String getPackageName(String apkFilePath) {
        PackageManager pm =mContext.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if(info != null) {
            return info.applicationInfo.packageName;
        }else {
            return "";
        }
    }

    /**
     * Returned from onBind; every method acts on the enclosing service's fields.
     */
    public class DownloadBinder extends Binder {

        /**
         * Ignored while a download thread is still running; otherwise resets progress and builds
         * the notification only when feedback is on.
         */
        public void start() {
            if (downLoadThread == null || !downLoadThread.isAlive()) {
                progress = 0;
                if (isNeedFeedBack) {
                    setUpNotification();
                }

                startDownload();
            }
        }

        /**
         * Only raises the flag. The worker leaves after its current chunk without posting a
         * message, so the notification stays unless cancelNotification is also called.
         */
        public void cancel() {
            canceled = true;
        }

        public int getProgress() {
            return progress;
        }

        public boolean isCanceled() {
            return canceled;
        }

        /**
         * Becomes true when the handler sees 100% and calls stopSelf.
         */
        public boolean serviceIsDestroy() {
            return serviceIsDestroy;
        }

        public void cancelNotification() {
            handler.sendEmptyMessage(2);
        }

        /**
         * Holds a single callback; a later call replaces the earlier one.
         */
        public void addCallback(UpgradeManager.ICallbackResult callback) {
            DownloadService.this.callback = callback;
        }
    }
}
