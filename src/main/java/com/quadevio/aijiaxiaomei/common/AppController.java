/*
 * Application subclass that, on process start, records itself as the static instance, reads the
 * version name, version code and device model, and lays out the storage paths in AppConfig and
 * ImageUtil. It then restores the saved session ids and nickname into static fields that other
 * code reads. The third-party SDKs are not started in onCreate; doStart starts them later, reading
 * their keys from manifest meta-data through metaData. getRequestQueue lazily builds one shared
 * Volley queue, and isNetworkConnected checks the active connection.
 */
package com.quadevio.aijiaxiaomei.common;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.avos.avoscloud.AVOSCloud;
import com.dalretec.miaodou.sdk.MiaodouKeyAgent;
import com.quadevio.aijiaxiaomei.util.ALiYunPushUtils;
import com.quadevio.aijiaxiaomei.util.ImageUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

/**
 * 应用入口 (Application): 全局 Context、共用的 Volley 请求队列、网络判断,
 * 用户同意隐私协议后才启动的第三方 SDK (doStart), 以及当前会话的静态状态.
 */
public class AppController extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null until the Application has been
     * created.
     */
    private static AppController instance;

    /** 当前用户 id, 0 为未登录 */
    public static int uid;
    /** 当前小区 id */
    public static int zid;
    /** 当前房屋 id */
    public static int houseId;
    /**
     * Nickname restored from the "nick" key at startup.
     */
    public static String nick;
    /** 应用版本名 */
    public static String p_version = "";
    /** 应用版本号 */
    public static String p_code = "";
    /** 手机型号 */
    public static String p_type = "";
    /** LeanCloud 小区频道是否已订阅 */
    public static boolean setSubscribe = false;

    private RequestQueue requestQueue;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init steps, so anything they call through getInstance already gets
        // this object.
        instance = this;
        initVersion();
        initDirs();
        // 上次登录保存的会话
        AppConfig config = AppConfig.getInstance();
        uid = config.getUidShared();
        zid = config.getKeyInt("zone_id");
        houseId = config.getKeyInt("house_id");
        nick = config.getKeyValue("nick");
    }

    private void initVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName can be null, and the empty string keeps p_version non-null. If the
            // package lookup fails, p_version and p_code stay at their default empty strings.
            p_version = info.versionName == null ? "" : info.versionName;
            p_code = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e.toString());
        }
        // Outside the try, so the model is recorded even when the package lookup fails.
        p_type = Build.MODEL;
    }

    /**
     * 应用的文件目录: 根目录下放启动图 (welcome/)、升级包 (updateApk/)、相册图片和拍照图片
     */
    private void initDirs() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files directory is used instead so the paths below are never built from null.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = getFilesDir();
        }
        AppConfig.root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The trailing "/" lets pic and camera be appended directly, e.g. ".../files/" becomes
        // ".../files/pic/".
        AppConfig.itianluo_root = dir.getAbsolutePath() + "/";
        AppConfig.pic = AppConfig.itianluo_root + "pic/";
        AppConfig.camera = AppConfig.itianluo_root + "camera/";
        ImageUtil.picCache = new File(getCacheDir(), "pic");
        // Only the picture cache directory is created on disk here; pic and camera are only path
        // strings.
        ImageUtil.picCache.mkdirs();
    }

    /**
     * 用户同意隐私协议后 (WelActivity) 才启动的第三方 SDK: 友盟统计、阿里云推送、LeanCloud、门禁
     */
    public void doStart() {
        // metaData returns null for a missing key, and that null is passed to the SDK unchanged.
        UMConfigure.init(this, metaData("UMENG_APPKEY"), metaData("UMENG_CHANNEL"),
                UMConfigure.DEVICE_TYPE_PHONE, null);
        AVOSCloud.initialize(this, metaData("LEANCLOUD_APP_ID"), metaData("LEANCLOUD_APP_KEY"));
        // Must run before getPushService().register, because getPushService takes the service from
        // this same factory.
        PushServiceFactory.init(this);
        // The registration result is only logged; a failure does not stop the remaining SDK setup.
        getPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                L.d("push", "register success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                L.e("push", "register failed " + errorCode + " " + errorMessage);
            }
        });
        ALiYunPushUtils.pushSupportAndroid8(this);
        // 门禁 SDK (DoorActivity 开门前须已 init)
        MiaodouKeyAgent.init(this);
    }

    /**
     * 清单 meta-data 中的值 (第三方 SDK 的 key 写在清单里), 没有时为 null
     */
    private String metaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Null when the manifest has no meta-data block or the key is absent.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public CloudPushService getPushService() {
        return PushServiceFactory.getCloudPushService();
    }

    /**
     * synchronized so two threads calling at once still create only one queue. It is started once,
     * when created, with a disk cache in the "volley" folder of the cache directory.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network, which reads as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 删除已下载的热修复补丁 (装新版本前)
     */
    public static void removeAllPathc() {
        TianluoAndFix.removeAllPatch();
    }
}
