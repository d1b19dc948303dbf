/*
 * Connects the fragment's annotated view fields to the view tree and later clears them. The
 * constructor looks up each id with Utils.findRequiredViewAsType and stores the result straight
 * into the fragment's package-visible fields. unbind sets those fields back to null, so the
 * fragment stops holding the views.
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

public class ExperienceLoginFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as already cleared.
   */
  private ExperienceLoginFragment target;

  public ExperienceLoginFragment_ViewBinding(ExperienceLoginFragment target, View source) {
    this.target = target;

    // The quoted field description is only used in the error message when the id is missing or has
    // the wrong view type.
    target.mobile = Utils.findRequiredViewAsType(source, R.id.etx_mobile, "field 'mobile'", EditText.class);
    target.code = Utils.findRequiredViewAsType(source, R.id.etx_code, "field 'code'", EditText.class);
    target.get_code = Utils.findRequiredViewAsType(source, R.id.txt_code, "field 'get_code'", TextView.class);
    target.zoneName = Utils.findRequiredViewAsType(source, R.id.etx_zone_name, "field 'zoneName'", EditText.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.reg_submit, "field 'submit'", Button.class);
    target.cbPrivacyAgreement = Utils.findRequiredViewAsType(source, R.id.cb_privacy_agreement, "field 'cbPrivacyAgreement'", CheckBox.class);
    target.tvUserAgreement = Utils.findRequiredViewAsType(source, R.id.tv_user_agreement, "field 'tvUserAgreement'", TextView.class);
    target.tvPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'", TextView.class);
  }

  @Override
  public void unbind() {
    ExperienceLoginFragment target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call is caught by the check above.
    this.target = null;

    // After this the fragment's listeners would hit null views if they ran, so unbind must come
    // after the screen stops taking input.
    target.mobile = null;
    target.code = null;
    target.get_code = null;
    target.zoneName = null;
    target.submit = null;
    target.cbPrivacyAgreement = null;
    target.tvUserAgreement = null;
    target.tvPrivacyPolicy = null;
  }
}
