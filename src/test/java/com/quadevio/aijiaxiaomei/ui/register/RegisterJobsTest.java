package com.quadevio.aijiaxiaomei.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.AccountApi;
import backend.Store;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.payment.activity.HouseInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Logging in, registering, resetting the password, binding WeChat, certifying a household. */
public class RegisterJobsTest extends AccountJobTest {

    /** A visitor sent to log in by a protected action logs in with mobile and password. */
    @Test
    public void logInWithMobileAndPassword() {
        MainActivity main = loggedInOnHome(LI, LI_PWD);
        waitForToast("登录成功!");
        AppConfig config = AppConfig.getInstance();
        assertEquals(1002, config.getUid());
        assertEquals(1002, backend.store().session(config.getToken()).userId);
        assertEquals(201, config.getHouseId());
        assertEquals("云栖花园2幢2单元301室", config.getAddress());
        // the push service now delivers the resident's messages to this phone
        assertTrue(device.runUntil(() -> ShadowLog.getLogsForTag("PushServiceFactory").stream()
                .anyMatch(l -> l.msg.equals("account bound: AJ_1002")), WAIT));
        waitForText("云栖花园");
        assertTrue(main == device.top());
    }

    /**
     * The login form refuses a bad mobile, a missing agreement and a wrong password (the server's tip), and
     * says so when the server cannot be reached.
     */
    @Test
    public void loginRefusesBadInput() {
        NewLoginActivity login = visitorToLogin();
        type(login, R.id.ext_reg_mobile, "1380000");
        type(login, R.id.etx_reg_pwd, LI_PWD);
        tap(login, R.id.login_button);
        waitForToast("请输入正确的手机号");

        type(login, R.id.ext_reg_mobile, LI);
        tap(login, R.id.login_button);
        waitForToast("请阅读并同意用户协议和隐私政策");

        tick(login, R.id.cb_privacy_agreement);
        type(login, R.id.etx_reg_pwd, "wrong-pwd");
        tap(login, R.id.login_button);
        waitForToast("手机号或密码错误");

        backend.stop();
        type(login, R.id.etx_reg_pwd, LI_PWD);
        tap(login, R.id.login_button);
        waitForToast("服务器开小差");
        assertEquals(0, AppConfig.getInstance().getUid());
        assertTrue(device.top() == login);
    }

