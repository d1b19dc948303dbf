/*
 * Exercises the personal settings reached from the footer's 我的 entry, checking both what the
 * screens show and what the backend's store records afterwards. Most tests start with settings(),
 * which logs in, opens the settings page and waits until the profile has loaded and other requests
 * have settled. The photo flows use handedOn() to catch the intents sent to other apps, and answer
 * them with files that png() writes. Assertions read the store by resident id 1002, the id the LI
 * login belongs to.
 */
package com.quadevio.aijiaxiaomei.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import backend.AccountApi;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.ui.image.ImagePagerActivity;
import com.quadevio.aijiaxiaomei.ui.main.AboutActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.main.SettingActivity;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.other.FeedbackListActivity;
import com.quadevio.aijiaxiaomei.ui.payment.activity.HouseInfoActivity;
import com.quadevio.aijiaxiaomei.ui.register.AccountJobTest;
import com.quadevio.aijiaxiaomei.ui.register.ModifyDetailActivity;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** "mine", the personal settings and what hangs off them. */
public class MineJobsTest extends AccountJobTest {

    /** The resident logs in and opens 我的 → 个人设置 (MyCenterActivity, its settings fragment). */
    private MyCenterActivity settings(String mobile, String pwd) {
        MainActivity main = loggedInOnHome(mobile, pwd);
        // line_home opens MyCenterActivity, and its my-info row switches it to the settings views.
        // Those views are then read from this same activity instance.
        tap(main, R.id.line_home);
        MyCenterActivity center = waitFor(MyCenterActivity.class);
        tap(center, R.id.layout_my_info);
        waitForText("个人设置");
        // the profile has arrived (the screen loads it once it shows)
        assertTrue(device.runUntil(() -> mobile.equals(text(center, R.id.tv_phone)), WAIT));
        // and whatever else the pages asked for (a late answer draws on a page the person may leave)
        quiet();
        return center;
    }

    /** The personal settings show the profile the stand-in holds. */
    @Test
    public void settingsShowTheProfile() {
        MyCenterActivity center = settings(LI, LI_PWD);
        assertTrue(device.runUntil(() -> "芳芳".equals(text(center, R.id.tv_name)), WAIT));
        assertEquals("李芳", text(center, R.id.tv_real_name));
        assertEquals(LI, text(center, R.id.tv_phone));
        // The profile request went out exactly once while the screen loaded and settled; a second
        // hit fails here.
        assertEquals(1, backend.hits("user").size());
    }

    /** A certified resident sees the house information (city, zone, house, relationship, state). */
    @Test
    public void houseInformationOfACertifiedResident() {
        MainActivity main = loggedInOnHome(LI, LI_PWD);
        tap(main, R.id.line_home);
        tap(waitFor(MyCenterActivity.class), R.id.layout_house_info);
        HouseInfoActivity info = waitFor(HouseInfoActivity.class);
        assertEquals("杭州", text(info, R.id.tv_city));
        assertEquals("云栖花园", text(info, R.id.tv_area));
        assertEquals("2幢2单元301室", text(info, R.id.tv_house));
        assertEquals("租户", text(info, R.id.tv_owner));
        assertEquals("认证成功", text(info, R.id.tv_c_status));
        // The action button is hidden for a resident whose certification succeeded.
        assertEquals(View.GONE, info.findViewById(R.id.button).getVisibility());
    }

