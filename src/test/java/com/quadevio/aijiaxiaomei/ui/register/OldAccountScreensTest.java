/*
 * Starts the older account activities with explicit intents from a running app and drives each one
 * through a single successful job with the AccountJobTest helpers. Afterwards each test checks
 * both the screen and the backend's store. A test starts either as a visitor on the home page or
 * logged in as a seeded resident. The certification, profile and home screens act for the resident
 * held in AppConfig. Spinners are driven with a touch followed by a non-animated setSelection, so
 * their listeners run as they do on a device.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;

import backend.AccountApi;
import backend.Backend;
import backend.Store;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.main.ClauseActivity;
import com.quadevio.aijiaxiaomei.ui.main.HomeActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;

import org.junit.Test;

import java.util.List;

/**
 * The older login, certification and profile screens. Nothing in the program opens them any more;
 * started by their intents they still do their job against the stand-in.
 */
public class OldAccountScreensTest extends AccountJobTest {

    /**
     * The same start as visitorToLogin without the tap, which leaves the visitor on MainActivity.
     */
    private MainActivity visitorOnHome() {
        agreementAccepted();
        device.launch();
        return waitFor(MainActivity.class);
    }

    /** The person touches a spinner. */
    private void touch(Spinner sp) {
        // Only an ACTION_DOWN at (5, 5) is dispatched, which reaches a touch listener on the
        // spinner; the zone spinner loads its entries on such a touch.
        long t = SystemClock.uptimeMillis();
        sp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        device.step();
    }

    /**
     * The person touches a spinner and chooses the entry at the position (as the framework does it: the listener
     * hears of it once, from the layout; Robolectric's one-argument setSelection would also call it at once).
     */
    private void choose(Spinner sp, int position) {
        touch(sp);
        // The step afterwards runs the layout pass in which the selection listener is called.
        sp.setSelection(position, false);
        device.step();
    }

    /** LoginActivity: the older password login. */
    @Test
    public void oldLoginScreenLogsIn() {
        MainActivity main = visitorOnHome();
        main.startActivity(new Intent(main, LoginActivity.class));
        LoginActivity login = waitFor(LoginActivity.class);
        type(login, R.id.ext_reg_mobile, ZHAO);
        type(login, R.id.etx_reg_pwd, ZHAO_PWD);
        tap(login, R.id.login_button);
        // Waits until AppConfig holds ZHAO's id, 1003, then until the login screen finishes
        // itself.
        assertTrue(device.runUntil(() -> AppConfig.getInstance().getUid() == 1003, WAIT));
        assertTrue(device.runUntil(login::isFinishing, WAIT));
    }

    /** ExperienceActivity (from the older login): a new mobile and its SMS code get an account. */
    @Test
    public void oldSmsScreenGivesANewMobileAnAccount() {
        MainActivity main = visitorOnHome();
        main.startActivity(new Intent(main, LoginActivity.class));
        tap(waitFor(LoginActivity.class), R.id.tv_experience_login);
        ExperienceActivity sms = waitFor(ExperienceActivity.class);
        // A mobile with no resident in the seed; the toast hides its middle four digits as
        // 139****0007.
        String mobile = "13900000007";
        type(sms, R.id.etx_mobile, mobile);
        tap(sms, R.id.txt_code);
        waitForToast("验证码已发送至139****0007");
        type(sms, R.id.etx_code, smsCode(mobile, AccountApi.SMS_REGISTER));
        type(sms, R.id.etx_zone_name, "钱江花苑");
        tap(sms, R.id.reg_submit);

        // The store is read again on each check; the wait passes once a resident exists for the
        // mobile and AppConfig holds that resident's id.
        assertTrue(device.runUntil(() -> backend.store().residentByMobile(mobile) != null
                && AppConfig.getInstance().getUid() == backend.store().residentByMobile(mobile).id, WAIT));
        assertTrue(device.runUntil(sms::isFinishing, WAIT));
        // The password saved under the "password" key must equal the one the store keeps for the
        // new resident.
        assertEquals(backend.store().residentByMobile(mobile).password, AppConfig.getInstance().getKeyValue("password"));
    }

