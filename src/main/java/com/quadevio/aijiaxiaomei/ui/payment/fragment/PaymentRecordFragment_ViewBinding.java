/*
 * Fills the fragment's two view fields from its inflated layout and later clears them. The
 * constructor finds payment_list and x_refresh_view in source and fails if either is missing or
 * has the wrong type; unbind nulls both fields.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class PaymentRecordFragment_ViewBinding implements Unbinder {
  private PaymentRecordFragment target;

  public PaymentRecordFragment_ViewBinding(PaymentRecordFragment target, View source) {
    this.target = target;

    target.paymentList = Utils.findRequiredViewAsType(source, R.id.payment_list, "field 'paymentList'", RecyclerView.class);
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'xRefreshView'", XRefreshView.class);
  }

  @Override
  public void unbind() {
    PaymentRecordFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.paymentList = null;
    target.xRefreshView = null;
  }
}