    /** A photo from the gallery, cropped by the crop app, is uploaded and becomes the avatar. */
    @Test
    public void changeTheAvatar() throws Exception {
        MyCenterActivity center = settings(LI, LI_PWD);
        // the phone has a crop app
        ComponentName crop = new ComponentName("host.gallery", "host.gallery.Crop");
        // Registering an activity with a filter for the crop action, the default category and an
        // image MIME type gives the app's crop intent something to resolve to under Robolectric's
        // package manager.
        shadowOf(device.app().getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(device.app().getPackageManager()).addIntentFilterForActivity(crop, filter);

        tap(center, R.id.iv_icon);
        waitForText("选择本地照片");
        assertTrue(device.tapText("选择本地照片"));
        // The gallery pick is answered with RESULT_OK and the file URI of a 64x64 PNG filled with
        // one colour.
        Intent gallery = handedOn(Intent.ACTION_PICK);
        File photo = png(new File(device.app().getCacheDir(), "photo.png"), 0xff3366cc);
        device.answerHandedOn(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The app must then ask for a crop of exactly the picked file, with its output directed
        // through its FileProvider authority to crop.jpg in the external cache. The test writes a
        // differently coloured image there, as a crop app would, before answering.
        Intent cropping = handedOn("com.android.camera.action.CROP");
        assertEquals(Uri.fromFile(photo), cropping.getData());
        File cropped = png(new File(device.app().getExternalCacheDir(), "crop.jpg"), 0xff22aa44);
        assertEquals(cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                androidx.core.content.FileProvider.getUriForFile(device.app(), "com.quadevio.aijiaxiaomei.fileprovider", cropped));
        // An empty result intent is enough, because the app reads the cropped image from the
        // output location it chose.
        device.answerHandedOn(cropping, Activity.RESULT_OK, new Intent());

        waitForToast("修改头像成功");
        // The stored avatar path must start with upload/ and hold exactly the cropped file's
        // bytes. AppConfig must hold the backend base plus /img/ plus that path.
        String avatar = backend.store().resident(1002).avatar;
        assertTrue(avatar, avatar.startsWith("upload/"));
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), backend.store().image(avatar));
        assertEquals(backend.base() + "/img/" + avatar, AppConfig.getInstance().getHeadImg_url());
    }

    /** The nickname is changed on its own page and kept by the stand-in. */
    @Test
    public void editTheNickname() {
        MyCenterActivity center = settings(LI, LI_PWD);
        assertTrue(device.runUntil(() -> "芳芳".equals(text(center, R.id.tv_name)), WAIT));
        tap(center, R.id.layout_nick);
        ModifyDetailActivity edit = waitFor(ModifyDetailActivity.class);
        // The edit page opens prefilled with the current nickname.
        assertEquals("芳芳", text(edit, R.id.editText));
        type(edit, R.id.editText, "李姐");
        tap(edit, R.id.header_right);
        waitForToast("修改成功!");
        // A successful save closes the edit page.
        assertTrue(device.runUntil(edit::isFinishing, WAIT));
        assertEquals("李姐", backend.store().resident(1002).nick);
    }

    /** An empty nickname, and one another resident has, are refused with the app's messages. */
    @Test
    public void nicknameEmptyOrTakenIsRefused() {
        MyCenterActivity center = settings(LI, LI_PWD);
        tap(center, R.id.layout_nick);
        ModifyDetailActivity edit = waitFor(ModifyDetailActivity.class);
        // First an empty nickname, then one another resident already holds; each is refused with
        // its own toast.
        type(edit, R.id.editText, "");
        tap(edit, R.id.header_right);
        waitForToast("内容不能为空");
        type(edit, R.id.editText, "老王");
        tap(edit, R.id.header_right);
        waitForToast("该昵称已被使用，请换一个");
        // Identity check: after both refusals the same edit page is still on top, and the stored
        // nickname is unchanged.
        assertTrue(device.top() == edit);
        assertEquals("芳芳", backend.store().resident(1002).nick);
    }

    /** Logging out ends the session and leads to the login page. */
    @Test
    public void logOut() {
        MyCenterActivity center = settings(LI, LI_PWD);
        // The token is kept before logging out, so the store can afterwards be asked whether that
        // session still exists.
        String token = AppConfig.getInstance().getToken();
        tap(center, R.id.tv_logout);
        waitForText("确认退出小区生活");
        assertTrue(device.tapText("确定"));
        waitFor(NewLoginActivity.class);
        // After logout the app's uid is 0, the backend has dropped the session and the settings
        // activity is finishing.
        assertEquals(0, AppConfig.getInstance().getUid());
        assertNull(backend.store().session(token));
        assertTrue(center.isFinishing());
    }

    /** Deleting the account removes it from the stand-in; the mobile can no longer log in. */
    @Test
    public void deleteTheAccount() {
        MyCenterActivity center = settings(LI, LI_PWD);
        tap(center, R.id.tv_unregister);
        waitForText("确认要注销账号？ 注销后数据不可恢复！");
        assertTrue(device.tapText("确定"));
        waitForToast("账号已注销!");
        waitFor(NewLoginActivity.class);
        // Both the lookup by mobile and a fresh login with the old password must now fail.
        assertNull(backend.store().residentByMobile(LI));
        assertNull(backend.store().login(LI, LI_PWD));
        assertEquals(0, AppConfig.getInstance().getUid());
    }

