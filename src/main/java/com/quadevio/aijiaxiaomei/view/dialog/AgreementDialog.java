/*
 * Shows the terms-consent dialog: the base class builds the window and calls getView, which
 * inflates the layout, wires both buttons through ClickProxy and marks two clickable spans in the
 * consent text. Button taps reach onClick, which calls the listener and then dismisses; span taps
 * call the listener and leave the dialog open. The listener must be set before the user taps
 * anything, since every path calls it without a null check.
 */
package com.quadevio.aijiaxiaomei.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.ClickProxy;
import com.quadevio.aijiaxiaomei.util.ScreenUtils;

public class AgreementDialog extends BasicDialog implements View.OnClickListener{
    private Context context;
    private TextView tv_cancle,tv_confirm;
    private TextView tv_content;
    public OnAgreementChickListener onAgreementChickListener;

    public AgreementDialog(Context context) {
        super(context);
        // Assigned after super returns, so it is still null while getView runs from the base
        // constructor; getView therefore uses mContext.
        this.context = context;
    }

    @Override
    protected int getDialogStyleId() {
        return R.style.dialog;
    }

    @Override
    protected View getView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_agreement, null);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_cancle.setOnClickListener(new ClickProxy(this));
        tv_confirm.setOnClickListener(new ClickProxy(this));
        SpannableString spannableString = new SpannableString("感谢您对爱家小美一直以来的信任。\n\n您在使用爱家小美产品或服务前，请认真阅读并充分理解相关用户条款、平台规则及隐私政策。当您点击同意相关条款，并开始使用产品或服务，即表示您已经理解并同意该条款，该条款将构成对您具有法律约束力的文件。\n\n用户隐私政策主要包含一下内容：\n1.个人信息的收集使用规则及设备权限的调用情况。\n2.您确认当前页面并不会直接开启相关权限，我们会就具体权限开启另行征得您的同意。\n\n《服务协议》 和 《隐私政策》");
        // Spans use fixed character offsets into the text above, so any edit to the text must move
        // these ranges too.
        spannableString.setSpan(new MyClickableSpan("User Agreement"), 201, 207, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new MyClickableSpan("Privacy Policy"), 210, 216, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tv_content.setText(spannableString);
        // LinkMovementMethod is needed for the TextView to pass taps on to the clickable spans.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    class MyClickableSpan extends ClickableSpan{
        private String text;
        public MyClickableSpan(String text){
            this.text = text;
        }
        @Override
        public void onClick(View widget) {
            // Only the exact tag "User Agreement" goes to onAgreement; any other tag goes to
            // onPrivary.
            if ("User Agreement".equals(text)){
                onAgreementChickListener.onAgreement();
            }else {
                onAgreementChickListener.onPrivary();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#ff3783"));  //设置颜色
            ds.setUnderlineText(false); //不显示下划线
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle:
                onAgreementChickListener.onCancle();
                dismiss();
                break;
            case R.id.tv_confirm:
                onAgreementChickListener.onConfirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 设置dialog大小
     *
     * @return
     */
    public AgreementDialog setLayoutParams() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Stretches the window to the screen width and centers it; call it after construction, and
        // it returns this so calls can be chained.
        layoutParams.width = ScreenUtils.getScreenWidth(mContext);
        // dialog居中显示
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(layoutParams);
        return this;
    }

    public void setOnAgreementChickListener(OnAgreementChickListener onChickListener){
        this.onAgreementChickListener = onChickListener;
    }

    /**
     *  协议弹窗的按钮及链接回调
     */
    public interface OnAgreementChickListener {
        void onConfirm();
        void onAgreement();
        void onPrivary();
        void onCancle();
    }
}
