/*
 * Runs a trial ("experience") login screen. A phone number is checked, an SMS code is requested
 * and a two-minute resend lockout starts. On submit, one GET verifies the code, and only when the
 * server answers data 1 does a second GET start the trial session. The first element of that
 * response's array is unpacked into AppConfig (user, house, zone, tabs, module, password), and
 * RxBus events tell other screens to refresh. The get-code and submit listeners share canGetCode
 * and has_request_code, so submit is refused until request_code has run at least once.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.BaseFragment;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.ALiYunPushUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.view.NoticeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceLoginFragment extends BaseFragment {

    /**
     * Assigned by ExperienceLoginFragment_ViewBinding and set back to null by its unbind, so these
     * views are only usable while the fragment is bound.
     */
    @BindView(R.id.etx_mobile)
    EditText mobile;
    @BindView(R.id.etx_code)
    EditText code;
    @BindView(R.id.txt_code)
    TextView get_code;
    @BindView(R.id.etx_zone_name)
    EditText zoneName;
    @BindView(R.id.reg_submit)
    Button submit;
    @BindView(R.id.cb_privacy_agreement)
    CheckBox cbPrivacyAgreement;
    @BindView(R.id.tv_user_agreement)
    TextView tvUserAgreement;
    @BindView(R.id.tv_privacy_policy)
    TextView tvPrivacyPolicy;
    /**
     * 是否能够获取验证码
     */
    private boolean canGetCode = true;
    /**
     * Set from the edit text by the get-code listener before validation; request_code builds its
     * URL from this field, not from the live edit text.
     */
    private String mobile_string = "";

    /**
     * 手机号是否存在
     */
    private int mobile_exists = 1;

    private String reset_init = "reset_init";

    private boolean canSub = false;
    /**
     * 是否已获取验证码
     */
    private int has_request_code = 0;
    private String url = "reset_pwd";

    /**
     * Plain factory with no arguments bundle; the fragment carries no per-instance input.
     */
    public static ExperienceLoginFragment newInstance() {
        return new ExperienceLoginFragment();
    }


    /**
     * Only wires click listeners; no network request is made until one of the buttons is tapped.
     */
    @Override
    public void initView() {
        // Opens the user agreement page in MainWebViewActivity, with the URL built from a relative
        // path by StringUtils.urlH5.
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户协议
                MainWebViewActivity.navTo(getActivity(),
                        StringUtils.urlH5("html/html?h5Id=1787"), "用户协议", 0, false, false, "");
            }
        });
        // Same pattern as the agreement link, pointing at the privacy policy page.
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐私政策
                MainWebViewActivity.navTo(getActivity(),
                        StringUtils.urlH5("html/html?h5Id=1786"), "隐私政策", 0, false, false, "");
            }
        });
        // Checks run in a fixed order: lockout, empty number, number format, network. The first
        // failure shows a toast and stops.
        get_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canGetCode) {
                    // Stored in the shared field first, because request_code reads mobile_string
                    // rather than taking a parameter.
                    mobile_string = mobile.getText().toString();
                    if (StringUtils.isEmpty(mobile_string)) {
                        com.quadevio.aijiaxiaomei.util.T.showShort(getString(R.string.txt_input_phone));
                        return;
                    }
                    if (!StringUtils.isMobile(mobile_string)) {
                        com.quadevio.aijiaxiaomei.util.T.showShort(getString(R.string.mobile_correct));
                        return;
                    }
                    // request_code checks the network a second time, so a connection lost between
                    // the two checks still gets a toast.
                    if (AppController.getInstance().isNetworkConnected()) {
                        request_code();
                    } else {
                        // A click callback already runs on the UI thread, so this Runnable runs
                        // the toast straight away.
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                com.quadevio.aijiaxiaomei.util.T.showShort("网络不给力");
                            }
                        });
                    }
                } else {
                    // Reached while the countdown from request_code is still running and
                    // canGetCode is false.
                    com.quadevio.aijiaxiaomei.util.T.showShort("请等待两分钟！");
                }
            }

        });
        // Validates in order: empty number, format, code requested, empty code, agreement
        // checkbox, network. Only then does it chain the verification request and the trial-login
        // request.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This local shadows the field of the same name. Verification and trial login use
                // the current text, which can differ from the number captured when the code was
                // requested.
                final String mobile_string = mobile.getText().toString();
                final String smsCode = code.getText().toString();
                final String zone_name = zoneName.getText().toString();
                if (StringUtils.isEmpty(mobile_string)) {
                    com.quadevio.aijiaxiaomei.util.T.showShort("手机号不能为空!");
                    mobile.requestFocus();
                    return;
                }
                if (!StringUtils.isMobile(mobile_string)) {
                    com.quadevio.aijiaxiaomei.util.T.showShort("请输入正确的手机号");
                    mobile.requestFocus();
                    return;
                }

                // Only proves that request_code ran at least once in this fragment, not that an
                // SMS arrived or that it went to this number.
                if (has_request_code == 0) {
                    com.quadevio.aijiaxiaomei.util.T.showShort("没有获取验证码");
                    code.requestFocus();
                    return;
                }

                if (StringUtils.isEmpty(smsCode)) {
                    com.quadevio.aijiaxiaomei.util.T.showShort("验证码不能为空!");
                    code.requestFocus();
                    return;
                }

                if (!cbPrivacyAgreement.isChecked()) {
                    com.quadevio.aijiaxiaomei.util.T.showShort("请阅读并同意用户协议和隐私政策");
                    return;
                }

                if (AppController.getInstance().isNetworkConnected()) {

                    // Uses the same templateCode as request_code, so verification targets the code
                    // that was generated there.
                    String checkSmsCodeUrl = "sms/verifyCode?mobile=" + mobile_string
                            + "&code=" + smsCode
                            + "&templateCode=SMS_225995857";
                    VolleyManager.RequestGet(StringUtils.urlMigrate(checkSmsCodeUrl),
                            "check_sms", new VolleyInterface(getActivity()) {
                                // A failed verification request runs no code here, so the user
                                // sees no message from this callback.
                                @Override
                                public void onMyError(VolleyError error) {
                                }

                                @Override
                                public void onMySuccess(String result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String code = jsonObject.optString("code");
                                        // When the response code is not OK, nothing is shown and
                                        // the flow stops silently.
                                        if (StringUtils.isResponseOK(code)) {
                                            int data = jsonObject.optInt("data");
                                            // Only the value 1 counts as verified. A missing data
                                            // field gives optInt's default 0, which falls to the
                                            // wrong-code toast below.
                                            if (data == 1) {
                                                // Builds the trial-login query, for example
                                                // "external/startExperience?account=<mobile>&device=android&installationId=…&pCode=…&pType=…&pVersion=…",
                                                // with hisZone added only when a zone name was
                                                // typed.
                                                StringBuilder buffer = new StringBuilder();
                                                buffer.append("external/startExperience?");
                                                buffer.append("account=" + mobile_string);
                                                buffer.append("&device=android");
                                                buffer.append("&installationId="
                                                        + AppConfig.getInstance().getInstallationId());
                                                buffer.append("&pCode=" + AppController.p_code);
                                                buffer.append("&pType=" + AppController.p_type);
                                                buffer.append("&pVersion=" + AppController.p_version);
                                                if (!StringUtils.isEmpty(zone_name)) {
                                                    buffer.append("&hisZone=" + zone_name);
                                                }
                                                String experienceUrl = buffer.toString();
                                                // Network is checked again because the verification
                                                // round trip has happened since the first check.
                                                if (AppController.getInstance().isNetworkConnected()) {
                                                    VolleyManager.RequestGet(StringUtils.urlMigrate(experienceUrl), "str_experience_login", new VolleyInterface(getActivity()) {
                                                        @Override
                                                        public void onMySuccess(String result) {
                                                            boolean hasFeed = false;
                                                            String module;
                                                            try {
                                                                // The response is a JSON array and only element 0 is
                                                                // read. An empty array makes optJSONObject return
                                                                // null, and the next optInt throws, which sends
                                                                // control to the catch block below.
                                                                JSONObject jsonObject = new JSONArray(result).optJSONObject(0);
                                                                int uid = jsonObject.optInt("id");

                                                                String user = jsonObject.optString("name"); // 用户名
                                                                String head = jsonObject.optString("avtar"); // 用户头像
                                                                // The head URL is saved only when non-empty, so an
                                                                // empty value keeps whatever was stored before.
                                                                if(!StringUtils.isEmpty(head)){
                                                                    AppConfig.getInstance().saveHeadUrl(head);
                                                                }
                                                                int sex = jsonObject.optInt("sex"); // 性别

                                                                int houseId = jsonObject.optInt("house_id");
                                                                int zoneId = jsonObject.optInt("zone_id");
                                                                // This local shadows the bound EditText field
                                                                // zoneName for the rest of the callback.
                                                                String zoneName = jsonObject.optString("z_name"); // 小区名称

                                                                int type = jsonObject.optInt("type");
                                                                int nick_opt = jsonObject
                                                                        .optInt("nick_opt");
                                                                int caStatus = jsonObject
                                                                        .optInt("ca_status");

                                                                String hoster = jsonObject
                                                                        .optString("hoster");
                                                                String relationship = jsonObject
                                                                        .optString("relationship");

                                                                // 地址
                                                                JSONObject houseInfoJsonObject = jsonObject
                                                                        .optJSONObject("house_info");
                                                                // The display address combines the zone name with
                                                                // the house address from HouseInfoVo via
                                                                // ITianLuoUtil.getAddress. It is later passed into
                                                                // saveUserInfo.
                                                                String address = ITianLuoUtil
                                                                        .getAddress(
                                                                                zoneName,
                                                                                new HouseInfoVo(
                                                                                        houseInfoJsonObject)
                                                                                        .getAddress());

                                                                // Saved before the uid check, so the zone name is
                                                                // stored even when the response carries no positive
                                                                // id.
                                                                AppConfig.getInstance().setZoneName(zoneName);


                                                                // House details are saved only when house_info is
                                                                // present; otherwise the stored house info is left
                                                                // untouched.
                                                                if (houseInfoJsonObject != null) {
                                                                    int houseNum = houseInfoJsonObject
                                                                            .optInt("house_num");
                                                                    String blockName = houseInfoJsonObject
                                                                            .optString("block_name");
                                                                    int blockId = houseInfoJsonObject
                                                                            .optInt("block_id");
                                                                    int doorNum = houseInfoJsonObject
                                                                            .optInt("door_num");
                                                                    int buildNum = houseInfoJsonObject
                                                                            .optInt("build_num");
                                                                    AppConfig.getInstance()
                                                                            .saveHouseInfo(houseId,
                                                                                    houseNum,
                                                                                    blockName,
                                                                                    blockId,
                                                                                    doorNum,
                                                                                    buildNum);
                                                                }

                                                                hasFeed = jsonObject.optInt("has_feed") == 1;
                                                                AppConfig.getInstance().setCircle(hasFeed);

                                                                module = jsonObject.optString("module");

                                                                AppConfig.getInstance().setModule(module);

                                                                String tag = jsonObject.optString("tag");


                                                                // 保存底部标签
                                                                ITianLuoUtil.saveTabAndTag(getActivity(),
                                                                        "", jsonObject);

                                                                // 通知刷新圈子横幅和底部标签
                                                                RxBus.getDefault()
                                                                        .postEvent("rx_bus_refresh_circle_banner_and_tab");

                                                                // A missing or zero id skips saving the user, the
                                                                // success toast and the login event, but
                                                                // setExperience(true) below still runs.
                                                                if (uid > 0) {
                                                                    // Compared against the stored uid before
                                                                    // saveUserInfo overwrites it. Moving this after the
                                                                    // save would stop the change-user event from ever
                                                                    // firing.
                                                                    if (AppConfig.getInstance().getUid() != uid) {
                                                                        // 用户切换登录
                                                                        RxBus.getDefault()
                                                                                .postEvent("rx_bus_change_user_event");
                                                                    }

                                                                    com.quadevio.aijiaxiaomei.util.T.showShort("登录成功!");
                                                                    String nick = jsonObject
                                                                            .optString("nick"); // 昵称
                                                                    String des = jsonObject
                                                                            .optString("job"); // 职业
                                                                    String signature = jsonObject
                                                                            .optString("signature"); // 个人介绍
                                                                    int identity = jsonObject
                                                                            .optInt("identity"); // 身份
                                                                    String online = jsonObject
                                                                            .optString("online");
                                                                    String offline = jsonObject
                                                                            .optString("offline");

                                                                    String utoken = jsonObject
                                                                            .optString("token");


                                                                    String city = jsonObject.optString("city");
                                                                    // Arguments are positional and must stay in the
                                                                    // order saveUserInfo declares. mobile_string here is
                                                                    // the submit listener's local, not the field.
                                                                    AppConfig.getInstance()
                                                                            .saveUserInfo(uid,
                                                                                    user, nick,
                                                                                    des,
                                                                                    signature,
                                                                                    identity,
                                                                                    sex, address,
                                                                                    mobile_string,
                                                                                    houseId,
                                                                                    zoneId,
                                                                                    zoneName,
                                                                                    caStatus,
                                                                                    type,
                                                                                    nick_opt,
                                                                                    online,
                                                                                    offline,
                                                                                    hoster,
                                                                                    relationship,
                                                                                    utoken,
                                                                                    city,
                                                                                    tag);
                                                                    String passwd = jsonObject.optString("passwd");
                                                                    AppConfig.getInstance().setPassword(passwd);

                                                                    // Forces the circle flag on for a logged-in user,
                                                                    // whatever has_feed said earlier.
                                                                    AppConfig.getInstance().setCircle(true);
                                                                    // Posted after every AppConfig write, so subscribers
                                                                    // reading AppConfig get the new user's values.
                                                                    RxBus.getDefault().postEvent(
                                                                            "rx_bus_login_success");
                                                                }
                                                                // Runs whenever the try block finishes without an
                                                                // exception, including when uid was not positive.
                                                                AppConfig.getInstance().setExperience(true);
                                                            } catch (Exception e) {
                                                                // Any exception in the try block lands here, from
                                                                // unparseable JSON to the null element of an empty
                                                                // array. The response is parsed again only to pull
                                                                // out a "tip" message.
                                                                JSONArray jsonObject = null;
                                                                try {
                                                                    jsonObject = new JSONArray(result);
                                                                } catch (JSONException e1) {
                                                                    e1.printStackTrace();
                                                                }
                                                                // When there is no array, no element or no tip
                                                                // field, the tip falls back to an empty string.
                                                                JSONObject tipObject = jsonObject == null ? null : jsonObject.optJSONObject(0);
                                                                String tip = tipObject == null ? "" : tipObject.optString("tip");
                                                                // Inside NewLoginActivity the tip is shown in a
                                                                // dialog. From any other host the tip is shown as a
                                                                // toast and NewLoginActivity is opened with the
                                                                // number.
                                                                if (getActivity().getClass() == NewLoginActivity.class) {
                                                                    new NoticeView(getActivity(), "登录失败", tip).show();
                                                                } else {
                                                                    com.quadevio.aijiaxiaomei.util.T.showShort(tip);
                                                                    Intent intent = new Intent(getActivity(),NewLoginActivity.class);
                                                                    intent.putExtra("mobile",mobile_string);
                                                                    // REORDER_TO_FRONT brings an existing
                                                                    // NewLoginActivity instance forward instead of
                                                                    // stacking a new one.
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                                    getActivity().startActivity(intent);
                                                                }
                                                            }
                                                            // Runs after both the success and the failure path
                                                            // and reads the stored uid. A failed attempt can
                                                            // therefore still bind the push account of a
                                                            // previously saved user.
                                                            int uid = AppConfig.getInstance().getUid();
                                                            if (uid > 0) {
                                                                // 绑定阿里云推送账号
                                                                ALiYunPushUtils.bindAccount(uid);
                                                            }
                                                        }

                                                        // Transport errors on the trial-login request show a
                                                        // generic server toast and log the Volley message.
                                                        @Override
                                                        public void onMyError(VolleyError error) {
                                                            com.quadevio.aijiaxiaomei.util.T.showShort("服务器开小差");
                                                            L.d(error.getMessage());
                                                        }
                                                    });
                                                } else {
                                                    // Covers the connection dropping between the
                                                    // verification reply and the trial-login request.
                                                    getActivity().runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            com.quadevio.aijiaxiaomei.util.T.showShort("网络不给力");
                                                        }
                                                    });
                                                }


                                            } else {
                                                // Any data value other than 1, including 0 when the
                                                // field is missing, is treated as a wrong code.
                                                com.quadevio.aijiaxiaomei.util.T.showShort("验证码错误");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Parse errors in the verification response are only
                                        // printed, and the user gets no feedback.
                                        e.printStackTrace();
                                    }


                                }
                            });
                } else {
                    // Shown when the network check fails before verification is attempted.
                    com.quadevio.aijiaxiaomei.util.T.showShort("请检查网络");

                }
            }
        });
    }

    /**
     * The view this fragment is bound against must contain every id that
     * ExperienceLoginFragment_ViewBinding looks up, or findRequiredViewAsType throws.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_login_experience;
    }

    /**
     * Fires the generate-code request and starts the lockout right away, without waiting for the
     * server reply. The flags and countdown are set even if that request later fails.
     */
    private void request_code() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = "sms/generateCode?mobile=" + mobile_string
                    + "&templateCode=SMS_225995857";

            // The "sms" tag is passed to VolleyManager alongside the URL built from the stored
            // mobile_string.
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "sms",
                    new VolleyInterface(getActivity()) {
                        // Errors from the generate request run no code, so no message is shown and
                        // the countdown still runs.
                        @Override
                        public void onMyError(VolleyError error) {
                        }

                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.optString("code");
                                // On an OK code, the data field is taken as a message text and
                                // shown as a toast.
                                if (StringUtils.isResponseOK(code)) {
                                    String message = jsonObject.optString("data");
                                    com.quadevio.aijiaxiaomei.util.T.showShort(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Unlocks the submit listener's has_request_code check and blocks further get-code
            // taps until onFinish.
            has_request_code = 1;
            canGetCode = false;
            // Counts 120000 ms in 1000 ms steps. With mil = 119000 the label reads "重新发送（119）",
            // since integer division drops any remainder.
            new CountDownTimer(2 * 60 * 1000, 1000) {
                @Override
                public void onTick(long mil) {
                    get_code.setText("重新发送（" + mil / 1000 + "）");
                }

                @Override
                public void onFinish() {
                    // Re-enables get-code only after the full two minutes, matching the wait
                    // message in the get-code listener.
                    canGetCode = true;
                    get_code.setText("重新发送");
                    get_code.setEnabled(true);
                }
            }.start();
        } else {
            // Reached when the network dropped between the listener's check and this one.
            com.quadevio.aijiaxiaomei.util.T.showShort("请检查网络");
        }
    }
}