    /**
     * RegMsgSecondActivity (with ClauseActivity): the older certification form; the refused resident chooses
     * city, zone (spinners), house (wheels) and relationship and submits the certification again.
     */
    @Test
    public void oldCertificationScreenSubmitsTheHouseholdAgain() {
        // After loggedInOnHome the top activity is the home page; the form is given the resident's
        // mobile and password as extras.
        loggedInOnHome(SUN, SUN_PWD).startActivity(new Intent(device.top(), RegMsgSecondActivity.class)
                .putExtra("mobile", SUN).putExtra("pwd", SUN_PWD));
        RegMsgSecondActivity form = waitFor(RegMsgSecondActivity.class);
        // Opening the clause page and pressing back checks that the form is still there when it
        // comes back.
        tap(form, R.id.txt_service);
        waitFor(ClauseActivity.class);
        waitForText("隐私政策");
        device.pressBack();
        waitFor(RegMsgSecondActivity.class);

        assertEquals("孙伟", text(form, R.id.etx_reg_name));
        Spinner city = form.findViewById(R.id.sp_city);
        // The city spinner fills itself with two entries and selects the second, with no touch
        // needed.
        assertTrue(device.runUntil(() -> city.getCount() == 2 && city.getSelectedItemPosition() == 1, WAIT));
        Spinner zone = form.findViewById(R.id.sp_zone);
        touch(zone);                                        // a touch loads the zones of the city
        assertTrue(device.runUntil(() -> zone.getCount() == 3, WAIT));
        choose(zone, 2);                                    // 钱江花苑; the houses come up
        pick(1, 0, 1, 0);                                   // 西苑 1幢 2单元 301室
        assertEquals("西苑1幢2单元301室", text(form, R.id.tv_house));
        choose(form.findViewById(R.id.sp_yezhu), 3);        // 租户
        tap(form, R.id.btn_next);

        assertTrue(device.runUntil(form::isFinishing, WAIT));
        // The resubmitted certification leaves resident 1004 with house 2302, status 1 and the
        // chosen relationship; AppConfig keeps the house text as the address.
        Store.Resident r = backend.store().resident(1004);
        assertEquals(2302, r.houseId);
        assertEquals(1, r.status);
        assertEquals("租户", r.relationship);
        assertEquals("西苑1幢2单元301室", AppConfig.getInstance().getAddress());
    }

    /** ModifyInfoActivity: the older profile; the name is changed, the house chosen, certification submitted. */
    @Test
    public void oldProfileScreenEditsAndSubmitsTheCertification() {
        loggedInOnHome(SUN, SUN_PWD).startActivity(new Intent(device.top(), ModifyInfoActivity.class)
                .putExtra("uid", 1004).putExtra("status", 0));
        ModifyInfoActivity profile = waitFor(ModifyInfoActivity.class);
        assertTrue(device.runUntil(() -> "孙伟".equals(text(profile, R.id.ext_name)), WAIT));
        tap(profile, R.id.li_name);
        ModifyDetailActivity edit = waitFor(ModifyDetailActivity.class);
        type(edit, R.id.editText, "孙大伟");
        tap(edit, R.id.header_right);
        waitFor(ModifyInfoActivity.class);
        assertTrue(device.runUntil(() -> "孙大伟".equals(text(profile, R.id.ext_name)), WAIT));
        assertEquals("孙大伟", backend.store().resident(1004).name);

        Spinner zone = profile.findViewById(R.id.sp_zone);
        assertTrue(device.runUntil(() -> zone.getCount() == 3, WAIT));
        // The zone may already be selected from the resident's stored house, so it is chosen only
        // when it is not at position 2.
        if (zone.getSelectedItemPosition() != 2) {
            choose(zone, 2);                                // 钱江花苑; the houses come up
        }
        pick(1, 0, 1, 0);                                   // 西苑 1幢 2单元 301室
        waitForToast("房号选择成功");
        assertEquals(2302, backend.store().resident(1004).houseId);
        // the house just chosen is the address sent, not the one stored before
        List<Backend.Hit> sent = backend.hits("modfiy_user_block");
        assertEquals("钱江花苑西苑1幢2单元301室", sent.get(sent.size() - 1).params.get("address"));
        // Submitting after the house is chosen moves the resident to status 1.
        tap(profile, R.id.button);
        waitForToast("提交成功，请耐心等待");
        assertEquals(1, backend.store().resident(1004).status);
    }

    /** HomeActivity: the older "my home" page logs in again and shows the resident and the certification state. */
    @Test
    public void oldHomePageShowsTheResident() {
        loggedInOnHome(ZHAO, ZHAO_PWD).startActivity(new Intent(device.top(), HomeActivity.class));
        HomeActivity home = waitFor(HomeActivity.class);
        // Waits for the certification state text first; the name and address are read only after
        // it shows.
        assertTrue(device.runUntil(() -> "认证中".equals(text(home, R.id.tv_user_type)), WAIT));
        assertEquals("赵强", text(home, R.id.txt_name));
        assertEquals("云栖花园1幢1单元102室", text(home, R.id.txt_address));
    }
}
