/*
 * Copies eight views from a fragment's layout into fields of SubmitChargeFragment, and later
 * clears those fields again. The constructor finds each view by id under the given source view and
 * checks its type. unbind sets the same fields to null so the fragment stops holding the views.
 * unbind must come after the constructor and works only once, because a second call finds target
 * already null and throws.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class SubmitChargeFragment_ViewBinding implements Unbinder {
  /**
   * Set between the constructor and unbind; unbind reads null here as the sign that the bindings
   * were already cleared.
   */
  private SubmitChargeFragment target;

  public SubmitChargeFragment_ViewBinding(SubmitChargeFragment target, View source) {
    this.target = target;

    // Every lookup is required: ButterKnife's findRequiredViewAsType raises an error that names
    // the quoted field if the id is not under source or the view has a different type.
    target.chargeList = Utils.findRequiredViewAsType(source, R.id.charge_list, "field 'chargeList'", RecyclerView.class);
    target.cbAliPay = Utils.findRequiredViewAsType(source, R.id.cb_ali_pay, "field 'cbAliPay'", CheckBox.class);
    target.cbWechatPay = Utils.findRequiredViewAsType(source, R.id.cb_wechat_pay, "field 'cbWechatPay'", CheckBox.class);
    target.commitCharge = Utils.findRequiredViewAsType(source, R.id.commit_charge, "field 'commitCharge'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.rlAli = Utils.findRequiredViewAsType(source, R.id.rl_ali, "field 'rlAli'", RelativeLayout.class);
    target.rlWx = Utils.findRequiredViewAsType(source, R.id.rl_wx, "field 'rlWx'", RelativeLayout.class);
    target.relativeBottom = Utils.findRequiredViewAsType(source, R.id.relative_bottom, "field 'relativeBottom'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SubmitChargeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind call fails the null check above
    // instead of running twice.
    this.target = null;

    target.chargeList = null;
    target.cbAliPay = null;
    target.cbWechatPay = null;
    target.commitCharge = null;
    target.tvTotal = null;
    target.rlAli = null;
    target.rlWx = null;
    target.relativeBottom = null;
  }
}
