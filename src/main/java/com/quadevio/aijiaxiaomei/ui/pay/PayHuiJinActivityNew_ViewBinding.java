/*
 * Wires PayHuiJinActivityNew's eight annotated view fields to views found by id and routes taps on
 * the payment button to target.pay. unbind clears the fields, detaches the button's listener and
 * refuses to run twice. Construction must follow setting the activity's layout, since every lookup
 * is required.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.suke.widget.SwitchButton;

public class PayHuiJinActivityNew_ViewBinding implements Unbinder {
  private PayHuiJinActivityNew target;

  /**
   * Held so unbind can detach the click listener from the payment button.
   */
  private View paymentClickView;

  public PayHuiJinActivityNew_ViewBinding(PayHuiJinActivityNew target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayHuiJinActivityNew_ViewBinding(final PayHuiJinActivityNew target, View source) {
    this.target = target;

    target.llPayBaseView = Utils.findRequiredViewAsType(source, R.id.ll_pay_base_view, "field 'llPayBaseView'", LinearLayout.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
    target.mTvAmountPay = Utils.findRequiredViewAsType(source, R.id.tv_amount_pay, "field 'mTvAmountPay'", TextView.class);
    target.tvDeductionMoney = Utils.findRequiredViewAsType(source, R.id.tv_deduction_money, "field 'tvDeductionMoney'", TextView.class);
    View view;
    // Found as a plain View first because the same view is both cast into the field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.btn_payment, "field 'btnPayment' and method 'pay'");
    target.btnPayment = Utils.castView(view, R.id.btn_payment, "field 'btnPayment'", Button.class);
    paymentClickView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so
    // quick repeated taps do not call pay more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.pay(clicked);
      }
    });
    target.llPayMethods = Utils.findRequiredViewAsType(source, R.id.li_pay_type_views, "field 'llPayMethods'", LinearLayout.class);
    target.sbPay = Utils.findRequiredViewAsType(source, R.id.sb_pay, "field 'sbPay'", SwitchButton.class);
    target.mYuFuNotice = Utils.findRequiredViewAsType(source, R.id.rl_yufukuan_notice, "field 'mYuFuNotice'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    PayHuiJinActivityNew target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llPayBaseView = null;
    target.tvMoney = null;
    target.mTvAmountPay = null;
    target.tvDeductionMoney = null;
    target.btnPayment = null;
    target.llPayMethods = null;
    target.sbPay = null;
    target.mYuFuNotice = null;

    // Removing the listener drops the anonymous class's reference to the activity held through
    // target.
    paymentClickView.setOnClickListener(null);
    paymentClickView = null;
  }
}
