/*
 * Looks up PaymentNoticeActivity's four views by id from a root view and assigns them to its
 * fields. unbind nulls those fields again; no listeners are involved.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PaymentNoticeActivity_ViewBinding implements Unbinder {
  private PaymentNoticeActivity target;

  public PaymentNoticeActivity_ViewBinding(PaymentNoticeActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PaymentNoticeActivity_ViewBinding(PaymentNoticeActivity target, View source) {
    this.target = target;

    target.tvOwnerNoticeFirstMain = Utils.findRequiredViewAsType(source, R.id.tv_owner_notice_first_main, "field 'tvOwnerNoticeFirstMain'", TextView.class);
    target.btnGoPaymentMain = Utils.findRequiredViewAsType(source, R.id.btn_go_payment_main, "field 'btnGoPaymentMain'", Button.class);
    target.tvDissmiss = Utils.findRequiredViewAsType(source, R.id.tv_dissmiss, "field 'tvDissmiss'", TextView.class);
    target.rlOwnBac = Utils.findRequiredViewAsType(source, R.id.rl_own_bac, "field 'rlOwnBac'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PaymentNoticeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOwnerNoticeFirstMain = null;
    target.btnGoPaymentMain = null;
    target.tvDissmiss = null;
    target.rlOwnBac = null;
  }
}
