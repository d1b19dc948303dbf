/*
 * Shows a phone-and-password login screen, prefilling the number from the launching intent, then
 * the saved "mobile" value, then the number typed into the previous instance before it was
 * destroyed. One TextWatcher on both fields swaps the avatar between the cached head image and the
 * logo, and swaps the submit button's background as the input becomes complete or incomplete.
 * Submit checks the number and passes the credentials to ITianLuoUtil.login. The screen closes
 * when an "rx_bus_login_success" event arrives on RxBus. Back press opens MainActivity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT instead of returning to the previous screen.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.RippleUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LoginActivity extends BaseActivity {
    private ImageView  user_avtar;
    private EditText mobile, pwd;
    private Button submit;
    private String head_url = "";
    /**
     * setHead records whether user_avtar shows the cached head image, and canSub records whether
     * submit has the active background, so the watcher only reloads the image or background when
     * that state actually changes.
     */
    private boolean setHead = false, canSub = false;
    private ImageView mExperienceLogin;
    public int uid = 0,local_zid;
    /**
     * Static, so it outlives this instance: onDestroy writes it, and a later instance with no
     * known number reads it.
     */
    private static String mobile_str = "";
    private String _mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        setTitle("登录");
        setLeftBack();
        cxt = this;
        StatusBarUtils.setStatusBlueBar(this);
        setSwipeBackEnable(false);
        Intent intent = getIntent();
        _mobile = intent.getStringExtra("mobile");
        uid = AppConfig.getInstance().getUid();
        local_zid = AppController.zid;
        user_avtar = (ImageView) findViewById(R.id.user_avtar);
        mobile = (EditText) findViewById(R.id.ext_reg_mobile);
        pwd = (EditText) findViewById(R.id.etx_reg_pwd);
        submit = (Button) findViewById(R.id.login_button);
        TextView tv_forgetpwd = (TextView) findViewById(R.id.txt_login_forgetpwd);
        // This runs before the watcher is attached, so it does not trigger it; a number loaded
        // from storage below is set again afterwards.
        mobile.setText(_mobile);
        if (StringUtils.isEmpty(_mobile))// 默认上次登录的手机号
            _mobile = AppConfig.getInstance().getKeyValue( "mobile");
        //密码登录
        mobile.addTextChangedListener(watcher);
        pwd.addTextChangedListener(watcher);

        if (!StringUtils.isEmpty(_mobile)) {
            // The assignment inside the condition keeps head_url for the watcher, which reuses it
            // when the typed number matches the remembered one.
            if (StringUtils.isNotEmpty(head_url = AppConfig.getInstance()
                    .getHeadImg_url())) {
                GlideUtils.loadImage(head_url, user_avtar);
                setHead = true;
            }
            mobile.setText(_mobile);
            // Clearing touch focusability lets the password field take focus. The touch listener
            // turns focusability back on at the first touch and returns false so the touch is
            // still handled normally.
            mobile.setFocusableInTouchMode(false);
            pwd.requestFocus();
            mobile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mobile.setFocusableInTouchMode(true);
                    return false;
                }
            });
        } else {
            // With no remembered number, this restores what the previous instance held and puts
            // the cursor after it.
            mobile.setText(mobile_str);
            mobile.setSelection(mobile_str.length());
        }

        tv_forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Unlike the register link below, this passes no "type" extra and keeps the login
                // screen on the stack.
                Intent intent = new Intent(cxt, RegMobileActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }

        });
        findViewById(R.id.line_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, RegMobileActivity.class);
                //传递一个参数，表示是注册操作
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        RippleUtil.init(submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile_text = mobile.getText().toString();
                String pwd_text = pwd.getText().toString();
                // The format check runs before the emptiness check, so a number that isMobile
                // rejects is reported with the format message first.
                if (!StringUtils.isMobile(mobile_text)) {
                    T.showShort("请输入正确的手机号");
                    return;
                }
                if (StringUtils.isEmpty(mobile_text) || StringUtils.isEmpty(pwd_text)) {
                    T.showShort("手机号,密码不能为空");
                    return;
                }
                ITianLuoUtil.login(cxt, mobile_text, pwd_text);


            }
        });

        //游客登录功能的实现
        mExperienceLogin=findViewById(R.id.tv_experience_login);
        mExperienceLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, ExperienceActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        bindEvent();
    }

    private void bindEvent() {
      // Any "rx_bus_login_success" event closes this screen, whatever its payload.
      RxBus.getDefault().registOnUiThread("rx_bus_login_success").observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Object>() {
          @Override
          public void call(Object o) {
              finish();
          }
      });
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // This local shadows the field; the remembered number is read as
            // LoginActivity.this._mobile.
            String _mobile = mobile.getText().toString();

            // Example: when the 11th digit of the remembered number is typed, the cached avatar
            // loads. Deleting one digit (length 10) brings back the logo. An 11-digit number that
            // differs from the remembered one keeps the logo.
            if (_mobile.length() == 11 && !setHead) {
                if (_mobile.equals(LoginActivity.this._mobile) && !head_url.equals(""))//当输入的手机号与本地默认一致时，用本地的头像
                {
                    GlideUtils.loadImage(head_url, user_avtar);
                    setHead = true;
                }
            } else if (_mobile.length() < 11 && setHead) {
                GlideUtils.loadImage(R.drawable.logo, user_avtar);
                setHead = false;

            }

            String _pwd = pwd.getText().toString();

            // Example: an 11-digit number with password "a" gives the active background and sets
            // canSub. Clearing the password switches back. Only the background changes; the click
            // handler still does its own validation.
            if (!canSub) {
                if (_mobile.length() == 11 && _pwd.length() > 0) {
                    submit.setBackgroundResource(R.drawable.login_form_submit);
                    canSub = true;
                }
            } else if (_mobile.length() < 11 || _pwd.length() == 0) {
                submit.setBackgroundResource(R.drawable.login_form_submit_enable);
                canSub = false;

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };





    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current number into the static field for the next instance's empty-number
        // case.
        mobile_str = mobile.getText().toString();


    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity forward instead of creating a
     * new one; this screen then finishes.
     */
    private void goBack() {
        Intent intent = new Intent(cxt, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call under the same page name, so the analytics session for this
        // screen is opened and closed.
        UMengUtils.setUMengActNameResume("登录",this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("登录",this);
    }
}
