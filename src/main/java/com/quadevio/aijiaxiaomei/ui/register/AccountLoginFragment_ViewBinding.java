/*
 * A ButterKnife binder for AccountLoginFragment. Its constructor looks up each @BindView field's
 * view in the given root by id, checks its type and assigns it to the fragment. unbind clears
 * those same fields and may be called only once.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class AccountLoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private AccountLoginFragment target;

  public AccountLoginFragment_ViewBinding(AccountLoginFragment target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the layout lacks the id or the view has another
    // type, so a broken layout shows up when the views are bound.
    target.mobile = Utils.findRequiredViewAsType(source, R.id.ext_reg_mobile, "field 'mobile'", EditText.class);
    target.pwd = Utils.findRequiredViewAsType(source, R.id.etx_reg_pwd, "field 'pwd'", EditText.class);
    target.findpwd = Utils.findRequiredViewAsType(source, R.id.txt_login_forgetpwd, "field 'findpwd'", TextView.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.line_reg, "field 'login'", TextView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'submit'", Button.class);
    target.cbPrivacyAgreement = Utils.findRequiredViewAsType(source, R.id.cb_privacy_agreement, "field 'cbPrivacyAgreement'", CheckBox.class);
    target.tvUserAgreement = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement, "field 'tvUserAgreement'", TextView.class);
    target.tvPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountLoginFragment target = this.target;
    // A second call throws instead of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields keeps the fragment from holding views after they are released.
    target.mobile = null;
    target.pwd = null;
    target.findpwd = null;
    target.login = null;
    target.submit = null;
    target.cbPrivacyAgreement = null;
    target.tvUserAgreement = null;
    target.tvPrivacyPolicy = null;
  }
}
