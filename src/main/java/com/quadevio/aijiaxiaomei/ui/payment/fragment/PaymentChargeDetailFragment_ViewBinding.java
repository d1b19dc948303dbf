/*
 * Looks up PaymentChargeDetailFragment's nine views by id in the constructor: the title, totals,
 * discount, paid image, owed and real labels and amounts, and the line-item list. unbind nulls
 * them all again.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PaymentChargeDetailFragment_ViewBinding implements Unbinder {
  private PaymentChargeDetailFragment target;

  /**
   * Any missing id or mismatched view type throws during construction, with the affected field
   * named in the message, so the layout must contain all nine views.
   */
  public PaymentChargeDetailFragment_ViewBinding(PaymentChargeDetailFragment target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tv_discount, "field 'tvDiscount'", TextView.class);
    target.ivFullPay = Utils.findRequiredViewAsType(source, R.id.iv_full_pay, "field 'ivFullPay'", ImageView.class);
    target.tvOwe = Utils.findRequiredViewAsType(source, R.id.tv_owe, "field 'tvOwe'", TextView.class);
    target.tvOweAmount = Utils.findRequiredViewAsType(source, R.id.tv_owe_amount, "field 'tvOweAmount'", TextView.class);
    target.tvReal = Utils.findRequiredViewAsType(source, R.id.tv_real, "field 'tvReal'", TextView.class);
    target.tvRealAmount = Utils.findRequiredViewAsType(source, R.id.tv_real_amount, "field 'tvRealAmount'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Throws when called twice; clearing target first marks the binding as spent before the fields
    // are released.
    PaymentChargeDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvTotal = null;
    target.tvDiscount = null;
    target.ivFullPay = null;
    target.tvOwe = null;
    target.tvOweAmount = null;
    target.tvReal = null;
    target.tvRealAmount = null;
    target.recyclerView = null;
  }
}
