/*
 * Attaches BillByHouseFragment's list, select-all box, total text and submit text by view id in
 * the constructor, and detaches them in unbind.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class BillByHouseFragment_ViewBinding implements Unbinder {
  private BillByHouseFragment target;

  /**
   * Each lookup throws if the id is missing from source or the view has another type; the error
   * message names the field.
   */
  public BillByHouseFragment_ViewBinding(BillByHouseFragment target, View source) {
    this.target = target;

    target.billList = Utils.findRequiredViewAsType(source, R.id.bill_list, "field 'billList'", RecyclerView.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'cbSelectAll'", CheckBox.class);
    target.tvTotalAll = Utils.findRequiredViewAsType(source, R.id.tv_total_all, "field 'tvTotalAll'", TextView.class);
    target.tvSubmitPay = Utils.findRequiredViewAsType(source, R.id.tv_submit_pay, "field 'tvSubmitPay'", TextView.class);
  }

  @Override
  public void unbind() {
    BillByHouseFragment target = this.target;
    // A second unbind throws because the first one nulled target; nulling the fields drops the
    // fragment's references to the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.billList = null;
    target.cbSelectAll = null;
    target.tvTotalAll = null;
    target.tvSubmitPay = null;
  }
}
