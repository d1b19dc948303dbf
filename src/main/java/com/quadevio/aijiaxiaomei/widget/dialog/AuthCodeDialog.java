/*
 * Modal dialog that collects a mobile number and a verification code. Views are looked up in
 * onCreate, so setTitle and the button text only take effect once the dialog has been created; the
 * click listener is stored regardless. Both buttons validate the number first. The code button
 * then asks the listener to send a code and starts its countdown. Confirm also requires a code
 * before passing both values, together with the dialog itself, to the listener.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.text.TimeButton;

public class AuthCodeDialog extends Dialog {

    private TextView tvTitle;
    private Button btnConfirm;
    private TimeButton btnAuthCode;
    private EditText etMobile;
    private EditText etAuthCode;

    private OnAuthDialogBtnClickListener mConfirmClickListener;

    public AuthCodeDialog(Context context, int theme) {
        // A theme of 0 falls back to the default dialog style.
        super(context, theme == 0 ? R.style.MyDialogNew : theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auth_code_input);
        // Neither back nor an outside touch closes the dialog, so closing it is left to code
        // holding the dialog, such as the instance passed to clickConfirm.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        btnAuthCode = (TimeButton) findViewById(R.id.tv_get_auth_code);
        etMobile = (EditText) findViewById(R.id.et_input_mobile);
        etAuthCode = (EditText) findViewById(R.id.et_input_auth_code);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMobile = etMobile.getText().toString().trim();
                if (TextUtils.isEmpty(strMobile)) {
                    T.showShort("请输入手机号码");
                    return;
                } else if (!StringUtils.isMobile(strMobile)) {
                    T.showShort("请输入正确的手机号码");
                    return;
                }
                String strAuthCode = etAuthCode.getText().toString().trim();
                if (TextUtils.isEmpty(strAuthCode)) {
                    T.showShort("请输入验证码");
                    return;
                }
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.clickConfirm(AuthCodeDialog.this, strMobile, strAuthCode);
                }
            }
        });
        // Hands the dialog's saved state to the countdown button before the button is used.
        btnAuthCode.onCreate(savedInstanceState);
        btnAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = etMobile.getText().toString().trim();
                if (StringUtils.isEmpty(mobile)) {
                    T.showShort("请输入手机号");
                    return;
                } else if (!StringUtils.isMobile(mobile)) {
                    T.showShort("请输入正确的手机号码");
                    return;
                }
                // Without a listener no code is requested and the countdown does not start.
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.clickAuthCode(mobile);
                    btnAuthCode.start();
                }
            }
        });
    }

    /**
     * A String argument binds to this overload rather than Dialog.setTitle(CharSequence), so only
     * the layout's title text changes; calls made before onCreate or with empty text do nothing.
     */
    public void setTitle(String strTitle) {
        if (tvTitle != null && !TextUtils.isEmpty(strTitle)) {
            tvTitle.setText(strTitle);
        }
    }

    /**
     * btnAuthCode exists only after onCreate, so this must not be called on a dialog that was
     * never created.
     */
    public void onDestroy() {
        btnAuthCode.onDestroy();
    }

    /**
     * 设置确认按钮的文字及按钮的点击事件
     *
     * @param clickListener 点击事件的监听器
     */
    public void setOnAuthDialogBtnClickListener(String strBtnTxt, OnAuthDialogBtnClickListener clickListener) {
        if (btnConfirm != null && !TextUtils.isEmpty(strBtnTxt)) {
            btnConfirm.setText(strBtnTxt);
        }
        mConfirmClickListener = clickListener;
    }

    /**
     * 确认及获取验证码的点击事件接口
     */
    public interface OnAuthDialogBtnClickListener {
        void clickConfirm(AuthCodeDialog dialog, String strMobile, String strAuthCode);
        void clickAuthCode(String strMobile);
    }
}
