/*
 * Binds the nine views of the payment record detail layout to their fields in
 * PaymentRecordDetailFragment and releases them on unbind.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PaymentRecordDetailFragment_ViewBinding implements Unbinder {
  private PaymentRecordDetailFragment target;

  /**
   * Each lookup finds the view by id under source and checks its type; findRequiredViewAsType
   * throws if a view is missing or of another type, naming the field in the message, so the layout
   * must contain all nine ids.
   */
  public PaymentRecordDetailFragment_ViewBinding(PaymentRecordDetailFragment target,
      View source) {
    this.target = target;

    target.tvTotalNumber = Utils.findRequiredViewAsType(source, R.id.tv_total_number, "field 'tvTotalNumber'", TextView.class);
    target.tvChargeId = Utils.findRequiredViewAsType(source, R.id.tv_charge_id, "field 'tvChargeId'", TextView.class);
    target.tvTimePayment = Utils.findRequiredViewAsType(source, R.id.tv_time_payment, "field 'tvTimePayment'", TextView.class);
    target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
    target.tvReceipt = Utils.findRequiredViewAsType(source, R.id.tv_receipt, "field 'tvReceipt'", TextView.class);
    target.layoutReceipt = Utils.findRequiredViewAsType(source, R.id.layout_receipt, "field 'layoutReceipt'", RelativeLayout.class);
    target.tvAcquittance = Utils.findRequiredViewAsType(source, R.id.tv_acquittance, "field 'tvAcquittance'", TextView.class);
    target.layoutAcquittance = Utils.findRequiredViewAsType(source, R.id.layout_acquittance, "field 'layoutAcquittance'", RelativeLayout.class);
    target.recylerList = Utils.findRequiredViewAsType(source, R.id.recyler_list, "field 'recylerList'", RecyclerView.class);
  }

  /**
   * The target is cleared before the fields are nulled, so a second call finds null and throws
   * IllegalStateException; after unbind every bound field is null, and using any of them then
   * throws NullPointerException.
   */
  @Override
  public void unbind() {
    PaymentRecordDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotalNumber = null;
    target.tvChargeId = null;
    target.tvTimePayment = null;
    target.tvPayType = null;
    target.tvReceipt = null;
    target.layoutReceipt = null;
    target.tvAcquittance = null;
    target.layoutAcquittance = null;
    target.recylerList = null;
  }
}