    /** A deletion the stand-in refuses (the session ended meanwhile) keeps the account here and says why. */
    @Test
    public void deleteTheAccountRefusedKeepsTheSession() {
        MyCenterActivity center = settings(LI, LI_PWD);
        // Ending the session on the backend before the tap makes the deletion request answer with
        // the expired-login message. The app must then keep uid 1002, and the backend must keep
        // the account.
        backend.store().endSession(AppConfig.getInstance().getToken());
        tap(center, R.id.tv_unregister);
        waitForText("确认要注销账号？ 注销后数据不可恢复！");
        assertTrue(device.tapText("确定"));
        waitForToast("登录已失效，请重新登录");
        assertEquals(1002, AppConfig.getInstance().getUid());
        assertTrue(backend.store().residentByMobile(LI) != null);
    }

    /** "about" shows the version and the download codes; a code opens full screen. */
    @Test
    public void aboutShowsTheVersionAndTheDownloadCode() {
        MyCenterActivity center = settings(LI, LI_PWD);
        tap(center, R.id.tv_about_us);
        AboutActivity about = waitFor(AboutActivity.class);
        assertTrue(text(about, R.id.tv_about).endsWith("v" + AppController.p_version));
        // The test waits for the QR image's click listener before tapping, since performClick on a
        // view without one does nothing.
        assertTrue(device.runUntil(() -> about.findViewById(R.id.iv_two_code).hasOnClickListeners(), WAIT));
        tap(about, R.id.iv_two_code);
        ImagePagerActivity code = waitFor(ImagePagerActivity.class);
        // The full-screen viewer receives the QR image URL built from the backend base.
        assertEquals(backend.base() + "/img/about/qr-android.png",
                code.getIntent().getStringExtra(ImagePagerActivity.EXTRA_IMAGE_URLS));
    }

    /** Feedback sent from the older settings page reaches the stand-in; a too short one is refused. */
    @Test
    public void sendFeedback() {
        MainActivity main = loggedInOnHome(LI, LI_PWD);
        // SettingActivity is started directly from the home activity rather than through a footer
        // tap.
        main.startActivity(new Intent(main, SettingActivity.class));
        tap(waitFor(SettingActivity.class), R.id.li_feedback);
        FeedbackListActivity feedback = waitFor(FeedbackListActivity.class);
        // The two-character text is refused with the too-short toast. The later read of
        // feedbacks.get(0) relies on this refusal storing nothing.
        type(feedback, R.id.etx_desc, "太短");
        tap(feedback, R.id.button);
        waitForToast("反馈内容太短，请多写几个字");

        type(feedback, R.id.etx_desc, "电梯按钮不灵敏，希望尽快维修");
        tap(feedback, R.id.button);
        waitForToast("谢谢您的意见，我们一定积极改正！");
        // The accepted feedback closes the page, and the store's first feedback carries resident
        // 1002 and the exact text.
        assertTrue(device.runUntil(feedback::isFinishing, WAIT));
        AccountApi.Feedback f = backend.store().feedbacks.get(0);
        assertEquals(1002, f.userId);
        assertEquals("电梯按钮不灵敏，希望尽快维修", f.content);
    }

    // ---------------------------------------------------------------------------------------------------

    /** The intent the app handed on to another app (gallery, crop), by its action. */
    private Intent handedOn(String action) {
        // Polls the intents the device recorded as handed to other apps until one carries the
        // action, failing with the screen description on timeout. It then returns the earliest
        // matching intent, so a repeated action yields its first request.
        assertTrue(action + " handed on:\n" + device.describeScreen(), device.runUntil(() -> {
            for (Intent i : device.handedOn()) {
                if (action.equals(i.getAction())) {
                    return true;
                }
            }
            return false;
        }, WAIT));
        for (Intent i : device.handedOn()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** A small picture of one colour, as a photo app would leave it. */
    private static File png(File f, int color) throws IOException {
        // A 64x64 ARGB bitmap filled with the one given colour.
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        // The parent directory is created first, since a cache directory may not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality argument has no effect; the file's bytes are what
            // changeTheAvatar later compares with the upload.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