    /** Logging in with the mobile and the code the stand-in sent by SMS ("新用户体验"). */
    @Test
    public void logInWithSmsCode() {
        NewLoginActivity login = visitorToLogin();
        tap(login, R.id.ll_account);
        type(login, R.id.etx_mobile, LI);
        tap(login, R.id.txt_code);
        waitForToast("验证码已发送至138****0002");
        type(login, R.id.etx_code, smsCode(LI, AccountApi.SMS_REGISTER));
        tick(login, R.id.cb_privacy_agreement);
        tap(login, R.id.reg_submit);

        MainActivity main = waitFor(MainActivity.class);
        assertEquals(1002, AppConfig.getInstance().getUid());
        assertEquals(1002, backend.store().session(AppConfig.getInstance().getToken()).userId);
        assertTrue(login.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));     // the code's countdown ticks on
        device.step();
        assertTrue(device.top() == main);
    }

    /** The SMS button counts down and is usable again after two minutes; a wrong code is refused. */
    @Test
    public void smsButtonCountsDownAndWrongCodeIsRefused() {
        NewLoginActivity login = visitorToLogin();
        tap(login, R.id.ll_account);
        type(login, R.id.etx_mobile, LI);
        tap(login, R.id.txt_code);
        waitForToast("验证码已发送至138****0002");
        assertTrue(text(login, R.id.txt_code).startsWith("重新发送（"));
        tap(login, R.id.txt_code);
        waitForToast("请等待两分钟！");
        assertEquals(1, backend.hits("sms/generateCode").size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        device.step();
        assertEquals("重新发送", text(login, R.id.txt_code));
        tap(login, R.id.txt_code);
        assertTrue(device.runUntil(() -> backend.hits("sms/generateCode").size() == 2, WAIT));
        quiet();                                                    // the second code's answer is in

        String code = smsCode(LI, AccountApi.SMS_REGISTER);
        type(login, R.id.etx_code, code.equals("000000") ? "111111" : "000000");
        tick(login, R.id.cb_privacy_agreement);
        tap(login, R.id.reg_submit);
        waitForToast("验证码错误");
        assertEquals(0, AppConfig.getInstance().getUid());
    }

    /**
     * A new resident registers from the login page (mobile, SMS code, password), then gives the household
     * with the wheel pickers (city, zone, the four-level house, relationship); the property's roll has them, so
     * the household is certified at once; then they log in.
     */
    @Test
    public void registerANewAccountWithItsHousehold() {
        NewLoginActivity login = visitorToLogin();
        tap(login, R.id.line_reg);
        RegMobileActivity reg = waitFor(RegMobileActivity.class);
        String mobile = "13900000001";
        type(reg, R.id.etx_mobile, mobile);
        tap(reg, R.id.txt_code);
        waitForToast("验证码已发送至139****0001");
        type(reg, R.id.etx_code, smsCode(mobile, AccountApi.SMS_REGISTER));
        type(reg, R.id.etx_pwd, "zhou2024");
        type(reg, R.id.etx_repeat, "zhou2024");
        tick(reg, R.id.cb_privacy_agreement);
        tap(reg, R.id.reg_submit);

        RegMsgSecondActivityNew form = waitFor(RegMsgSecondActivityNew.class);
        type(form, R.id.etx_reg_name, "周婷");
        tap(form, R.id.ll_city);
        pick(0);                        // 杭州; the zones come up next
        pick(1);                        // 钱江花苑; its houses come up next
        pick(0, 0, 0, 0);               // 东苑 1幢 1单元 101室
        assertEquals("东苑1幢1单元101室", text(form, R.id.tv_certify_house));
        tap(form, R.id.ll_relationship);
        pick(0);                        // 产权人
        tap(form, R.id.btn_next);

        RegSuccessActivity done = waitFor(RegSuccessActivity.class);
        waitForText("已通过小区住户认证");
        Store.Resident r = backend.store().residentByMobile(mobile);
        assertEquals(2101, r.houseId);
        assertEquals(2, r.status);
        assertEquals("产权人", r.relationship);
        tap(done, R.id.btn_login);
        assertTrue(device.runUntil(() -> AppConfig.getInstance().getUid() == r.id, WAIT));
    }

    /** The mobile form refuses a taken or unknown mobile, a short password and two different passwords. */
    @Test
    public void mobileFormRefusesBadInput() {
        NewLoginActivity login = visitorToLogin();
        tap(login, R.id.line_reg);
        RegMobileActivity reg = waitFor(RegMobileActivity.class);
        type(reg, R.id.etx_mobile, LI);
        tap(reg, R.id.txt_code);
        waitForToast("该手机号已经存在!请更换.");
        assertTrue(backend.hits("sms/generateCode").isEmpty());

        type(reg, R.id.etx_mobile, "13900000002");
        tap(reg, R.id.txt_code);
        waitForToast("验证码已发送至139****0002");
        type(reg, R.id.etx_code, smsCode("13900000002", AccountApi.SMS_REGISTER));
        type(reg, R.id.etx_pwd, "12345");
        type(reg, R.id.etx_repeat, "12345");
        tap(reg, R.id.reg_submit);
        waitForToast("密码不能小于6位~");
        type(reg, R.id.etx_pwd, "123456");
        type(reg, R.id.etx_repeat, "123457");
        tap(reg, R.id.reg_submit);
        waitForToast("两次密码输入不一致~~");
        assertEquals(View.VISIBLE, reg.findViewById(R.id.tv_tip).getVisibility());

        reg.startActivity(new Intent(reg, RegMobileActivity.class));   // "忘记密码？"
        RegMobileActivity reset = device.runUntilShown(RegMobileActivity.class, WAIT);
        type(reset, R.id.etx_mobile, "13900000003");
        tap(reset, R.id.txt_code);
        waitForToast("该手机号没有注册!!");
    }

    /** A forgotten password is reset with an SMS code, then the resident logs in with the new one. */
    @Test
    public void resetAForgottenPasswordThenLogIn() {
        NewLoginActivity login = visitorToLogin();
        tap(login, R.id.txt_login_forgetpwd);
        RegMobileActivity reg = waitFor(RegMobileActivity.class);
        type(reg, R.id.etx_mobile, LI);
        tap(reg, R.id.txt_code);
        waitForToast("验证码已发送至138****0002");
        type(reg, R.id.etx_code, smsCode(LI, AccountApi.SMS_RESET));
        type(reg, R.id.etx_pwd, "li-2024-new");
        type(reg, R.id.etx_repeat, "li-2024-new");
        tick(reg, R.id.cb_privacy_agreement);
        tap(reg, R.id.reg_submit);

        RegSuccessActivity done = waitFor(RegSuccessActivity.class);
        waitForText("密码重置成功");
        assertEquals("li-2024-new", backend.store().residentByMobile(LI).password);
        tap(done, R.id.btn_login);
        assertTrue(device.runUntil(() -> AppConfig.getInstance().getUid() == 1002, WAIT));
        assertEquals(null, backend.store().login(LI, LI_PWD));
    }

    /**
     * Back from WeChat (the social login hands over its unionId), the resident binds the account's mobile;
     * the password goes as typed, signs a web address reserves and all.
     */
    @Test
    public void weChatLoginBindsTheMobile() {
        backend.store().residentByMobile(LI).password = "li+2024&x";
        RegMobileActivity reg = weChatBindingWithTheCodeSent();
        type(reg, R.id.etx_code, smsCode(LI, AccountApi.SMS_RESET));
        type(reg, R.id.etx_pwd, "li+2024&x");
        type(reg, R.id.etx_repeat, "li+2024&x");
        tap(reg, R.id.reg_submit);

        assertTrue(device.runUntil(() -> AppConfig.getInstance().getUid() == 1002, WAIT));
        assertEquals(Integer.valueOf(1002), backend.store().wechat.get("wx-7731"));
        waitFor(MainActivity.class);
    }

    /** A mistyped SMS code binds nothing. */
    @Test
    public void weChatBindingRefusesAWrongCode() {
        RegMobileActivity reg = weChatBindingWithTheCodeSent();
        String code = smsCode(LI, AccountApi.SMS_RESET);
        type(reg, R.id.etx_code, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.etx_pwd, LI_PWD);
        type(reg, R.id.etx_repeat, LI_PWD);
        tap(reg, R.id.reg_submit);

        waitForToast("验证码错误");
        assertEquals(null, backend.store().wechat.get("wx-7731"));
        assertEquals(0, AppConfig.getInstance().getUid());
    }

    /** Back from WeChat with its unionId, the binding form with 李芳's mobile, its SMS code sent. */
    private RegMobileActivity weChatBindingWithTheCodeSent() {
        agreementAccepted();
        device.launch();
        MainActivity main = waitFor(MainActivity.class);
        main.startActivity(new Intent(main, RegMobileActivity.class).putExtra("type", 3).putExtra("unionId", "wx-7731"));
        RegMobileActivity reg = waitFor(RegMobileActivity.class);
        type(reg, R.id.etx_mobile, LI);
        tap(reg, R.id.txt_code);
        waitForToast("验证码已发送至138****0002");
        return reg;
    }

    /**
     * A resident whose certification was refused certifies from the "去认证" prompt of a protected action:
     * the four-level picker hands back the chosen 苑/幢/单元/室, the roll has them in that house, certified.
     */
    @Test
    public void certifyTheHouseholdWithTheFourLevelPicker() {
        MainActivity main = loggedInOnHome(SUN, SUN_PWD);
        tap(main, R.id.rl_release);
        waitForText("认证通过后才能使用哦~");
        assertTrue(device.tapText("去认证"));

        RegMsgSecondActivityNew form = waitFor(RegMsgSecondActivityNew.class);
        assertEquals("孙伟", text(form, R.id.etx_reg_name));
        assertEquals("钱江花苑", text(form, R.id.tv_certify_zone));
        tap(form, R.id.ll_house);
        pick(1, 0, 1, 0);
        assertEquals("西苑1幢2单元301室", text(form, R.id.tv_certify_house));
        tap(form, R.id.ll_relationship);
        pick(2);
        assertEquals("租户", text(form, R.id.tv_certify_relationship));
        tap(form, R.id.btn_next);

        waitFor(RegSuccessActivity.class);
        waitForText("已通过小区住户认证");
        Store.Resident r = backend.store().residentByMobile(SUN);
        assertEquals(2302, r.houseId);
        assertEquals(2, r.status);
        assertEquals("租户", r.relationship);
    }

    /** The certification form asks for what is missing, in order, and for a zone before the houses. */
    @Test
    public void certificationFormAsksForWhatIsMissing() {
        NewLoginActivity login = visitorToLogin();
        login.startActivity(new Intent(login, RegMsgSecondActivityNew.class)
                .putExtra("mobile", "13900000005").putExtra("pwd", "abc123").putExtra("isFirst", 1));
        RegMsgSecondActivityNew form = waitFor(RegMsgSecondActivityNew.class);
        tap(form, R.id.btn_next);
        waitForToast("请输入真实姓名~");
        type(form, R.id.etx_reg_name, "吴磊");
        tap(form, R.id.btn_next);
        waitForToast("请选择城市~");
        tap(form, R.id.ll_zone);
        waitForToast("请先选择城市~");
        tap(form, R.id.ll_relationship);
        waitForToast("请先选择房号~");
        tap(form, R.id.ll_city);
        pick(0);
        pick(0);                        // 云栖花园: three levels, no 苑
        pick(0, 0, 1);                  // 1幢 1单元 102室
        assertEquals("1幢1单元102室", text(form, R.id.tv_certify_house));
        tap(form, R.id.btn_next);
        waitForToast("请选择与业主关系~");
        assertEquals(null, backend.store().residentByMobile("13900000005"));
    }

    /** The refused resident sees the reason in the house information and submits the certification again. */
    @Test
    public void seeTheRefusalReasonAndResubmit() {
        MainActivity main = loggedInOnHome(SUN, SUN_PWD);
        tap(main, R.id.line_home);
        waitFor(MyCenterActivity.class);
        waitForText("认证通过后才能使用哦~");
        assertTrue(device.tapText("以后再说"));
        tap(device.top(), R.id.layout_house_info);

        HouseInfoActivity info = waitFor(HouseInfoActivity.class);
        waitForText("房产登记中东苑1幢1单元102室的住户不是孙伟，请核对房号");
        assertEquals("认证不通过", text(info, R.id.tv_c_status));
        assertEquals("东苑1幢1单元102室", text(info, R.id.tv_house));
        tap(info, R.id.button);

        RegMsgSecondActivityNew form = waitFor(RegMsgSecondActivityNew.class);
        assertEquals("提交认证", text(form, R.id.btn_next));
        tap(form, R.id.btn_next);
        waitForToast("提交成功，请耐心等待");
        assertTrue(device.runUntil(form::isFinishing, WAIT));
        Store.Resident r = backend.store().residentByMobile(SUN);
        assertEquals(1, r.status);
        assertEquals(null, r.reason);
        assertEquals(1, AppConfig.getInstance().getStatus());
    }
}
