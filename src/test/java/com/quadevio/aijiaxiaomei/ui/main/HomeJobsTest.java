package com.quadevio.aijiaxiaomei.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Store;

import com.quadevio.aijiaxiaomei.JobTest;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.TianluoAndFix;
import com.quadevio.aijiaxiaomei.ui.message.MessageActivityNew;
import com.quadevio.aijiaxiaomei.ui.pay.PaymentLifeActivityNew;
import com.quadevio.aijiaxiaomei.ui.scan.MipcaActivityCapture;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.ui.web.ShadowPageWebView;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

/** The home page and what runs in the background of it. */
public class HomeJobsTest extends JobTest {

    /** The home page shows what the stand-in holds, and the cached page when the server is unreachable. */
    @Test
    @Config(shadows = ShadowPageWebView.class)
    public void homePageShowsStandInDataAndCachedPageOffline() {
        startLoggedIn(WANG, WANG_PWD);
        MainActivity main = closeArrearsNotice();
        waitForText("6月8日停水通知");
        View header = main.findViewById(R.id.iv_to_scan);            // the row of the scan and message icons
        while (header.findViewById(R.id.iv_msg_count) == null) {
            header = (View) header.getParent();
        }
        assertEquals(0, deadControls(header, false));
        assertTrue(device.tapText("扫一扫"));          // each of the header's words opens its screen
        waitFor(MipcaActivityCapture.class);
        device.pressBack();
        waitFor(MainActivity.class);
        assertTrue(device.tapText("消息"));
        waitFor(MessageActivityNew.class);
        device.pressBack();
        waitFor(MainActivity.class);
        for (String t : new String[] {"云栖花园", "小邮局", "业主投票", "中通快递", "2幢门口的共享单车堆了一周没人清理",
                "小区东门新开的面馆味道不错，推荐！", "垃圾分类，从我做起", "亲子烘焙课堂"}) {
            waitForText(t);                             // each part of the page comes with its own answer
        }
        ViewGroup ads = (ViewGroup) ((ViewGroup) home().findViewById(R.id.lm_guan_gao_banner)).getChildAt(0);
        ads.getChildAt(0).performClick();                // the home page's ad banner opens its page
        MainWebViewActivity web = waitFor(MainWebViewActivity.class);
        ShadowPageWebView ad = ShadowPageWebView.of(web.findViewById(R.id.tianluo_webview));
        assertTrue(device.runUntil(() -> ad.status() == 200, WAIT));
        assertTrue(ad.text().contains("家电清洗九折"));

        quiet();
        backend.stop();
        device.restartApp();
        waitFor(MainActivity.class);
        waitForText("6月8日停水通知");      // the page kept from the last answer
        waitForText("亲子烘焙课堂");
    }

    /** For a house with unpaid bills the arrears reminder shows at start and leads to the bill list. */
    @Test
    public void arrearsReminderLeadsToTheBills() {
        startLoggedIn(WANG, WANG_PWD);
        PaymentNoticeActivity notice = waitFor(PaymentNoticeActivity.class);
        assertTrue(shows("您家有2笔费用待缴，共366.50元"));

        assertTrue(device.tapText("去缴费"));
        waitFor(PaymentLifeActivityNew.class);
        assertTrue(notice.isFinishing());
    }

    /** A house with every bill paid gets no reminder. */
    @Test
    public void noReminderWhenEverythingIsPaid() {
        MainActivity main = startLoggedIn(LI, LI_PWD);
        waitForText("云栖花园");
        device.runFor(1000);
        assertTrue(device.top() instanceof MainActivity);
        assertEquals(View.GONE, main.llOwnNoticeContainer.getVisibility());
    }

    /** The message dot, the "mine" count and the launcher badge follow the stand-in's counts. */
    @Test
    public void unreadCountsAndBadgeFollowTheStandIn() throws Exception {
        startLoggedIn(WANG, WANG_PWD);
        MainActivity main = closeArrearsNotice();
        assertTrue(device.runUntil(() -> device.launcherBadge() == 4, WAIT));   // 2 bills + 1 order + 1 repair reply
        MarkImageView mine = main.imgMy;
        assertTrue(device.runUntil(() -> number(mine) == 5, WAIT));             // complaints 2 + parcels 2 + order 1
        waitForText("云栖花园");
        assertEquals(View.VISIBLE, main.imgMsgDot.getVisibility());

        Store s = backend.store();
        synchronized (s) {
            for (Store.Bill b : s.bills) {
                b.paid = true;
            }
            s.workOrders.get(1).unreadReplies = 0;
        }
        device.app().sendBroadcast(new Intent("cn.itianluo.pushsend"));     // a push arrives
        assertTrue(device.runUntil(() -> device.launcherBadge() == 2, WAIT));
        assertTrue(device.runUntil(() -> number(mine) == 3, WAIT));
    }

