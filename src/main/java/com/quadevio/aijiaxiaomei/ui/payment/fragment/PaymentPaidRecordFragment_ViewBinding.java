/*
 * Connects listPaidRecord to the list_paid_record view and clears it on unbind; the lookup throws
 * if that view is missing or not a RecyclerView, and unbinding twice throws IllegalStateException.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PaymentPaidRecordFragment_ViewBinding implements Unbinder {
  private PaymentPaidRecordFragment target;

  public PaymentPaidRecordFragment_ViewBinding(PaymentPaidRecordFragment target, View source) {
    this.target = target;

    target.listPaidRecord = Utils.findRequiredViewAsType(source, R.id.list_paid_record, "field 'listPaidRecord'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PaymentPaidRecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listPaidRecord = null;
  }
}
