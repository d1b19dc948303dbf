// The host's part: a new process of the app. Robolectric keeps the app's classes loaded from one test (or
// one emulated restart) to the next, so their static state would outlive the "process"; here it is put back
// to what the JVM has at a process start (the values the fields are declared with), then the Application
// is created again, as Android does when it starts the process. Stored files and preferences stay.
package host;

import android.app.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public final class AppProcess {

    private static final String P = "com.quadevio.aijiaxiaomei.";

    private AppProcess() {
    }

    /** Static state back to a process start, then Application.onCreate(). */
    public static void start(Application app) {
        set("common.AppController", "uid", 0);
        set("common.AppController", "zid", 0);
        set("common.AppController", "houseId", 0);
        set("common.AppController", "nick", null);
        set("common.AppController", "p_version", "");
        set("common.AppController", "p_code", "");
        set("common.AppController", "p_type", "");
        set("common.AppController", "setSubscribe", false);
        set("common.AppConfig", "fInstance", null);
        set("common.AppConfig", "isDownload", false);
        set("common.AppConfig", "apkName", null);
        set("common.AppConfig", "apkDownloadUrl", null);
        set("common.AppManager", "instance", null);
        set("common.TianluoAndFix", "patchManager", null);
        set("common.rxbus.RxBus", "defaultInstance", null);
        set("data.http.SocketManager", "instance", null);
        set("util.UpgradeManager", "upgradeManager", null);
        set("util.UpgradeManager", "mContext", null);
        set("util.UpgradeManager", "mDownloadDialog", null);
        set("util.T", "mToast", null);
        set("util.SnackBarUtil", "snackbar", null);
        set("util.UrlParseUtil", "oldUrl", "");
        set("util.FrequentClick", "lastClickTime", 0L);
        // the older photo picker's picks and album list (widget/picpick)
        set("widget.picpick.BimHelper", "instance", null);
        set("widget.picpick.AlbumHelper", "instance", null);
        set("widget.picpick.ImagePicActivity", "map", null);
        set("widget.picpick.ImagePicActivity", "imageList", null);
        set("widget.picpick.ImagePicActivity", "from", null);
        set("ui.main.ZoneAnnouncementActivity", "lastRefreshTime", 0L);
        set("ui.main.ZoneTopicsActivity", "lastRefreshTime", 0L);
        set("ui.main.HomeActivity", "lastRefreshTime", 0L);
        clearMap("data.cache.ACache", "caches");
        // libraries' singletons live in the process too
        set("/com.mylhyl.acp.Acp", "sInstance", null);
        set("/com.umeng.socialize.UMShareAPI", "instance", null);
        set("/com.dalretec.miaodou.sdk.core.bluetooth.MDBluetoothManager", "instance", null);
        set("/com.dalretec.miaodou.sdk.core.protocol.MDKeyProtocol", "instance", null);
        resetDoorKeyAgent();
        set("/com.avos.avoscloud.AVOSCloud", "applicationContext", null);
        // the file provider's roots (the app's own directories of this run)
        clearMap("/androidx.core.content.FileProvider", "sCache");
        // ButterKnife's click debounce: re-enabled by a main-looper post that a test's end may drop
        set("/butterknife.internal.DebouncingOnClickListener", "enabled", true);
        resetDownloadFeedback();
        app.onCreate();
    }

    /** The process ends: its network queue (Volley's threads) stops. */
    public static void end(Application app) {
        try {
            Field f = app.getClass().getDeclaredField("requestQueue");
            f.setAccessible(true);
            Object q = f.get(app);
            if (q != null) {
                // what was still on its way is not delivered to the ended process (Volley drops cancelled requests)
                ((com.android.volley.RequestQueue) q).cancelAll(request -> true);
                q.getClass().getMethod("stop").invoke(q);
                f.set(app, null);
            }
        } catch (ReflectiveOperationException e) {
            // an Application without a queue
        }
    }

    private static Class<?> cls(String name) {
        try {
            return Class.forName(name.startsWith("/") ? name.substring(1) : P + name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;   // not in this build
        }
    }

    private static void set(String cls, String field, Object value) {
        Class<?> c = cls(cls);
        if (c == null) {
            return;
        }
        try {
            Field f;
            try {
                f = c.getDeclaredField(field);
            } catch (NoSuchFieldException e) {
                return;   // not in this version of the class
            }
            if (!Modifier.isStatic(f.getModifiers())) {
                return;
            }
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + cls + "." + field, e);
        }
    }

    private static void clearMap(String cls, String field) {
        Class<?> c = cls(cls);
        if (c == null) {
            return;
        }
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            Object m = f.get(null);
            if (m instanceof Map) {
                synchronized (c) {
                    ((Map<?, ?>) m).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset " + cls + "." + field, e);
        }
    }

    /** The door-key SDK's entry keeps its session (keys, listener, scan state) in static fields. */
    private static void resetDoorKeyAgent() {
        String c = "/com.dalretec.miaodou.sdk.MiaodouKeyAgent";
        for (String f : new String[] {"APP_KEY", "APP_CONTEXT", "blueToothAgent", "rBytes", "keyList", "mKey", "listener",
                "sensorManager", "vibrator"}) {
            set(c, f, null);
        }
        for (String f : new String[] {"isLoadLib", "mBLE_enable", "isBLEScan", "isShake2Scan", "init", "from"}) {
            set(c, f, false);
        }
        set(c, "needSensor", true);
        set(c, "t_s", 0L);
        set(c, "e_t", 0L);
    }

    /** DownloadService.isNeedFeedBack starts as true. */
    private static void resetDownloadFeedback() {
        Class<?> c = cls("service.DownloadService");
        if (c == null) {
            return;
        }
        try {
            Method m = c.getMethod("setNeedFeedBack", boolean.class);
            m.invoke(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