    /** A newer version on the stand-in is offered (forced when it says so) and downloaded from it. */
    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        publishRelease(2, 1);
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        assertTrue(device.runUntil(() -> device.topDialog() instanceof AlertDialog, WAIT));
        AlertDialog dialog = (AlertDialog) device.topDialog();
        assertTrue(shows("修复若干问题"));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        assertTrue(device.tapText("立即更新"));
        NotificationManager nm = (NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(device.runUntil(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "下载完成".equals(n.extras.getString(Notification.EXTRA_TITLE))), WAIT));
        assertEquals(1, backend.store().downloads("aj-v1.1.apk"));
    }

    /** The downloaded update is handed to the system's installer. */
    @Test
    public void downloadedUpdateIsHandedToTheInstaller() throws Exception {
        publishRelease(2, 1);
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        assertTrue(device.runUntil(() -> device.topDialog() instanceof AlertDialog, WAIT));
        assertTrue(device.tapText("立即更新"));
        assertTrue(device.runUntil(() -> device.handedOn().stream()
                .anyMatch(i -> "application/vnd.android.package-archive".equals(i.getType())), WAIT));
        // from 7.0 a file address handed to another app throws: the installer gets a content address to read
        Intent install = device.handedOn().stream()
                .filter(i -> "application/vnd.android.package-archive".equals(i.getType())).findFirst().get();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** An update that is not forced can be put off. */
    @Test
    public void updateNotForcedCanBePutOff() {
        publishRelease(2, 0);
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        assertTrue(device.runUntil(() -> device.topDialog() instanceof AlertDialog, WAIT));
        assertTrue(device.tapText("以后再说"));
        assertEquals(null, device.topDialog());
        assertEquals(0, backend.store().downloads("aj-v1.1.apk"));
    }

    /** Going to the background and coming back is reported to the stand-in. */
    @Test
    public void foregroundAndBackgroundAreReported() {
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        device.runFor(500);
        assertTrue(backend.store().appReports.isEmpty());

        device.pressHome();
        assertTrue(device.runUntil(() -> backend.store().appReports.size() == 1, WAIT));
        // the app sends the show report only once the answer to the hide report has reached it
        assertTrue(device.runUntil(() -> AppConfig.getInstance().getKeyInt("report") == 1, WAIT));
        device.returnToApp();
        assertTrue(device.runUntil(() -> backend.store().appReports.size() == 2, WAIT));
        assertEquals(2, backend.store().appReports.get(0).type);
        assertEquals(1, backend.store().appReports.get(1).type);
    }

    /** The hot-fix list is fetched; a patch it names is downloaded and handed to the patch manager. */
    @Test
    public void hotFixPatchIsHandedToThePatchManager() throws Exception {
        Store.Patch p = new Store.Patch();
        p.id = 1;
        p.ifUpdate = 1;
        p.file = "fix-1.apatch";
        backend.store().putFile("fix-1.apatch", "patch for version 1".getBytes("UTF-8"));
        synchronized (backend.store()) {
            backend.store().patches.add(p);
        }
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        File patch = new File(device.app().getDir("patch", Context.MODE_PRIVATE), TianluoAndFix.apatch_name);
        assertTrue(device.runUntil(() -> ShadowLog.getLogsForTag("PatchManager").stream()
                .anyMatch(l -> l.msg.contains(patch.getPath())), WAIT));
        assertEquals(1, backend.store().downloads("fix-1.apatch"));
    }

    /** With an empty hot-fix list nothing is downloaded. */
    @Test
    public void emptyHotFixListDownloadsNothing() {
        agreementAccepted();
        device.launch();
        waitFor(MainActivity.class);
        assertTrue(device.runUntil(() -> !backend.hits("hotupdate_list").isEmpty(), WAIT));
        device.runFor(500);
        assertFalse(new File(device.app().getDir("patch", Context.MODE_PRIVATE), TianluoAndFix.apatch_name).exists());
    }

    /** A newer release on the stand-in, its package the app's own (target/resources.ap_). */
    private void publishRelease(int versionCode, int enforce) {
        Store.Release r = new Store.Release();
        r.aversion = "1.1";
        r.versionCode = versionCode;
        r.file = "aj-v1.1.apk";
        r.desc = "修复若干问题";
        r.enforce = enforce;
        Store s = backend.store();
        synchronized (s) {
            s.releases.add(r);
            s.files.put(r.file, "target/resources.ap_");
        }
        assertNotNull(s.file(r.file));
    }

    /** The number a MarkImageView draws on its badge. */
    private static int number(MarkImageView v) {
        try {
            Field f = MarkImageView.class.getDeclaredField("number");
            f.setAccessible(true);
            return f.getInt(v);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The labels and icons under this view that are shown and that nothing happens on when tapped. */
    private static int deadControls(View v, boolean tappable) {
        tappable |= v.hasOnClickListeners();
        int dead = v.isShown() && !tappable && (v instanceof TextView || v instanceof ImageView) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            dead += deadControls(((ViewGroup) v).getChildAt(i), tappable);
        }
        return dead;
    }
}
