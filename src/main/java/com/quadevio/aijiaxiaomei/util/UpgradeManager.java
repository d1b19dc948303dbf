/*
 * Checks the server for a newer version, asks the user to update, and downloads the package
 * through DownloadService while a dialog shows progress. checkUpdate stores the file name, URL,
 * description and enforce flag in fields that the notice dialog's update button reads later. That
 * button starts and binds the service. On connection the manager registers a progress callback and
 * starts the binder. Each progress value moves the bar, and a Handler message refreshes the
 * percent text.
 */
package com.quadevio.aijiaxiaomei.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.service.DownloadService;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeManager {
    /**
     * Static singleton; removeUpgrade clears it so the next getInstance builds a new instance with
     * empty fields.
     */
    public static UpgradeManager upgradeManager;
    /**
     * Static, and overwritten on every getInstance call, so all methods use the latest context
     * passed in; showDownloadDialog casts it to Activity.
     */
    private static Context mContext;
    private String downUrl;
    private String filename;
    private String content;
    private int progress;
    /**
     * Taken from the server's enforce value: 0 lets the notice dialog offer a cancel button, while
     * any other value leaves only the update button.
     */
    private int enforce;
    private TextView tv_progress;
    private ProgressBar mProgress;
    /**
     * Static so the handler can reach it; showDownloadDialog dismisses any earlier dialog before
     * replacing it.
     */
    private static Dialog mDownloadDialog;
    private DownloadService.DownloadBinder binder;
    /**
     * True from onServiceConnected until an unbind or disconnect; it guards unbindService, which
     * throws when the connection is not registered.
     */
    private boolean isBinded;

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance(Context context) {
        mContext = context;
        if (upgradeManager == null) {
            upgradeManager = new UpgradeManager();
        }
        return upgradeManager;
    }

    /**
     * When isMustUpdate is true, an up-to-date result shows a toast; when false, it stays silent.
     */
    public void checkUpdate(final boolean isMustUpdate) {
        VolleyManager.RequestGet(StringUtils.url("version"), "str_obj_banner", new VolleyInterface(mContext, true) {
            @Override
            public void onMySuccess(String result) {
                try {
                    // Expects a JSON array whose first object holds aversion, android_url,
                    // android_desc, enforce and versionCode; an empty array or a missing key
                    // throws, the error is only logged, and no dialog appears.
                    JSONArray json = new JSONArray(result);
                    JSONObject jb = (JSONObject) json.get(0);
                    String ssmver = jb.getString("aversion");
                    filename = "aj-v" + ssmver + ".apk";
                    downUrl = jb.getString("android_url");
                    content = jb.getString("android_desc");
                    enforce = jb.getInt("enforce");
                    Log.d("version_msg","版本号:"+jb.getInt("versionCode")+" name:"+ssmver);
                    Log.d("version_msg","本地版本号:"+getVersionCode()+" 本地name:"+getVersionName());
                    // For example, a local code of 12 and a server code of 13 opens the notice
                    // dialog, while 13 against 13 does not.
                    if (isUpdate(jb.getInt("versionCode"))) {
                        showNoticeDialog(enforce);
                    } else {
                        if (isMustUpdate) {
                            T.showShort(mContext.getString(R.string.soft_update_no));
                        }
                    }
                } catch (Exception e) {
                    L.e(e.toString());
                }
            }

            @Override
            public void onMyError(VolleyError err) {
                L.e(err.toString());
            }
        });
    }

    /**
     * Only a strictly greater server code counts; an unreadable local code becomes 0, so any
     * positive server code then asks for an update.
     */
    public boolean isUpdate(int versionCode) {
        int currentVersionCode = getVersionCode();
        boolean bl = false;
        if (currentVersionCode < versionCode) {
            bl = true;
        }

        return bl;
    }

    public String getVersionName() {
        String version = "1.0";
        try {
            PackageManager pm = mContext.getPackageManager();
            // The package name is a fixed literal rather than taken from the context; any failure
            // keeps the default 1.0.
            PackageInfo info = pm.getPackageInfo("com.quadevio.aijiaxiaomei",
                    0);
            version = info.versionName;
        } catch (Exception e) {
            L.e(e.toString());
        }
        return version;
    }

    // 获取程序的版本号
    public int getVersionCode() {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo("com.quadevio.aijiaxiaomei",
                    0);
            return info.versionCode;
        } catch (Exception e) {
            L.e("a获取版本号失败:" + e.getMessage());
        }
        return 0;
    }

    // 显示提示对话框
    public void showNoticeDialog(int isBeEnforced) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.message_dialog);
        builder.setTitle(R.string.soft_update_title);
        // An empty server description falls back to the stock update text.
        if(StringUtils.isEmpty(content)){
            builder.setMessage(R.string.soft_update_info);
        } else {
            builder.setMessage(content);
        }
        builder.setPositiveButton(R.string.soft_update_updatebtn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppConfig.getInstance().setUpdateTip(true);
                        // Uses the URL and file name stored by checkUpdate; the null flag leaves
                        // the service's feedback setting as it is.
                        startDownload(downUrl, filename, null);
                        showDownloadDialog();
                    }

                });
        // 如果非强制执行，不提示不更新
        if(isBeEnforced == 0) {
            builder.setNegativeButton(R.string.soft_update_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.getInstance().setUpdateTip(false);
                            dialog.dismiss();
                        }
                    });
        }
        Dialog noticeDialog = builder.create();
        // Back press and outside touches cannot close the dialog, so with an enforced update the
        // update button is the only way out.
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }


    /**
     * 开始下载
     *
     * @param apkDownloadUrl 下载地址
     * @param apkName        安装包文件名
     */
    private void startDownload(String apkDownloadUrl, String apkName, String flag) {
        AppConfig.apkDownloadUrl = apkDownloadUrl;
        AppConfig.apkName = apkName;
        AppConfig.isDownload = true;
        Intent intent = new Intent(mContext, DownloadService.class);
        // Only the exact flag "force" turns the service's feedback off.
        if (flag != null && flag.equals("force")) {
            DownloadService.setNeedFeedBack(false);
        }
        // The service is both started and bound, so unbinding alone does not stop it; the cancel
        // button calls stopService as well.
        mContext.startService(intent);
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            isBinded = true;
            // The callback is registered before start so the first progress values reach this
            // manager.
            binder.addCallback(callback);
            binder.start();

        }
    };

    /**
     * Reuses the same connection, so onServiceConnected registers the callback and starts the
     * binder again.
     */
    public void reBind() {
        Intent intent = new Intent(mContext, DownloadService.class);
        mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 显示下载进度的dialog
     */
    public void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.message_dialog);
        builder.setTitle(R.string.soft_updating);
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.download_update, null);
        // Kept in fields so the callback and handler can update them; they stay null until this
        // dialog is first built.
        tv_progress = (TextView) v.findViewById(R.id.currentPos);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 隐藏下载对话框
        builder.setPositiveButton("隐藏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 取消更新
        builder.setNegativeButton(R.string.soft_update_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancels the download and its notification, unbinds if still bound, then
                        // stops the service only once the binder reports it is canceled.
                        if (binder != null) {
                            binder.cancel();
                            binder.cancelNotification();
                        }
                        if (isBinded) {
                            mContext.unbindService(conn);
                            isBinded = false;
                        }
                        // 判断是否已经取消下载
                        if (binder != null && binder.isCanceled()) {
                            Intent intent = new Intent(mContext, DownloadService.class);
                            mContext.stopService(intent);
                        }
                    }
                });
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
        }
        mDownloadDialog = builder.create();
        // Showing a dialog on a finishing Activity's window can fail, so the dialog is skipped in
        // that case.
        if (!mDownloadDialog.isShowing() && !((Activity) mContext).isFinishing()) {
            mDownloadDialog.show();
        }
    }

    /***
     * 取消下载对话框显示
     */
    public void dismiss() {
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
        }
    }

    public void unBind() {
        if (mContext != null && isBinded) {
            mContext.unbindService(conn);
            isBinded = false;
        }
    }

    private ICallbackResult callback = new ICallbackResult() {

        @Override
        public void OnBackResult(Object o) {
            // Non-Integer values are ignored; an Integer is the percent. Before the download
            // dialog creates the bar, the value is stored but nothing is drawn.
            if (!(o instanceof Integer)) {
                return;
            }
            progress = (Integer) o;
            if (mProgress != null) {
                mProgress.setProgress(progress);
                handler.sendEmptyMessage(2);
            }
        }
    };

    /**
     * Holds the manager weakly so a queued message does not keep it alive.
     */
    private Handler handler = new MyHandler(this);

    public interface ICallbackResult {

        void OnBackResult(Object o);
    }

    private static class MyHandler extends Handler {

        WeakReference<UpgradeManager> managerRef;

        MyHandler(UpgradeManager manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            UpgradeManager mManager = managerRef.get();
            switch (msg.what) {
                case 0:
                    mDownloadDialog.dismiss();
                    break;
                case 2:
                    // Message 2 carries no data; the text reads the latest stored progress, so 45
                    // shows as 45%.
                    mManager.tv_progress.setText("当前进度 > " + mManager.progress + "%");
                    L.d("当前进度 > " + mManager.progress + "%");
                    break;
            }
        }
    }

    /**
     * Clears the singleton and the static context only; any bound connection stays bound, so
     * unBind has to run before this.
     */
    public void removeUpgrade(){
        if(upgradeManager != null){
            upgradeManager = null;
        }
        mContext = null;
    }
}
