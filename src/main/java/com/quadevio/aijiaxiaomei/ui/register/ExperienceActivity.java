/*
 * Lets a new user start an experience session with a phone number, an SMS code and an optional
 * zone name. Tapping get_code runs request_code, which asks the server to send the code, sets
 * has_request_code and starts a two-minute countdown that holds canGetCode false. Submit checks
 * the inputs, verifies the code, then calls startExperience and writes the returned user profile
 * into AppConfig. It then posts RxBus events and binds the push account. The activity listens for
 * "rx_bus_login_success" and finishes itself, so the event it posts after a successful login
 * closes this screen.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.ALiYunPushUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.view.NoticeView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ExperienceActivity extends BaseActivity {

    /**
     * Gates code requests. request_code sets it to false when the countdown starts and onFinish
     * sets it back to true, so taps within the two minutes only show a wait toast.
     */
    private boolean canGetCode=true;
    /**
     * The number captured when a code is requested, and the one request_code puts into its URL.
     * The submit handler reads the field again into a local of the same name, which shadows this
     * field inside that handler.
     */
    private String mobile_string="";
    private EditText code,mobile;
    private EditText zoneName;
    private Button submit;
    private int mobile_exists=1;
    private String reset_init="reset_init";

    private TextView get_code;
    private boolean canSub=false;
    /**
     * Starts at 0 and becomes 1 once request_code has queued a request. Nothing sets it back, so a
     * single request unlocks submit for the rest of this activity's life.
     */
    private int has_request_code=0;
    private String url="reset_pwd";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);
        cxt=this;
        StatusBarUtils.setStatusBar(this);

        setLeftBack();
        setTitle("新用户体验");

        // The activity posts this same event itself after a successful experience login, so the
        // subscription is what closes this screen once login completes.
        RxBus.getDefault().registOnUiThread("rx_bus_login_success").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });

        mobile=(EditText) findViewById(R.id.etx_mobile);
        code=(EditText) findViewById(R.id.etx_code);
        get_code=(TextView) findViewById(R.id.txt_code);
        zoneName=(EditText) findViewById(R.id.etx_zone_name);
        submit = (Button) findViewById(R.id.reg_submit);
        //获取验证码
        get_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in this order: countdown gate, empty number, number format, then
                // connectivity. Only when all pass is request_code called, and it checks
                // connectivity once more.
                if(canGetCode)
                {
                    // Stored in the field, not a local, because request_code takes the number from
                    // mobile_string rather than from a parameter.
                    mobile_string=mobile.getText().toString();
                    if(StringUtils.isEmpty(mobile_string))
                    {
                        T.showShort(getString(R.string.txt_input_phone));
                    }
                    else
                    {
                        if(StringUtils.isMobile(mobile_string))
                        {
                            if (AppController.getInstance().isNetworkConnected()) {
                                request_code();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        T.showShort("网络不给力");
                                    }
                                });

                            }
                        }
                        else
                        {
                            T.showShort(getString(R.string.mobile_correct));
                        }
                    }
                }
                else
                {
                    T.showShort("请等待两分钟！");
                }
            }
        });

        //提交
         submit.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 // Read again at submit time and made final so the nested Volley callbacks can
                 // capture it. This value, not the field, is sent to verifyCode and
                 // startExperience and saved as the user's mobile.
                 final String mobile_string = mobile.getText().toString();
                 String codeValue = code.getText().toString();
                 final String zone_name = zoneName.getText().toString();

                 if(StringUtils.isEmpty(mobile_string)){
                     T.showShort("手机号不能为空!");
                     mobile.requestFocus();
                 }
                 else if (!StringUtils.isMobile(mobile_string)) {
                     T.showShort("请输入正确的手机号");
                     mobile.requestFocus();
                 }
                 else if(has_request_code==0){
                     T.showShort("没有获取验证码");
                     code.requestFocus();
                 }
                 else if(StringUtils.isEmpty(codeValue)){
                     T.showShort("验证码不能为空!");
                     code.requestFocus();
                 }
                 else if (AppController.getInstance().isNetworkConnected()) {
                    // Uses the same templateCode as request_code, so the server checks the code
                    // against the template it was sent with. The mobile and code are added to the
                    // query string unchanged.
                    String sub_url="sms/verifyCode?mobile="+mobile_string+"&code="+codeValue+"&templateCode=SMS_225995857";
                    VolleyManager.RequestGet(StringUtils.urlMigrate(sub_url), "check_sms", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {

                                JSONObject jsonObject = new JSONObject(result);
                                // A request goes on only when the response code is OK and data
                                // equals 1. Any other data value shows a wrong-code toast. A
                                // response code that is not OK, and any parse exception, end with
                                // no message to the user.
                                if(StringUtils.isResponseOK(jsonObject.optString("code"))){
                                    int data = jsonObject.optInt("data");
                                    if(data==1){
                                        // Builds the experience-login query from the account, the
                                        // installation id and the p_code, p_type and p_version
                                        // values. hisZone is added only when the zone field is not
                                        // empty. For example, an empty zone name gives a URL that
                                        // ends at pVersion.
                                        String str_experience_login = "external/startExperience?";
                                        str_experience_login += "account=" + mobile_string;
                                        str_experience_login += "&device=android";
                                        str_experience_login += "&installationId=" + AppConfig.getInstance().getInstallationId();
                                        str_experience_login += "&pCode=" + AppController.p_code;
                                        str_experience_login += "&pType=" + AppController.p_type;
                                        str_experience_login += "&pVersion=" + AppController.p_version;
                                        String addr= StringUtils.isEmpty(zone_name) ? "":"&hisZone=" + zone_name;
                                        str_experience_login += addr;
                                        if (AppController.getInstance().isNetworkConnected()) {
                                            VolleyManager.RequestGet(StringUtils.urlMigrate(str_experience_login), "str_experience_login", new VolleyInterface(cxt) {
                                                @Override
                                                public void onMySuccess(String result) {
                                                    try {
                                                        // The response must be a JSON array whose first
                                                        // element is the user object. If the array is empty,
                                                        // optJSONObject returns null and the next call
                                                        // throws. That exception lands in the catch below,
                                                        // which reports the failure.
                                                        JSONArray jsonArray = new JSONArray(result);
                                                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                                                        int id = jsonObject.optInt("id");//此人ID
                                                        String name = jsonObject.optString("name");//此人姓名
                                                        String avtar = jsonObject.optString("avtar");//头像
                                                        if(!StringUtils.isEmpty(avtar)){
                                                            AppConfig.getInstance().saveHeadUrl(avtar);
                                                        }
                                                        int sex = jsonObject.optInt("sex");//性别
                                                        int house_id = jsonObject.optInt("house_id");// 房子ID
                                                        int zone_id = jsonObject.optInt("zone_id");// 小区ID
                                                        String z_name = jsonObject.optString("z_name");// 小区名
                                                        int type = jsonObject.optInt("type");// 类型
                                                        int nick_opt = jsonObject.optInt("nick_opt");
                                                        int ca_status = jsonObject.optInt("ca_status");// ca状态
                                                        String hoster = jsonObject.optString("hoster");// 户主名字
                                                        String relationship = jsonObject.optString("relationship");//主人和自己的关系
                                                        JSONObject house_info = jsonObject.optJSONObject("house_info");//户信息

                                                        // The combined zone and house address built here is
                                                        // not saved until saveUserInfo below, and only when
                                                        // id is positive. The zone name itself is stored
                                                        // right away.
                                                        String address = ITianLuoUtil.getAddress(z_name,new HouseInfoVo(house_info).getAddress());
                                                        AppConfig.getInstance().setZoneName(z_name);
                                                        // Block, door, building and house numbers are saved
                                                        // together with house_id, and only when the response
                                                        // includes house_info.
                                                        if(house_info != null){
                                                            int house_num = house_info.optInt("house_num");
                                                            String block_name = house_info.optString("block_name");
                                                            int block_id = house_info.optInt("block_id");
                                                            int door_num = house_info.optInt("door_num");
                                                            int build_num = house_info.optInt("build_num");
                                                            AppConfig.getInstance().saveHouseInfo(house_id,house_num,block_name,block_id,door_num,build_num);
                                                        }
                                                        // has_feed of 1 enables the circle. For a successful
                                                        // login, setCircle(true) below overrides this value
                                                        // whatever has_feed was.
                                                        boolean has_feed = jsonObject.optInt("has_feed") == 1;
                                                        AppConfig.getInstance().setCircle(has_feed);
                                                        String module = jsonObject.optString("module");
                                                        AppConfig.getInstance().setModule(module);
                                                        // Tags are saved and the banner and tab refresh is
                                                        // posted before the id check. Both therefore happen
                                                        // even when the response carries no valid user id.
                                                        ITianLuoUtil.saveTabAndTag(cxt,"",jsonObject);//保存标签
                                                        //刷新轮播和标签
                                                        RxBus.getDefault().postEvent("rx_bus_refresh_circle_banner_and_tab");
                                                        // Only a positive id counts as a login.
                                                        // rx_bus_change_user_event is posted before
                                                        // saveUserInfo, and only when the id differs from
                                                        // the uid already stored.
                                                        if(id>0){
                                                            if(AppConfig.getInstance().getUid() != id){
                                                                RxBus.getDefault().postEvent("rx_bus_change_user_event");
                                                            }
                                                            T.showShort("登录成功!");
                                                            AppConfig.getInstance().saveUserInfo(id,name,jsonObject.optString("nick"),jsonObject.optString("job"),
                                                                    jsonObject.optString("signature"),jsonObject.optInt("identity"),sex,address,mobile_string,
                                                                    house_id,zone_id,z_name,ca_status,type,nick_opt,jsonObject.optString("online"),jsonObject.optString("offline")
                                                                    ,hoster,relationship,jsonObject.optString("token"),jsonObject.optString("city"),jsonObject.optString("tag"));
                                                            // The password, circle permission and login event
                                                            // all follow saveUserInfo. Listeners for
                                                            // rx_bus_login_success, this activity among them,
                                                            // therefore see the new user already stored.
                                                            AppConfig.getInstance().setPassword(jsonObject.optString("passwd"));
                                                            AppConfig.getInstance().setCircle(true);//圈子权限
                                                            RxBus.getDefault().postEvent("rx_bus_login_success");
                                                        }
                                                        // Set whenever parsing finishes without an
                                                        // exception, including when id is not positive.
                                                        AppConfig.getInstance().setExperience(true);
                                                    } catch (Exception e) {
                                                        // Parses the response again to look for a "tip"
                                                        // message. If the body is not a JSON array, or its
                                                        // first element is missing, msg stays empty.
                                                        JSONArray jsonArray = null;
                                                        try {
                                                            jsonArray = new JSONArray(result);
                                                        } catch (JSONException jsonException) {
                                                            jsonException.printStackTrace();
                                                        }
                                                        JSONObject obj = jsonArray == null ? null : jsonArray.optJSONObject(0);
                                                        String msg = obj == null ? "" : obj.optString("tip");
                                                        // cxt was set to this activity in onCreate, so here
                                                        // the class check is false and the else branch runs.
                                                        // That branch shows the tip, then opens
                                                        // NewLoginActivity with the mobile passed as an
                                                        // extra. REORDER_TO_FRONT brings an instance already
                                                        // in the task forward instead of stacking a new one.
                                                        if (cxt.getClass()== NewLoginActivity.class) {
                                                            NoticeView loginFailureNoticeView = new NoticeView(cxt, "登录失败", msg);
                                                            loginFailureNoticeView.show();
                                                        } else {
                                                            T.showShort(msg);
                                                            Intent intent = new Intent(cxt, NewLoginActivity.class);
                                                            intent.putExtra("mobile", mobile_string);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                            cxt.startActivity(intent);
                                                        }
                                                    }
                                                    // Runs after both the success and the failure paths.
                                                    // If this login failed, it binds push to whatever
                                                    // uid AppConfig already held.
                                                    int uid = AppConfig.getInstance().getUid();
                                                    if(uid > 0){
                                                        ALiYunPushUtils.bindAccount(uid);
                                                    }
                                                }

                                                @Override
                                                public void onMyError(VolleyError error) {
                                                    // A transport failure on startExperience shows a
                                                    // generic toast, and the error message is only
                                                    // logged.
                                                    T.showShort("服务器开小差");
                                                    L.d(error.getMessage());
                                                }
                                            });
                                        } else {
                                            cxt.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    T.showShort("网络不给力");
                                                }
                                            });
                                        }
                                    }
                                    else{
                                        T.showShort("验证码错误");
                                    }
                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // A failed verifyCode request is ignored, so the user gets no feedback in
                        // that case.
                        @Override
                        public void onMyError(VolleyError error) {

                        }
                    });

 }
                 else {
                     // Reached only when every input check passed but there is no connection.
                     T.showShort("请检查网络");

    }
             }
         });
    }

    // 发送验证码
    private void request_code() {
        // The connection is checked again here, so a call that skips the click handler's own check
        // is still guarded.
        if (AppController.getInstance().isNetworkConnected()) {
            String url = "sms/generateCode?mobile=" + mobile_string + "&templateCode=SMS_225995857";
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "sms", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            // On an OK code the server's data string is shown as a toast. Other
                            // codes, parse errors and request errors show nothing.
                            String data = jsonObject.optString("data");
                            T.showShort(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onMyError(VolleyError error) {
                }
            });


            // 两分钟验证码
            has_request_code=1;
            // Both flags are set right after the request is queued, not in its callback. The
            // countdown starts and submit is unlocked even if sending the SMS later fails.
            canGetCode = false;
            // Two minutes is 120000 ms, with a tick every 1000 ms. The label shows whole seconds
            // left: at 119400 ms, integer division gives "重新发送（119）".
            long mm_millisInFuture = 2 * 60 * 1000;
            CountDownTimer mmc = new CountDownTimer(mm_millisInFuture, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    get_code.setText("重新发送（" + millisUntilFinished
                            / 1000 + "）");

                }

                @Override
                public void onFinish() {
                    // Lets get_code trigger request_code again and restores the plain resend
                    // label. setEnabled(true) here is the only place this code changes the view's
                    // enabled state.
                    canGetCode = true;
                    get_code.setText("重新发送");
                    get_code.setEnabled(true);
                }
            };
            mmc.start();
        }else {
            T.showShort("请检查网络");
        }

    }


    /**
     * Only delegates to the base class. The countdown, canGetCode and has_request_code live in
     * this instance alone and are not saved, so a recreated activity starts with codes allowed and
     * submit locked.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
