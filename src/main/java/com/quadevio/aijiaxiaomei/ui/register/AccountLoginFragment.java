/*
 * A login form that takes a mobile number and a password. initView fills in the number from the
 * fragment argument or from stored config, or otherwise from the number last submitted. It
 * attaches one text watcher to both fields and wires the links to the registration screen and the
 * agreement pages. The watcher only switches the submit button's background. The submit listener
 * does the real checks: it needs a valid number, a password and the ticked agreement box. Only
 * then does it save the number and call ITianLuoUtil.login. The @BindView fields are filled by
 * AccountLoginFragment_ViewBinding before initView can use them.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.ui.payment.fragment.BaseFragment;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.RippleUtil;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.umeng.socialize.UMShareAPI;

public class AccountLoginFragment extends BaseFragment {
    private String head_url = "";
    private boolean setHead = false;
    @BindView(R.id.ext_reg_mobile)
    EditText mobile;
    @BindView(R.id.etx_reg_pwd)
    EditText pwd;
    @BindView(R.id.txt_login_forgetpwd)
    TextView findpwd;
    @BindView(R.id.line_reg)
    TextView login;
    @BindView(R.id.login_button)
    Button submit;
    private UMShareAPI mShareAPI;
    private ImageView mExperienceLogin;
    private ImageView user_avtar;
    @BindView(R.id.cb_privacy_agreement)
    CheckBox cbPrivacyAgreement;
    @BindView(R.id.tv_user_agreement)
    TextView tvUserAgreement;
    @BindView(R.id.tv_privacy_policy)
    TextView tvPrivacyPolicy;

    /**
     * Remembers which submit background is applied, so the resource is only swapped when the state
     * changes. It does not disable the button.
     */
    private boolean canSub = false;
    private String _mobile;
    public int uid = 0;
    public int local_zid;
    /**
     * Shared by the mobile and password fields, so editing either one checks both values again.
     */
    TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {
            if (mobile.getText().toString().length() == 11) {
                if (!setHead) {
                }
            } else {
                if (mobile.getText().toString().length() < 11) {
                    if(setHead){
                    }
                }
            }
            String reg_num = mobile.getText().toString();
            String reg_pwd = pwd.getText().toString();

            // Example: typing the 11th digit while the password holds "a" switches to
            // login_form_submit. Deleting one digit leaves 10 and switches back to
            // login_form_submit_enable.
            if (!canSub) {
                if (reg_num.length() == 11
                        && reg_pwd.length() > 0) {
                    submit.setBackgroundResource(R.drawable.login_form_submit);
                    canSub = true;
                }
            } else {
                if (reg_num.length() < 11
                        || reg_pwd.length() == 0) {
                    submit.setBackgroundResource(R.drawable.login_form_submit_enable);
                    canSub = false;
                }
            }


        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The number passed here is read back in initView and may be null or empty, which triggers the
     * fallbacks there.
     */
    public static AccountLoginFragment newInstance(String mobile) {
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("mobile", mobile);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {
        mShareAPI = UMShareAPI.get(getActivity());

        _mobile = getArguments().getString("mobile");
        uid = AppConfig.getInstance().getUid();
        local_zid = AppController.zid;
        // This first setText happens before the watcher is attached, so it does not change the
        // button state.
        mobile.setText(_mobile);
        if (StringUtils.isEmpty(_mobile)) {
            _mobile = AppConfig.getInstance().getKeyValue("mobile");
        }
        mobile.addTextChangedListener(watcher);
        pwd.addTextChangedListener(watcher);
        // With a known number the field starts unfocusable in touch mode, so focus lands on the
        // password. The first touch makes it focusable again. Returning false lets the touch be
        // handled as usual.
        if (!StringUtils.isEmpty(_mobile)) {
            head_url = AppConfig.getInstance().getHeadImg_url();
            mobile.setText(_mobile);
            mobile.setFocusableInTouchMode(false);
            pwd.requestFocus();
            mobile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //触摸后恢复可获取焦点
                    mobile.setFocusableInTouchMode(true);
                    return false;
                }
            });
        } else {
            // With no number from the arguments or config, the last submitted number is shown. The
            // cursor is placed at its end.
            mobile.setText(mobile_str);
            mobile.setSelection(mobile_str.length());
        }

        findpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot-password opens RegMobileActivity with no type and keeps this screen
                // underneath. The register link below passes type 1 and finishes the host
                // activity. Both calls to overridePendingTransition(0, 0) turn off the transition
                // animation.
                Intent intent = new Intent(getContext(), RegMobileActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegMobileActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);

            }
        });
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user agreement and the privacy policy open as H5 pages in
                // MainWebViewActivity.
                MainWebViewActivity.navTo(getActivity(), StringUtils.urlH5("html/html?h5Id=1787"),"用户协议",0, false,false, "");
            }
        });
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainWebViewActivity.navTo(getActivity(), StringUtils.urlH5("html/html?h5Id=1786"),"隐私政策",0, false,false, "");
            }
        });


        RippleUtil.init(submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String _mobile = mobile.getText().toString();
                String _pwd = pwd.getText().toString();
                // The checks run in order and stop at the first failure with its own toast. Only
                // the last one needs the agreement box to be ticked.
                if (!StringUtils.isMobile(_mobile)) {
                    T.showShort("请输入正确的手机号");
                    return;
                }
                if (StringUtils.isEmpty(_mobile) || StringUtils.isEmpty(_pwd)) {
                    T.showShort("手机号,密码不能为空");
                    return;
                }
                if (!cbPrivacyAgreement.isChecked()) {
                    T.showShort("请阅读并同意用户协议和隐私政策");
                    return;
                }
                // Saved before the login call, so a later instance can prefill the number even if
                // the login fails.
                mobile_str = mobile.getText().toString();
                ITianLuoUtil.login(getActivity(), _mobile, _pwd);
            }
        });
    }

    /**
     * Static, so it belongs to the class rather than to one fragment and keeps its value when the
     * fragment is created again within the same process.
     */
    private static String mobile_str = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking under the name "登录" starts here and is paired with the pause call below
        // using the same name.
        UMengUtils.setUMengActNameResume("登录", getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("登录", getActivity());
    }


    @Override
    public int getContentViewId() {
        return R.layout.fragment_login_account;
    }
}
