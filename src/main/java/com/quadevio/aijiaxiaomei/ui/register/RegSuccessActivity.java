/*
 * Shows a result screen after a password reset, a registration or a resident certification. The
 * "type" extra (0 to 3) picks the title and message text, and the "mobile" and "pwd" extras fill
 * the message and feed the login button. The screen also subscribes to the "rx_bus_login_success"
 * event on RxBus and finishes itself whenever that event arrives.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RegSuccessActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reg_success);
    // cxt comes from BaseActivity and is what the login button passes to ITianLuoUtil.login.
    cxt = this;

    StatusBarUtils.setStatusBar(this);
    setLeftBack();
    RxBus.getDefault()
        .registOnUiThread("rx_bus_login_success")
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Object>() {
          @Override
          public void call(Object obj) {
            finish();
          }
        });

    TextView tvTip = (TextView) findViewById(R.id.tv_tip);
    TextView tvMsg = (TextView) findViewById(R.id.tv_msg);

    Intent intent = getIntent();
    // A missing extra gives 0, the password-reset text; any value outside 0 to 3 matches no case
    // and leaves the layout's own title and texts.
    int type = intent.getIntExtra("type", 0);
    final String mobile = intent.getStringExtra("mobile");
    final String pwd = intent.getStringExtra("pwd");
    int yellow = getResources().getColor(R.color.btn_yellow);
    int gray = getResources().getColor(R.color.gray_9);
    // Only cases 0 and 3 overwrite tvMsg; registrations (1 and 2) keep the layout's default
    // message and differ only in whether certification is pending or already passed.
    switch (type) {
      case 0:
        setTitle("密码重置成功");
        tvMsg.setText("设置成功");
        // The number is shown with a +86- prefix in the yellow color, between gray text; the
        // resolved color ints are inserted directly into the font tags.
        tvTip.setText(Html.fromHtml(
            "<font color='" + gray + "'>　　" + "爱家小美账号为" + "</font><font color='" + yellow + "'>+86-" + mobile
                + "</font><font color='" + gray + "'>密码重置成功！" + "</font>"));
        break;

      case 1:
        setTitle("注册成功");
        tvTip.setText(Html.fromHtml(
            "<font color='" + gray + "'>　　" + "爱家小美账号为" + "</font><font color='" + yellow + "'>+86-" + mobile
                + "</font><font color='" + gray + "'>注册成功！您的身份信息，" + "爱家小美工作人员将在24小时内核实资料后并确认认证通过。"
                + "</font>"));
        break;

      case 2:
        setTitle("注册成功");
        tvTip.setText(Html.fromHtml(
            "<font color='" + gray + "'>　　" + "爱家小美账号为" + "</font><font color='" + yellow + "'>+86-" + mobile
                + "</font><font color='" + gray + "'>注册成功！您的身份信息，已认证通过。" + "</font>"));
        break;

      case 3:
        setTitle("认证通过");
        tvMsg.setText("认证通过");
        tvTip.setText(Html.fromHtml(
            "<font color='" + gray + "'>　　" + "爱家小美账号为" + "</font><font color='" + yellow + "'>+86-" + mobile
                + "</font><font color='" + gray + "'>已通过小区住户认证，快去小区逛逛吧~" + "</font>"));
        break;
    }

    // Logs in with the same mobile and pwd taken from the intent, either of which is null if its
    // extra was absent.
    findViewById(R.id.btn_login).setOnClickListener(view -> {
      ITianLuoUtil.login(cxt, mobile, pwd);
    });
  }
}
