/*
 * Connects paymentDetailList to the payment_detail_list view of the layout and clears it again on
 * unbind; the lookup throws if that view is absent or not a RecyclerView, and a second unbind
 * throws IllegalStateException.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PaymentDetailFragment_ViewBinding implements Unbinder {
  private PaymentDetailFragment target;

  public PaymentDetailFragment_ViewBinding(PaymentDetailFragment target, View source) {
    this.target = target;

    target.paymentDetailList = Utils.findRequiredViewAsType(source, R.id.payment_detail_list, "field 'paymentDetailList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PaymentDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentDetailList = null;
  }
}
