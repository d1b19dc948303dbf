/*
 * Links PaymentLifeActivityNew's annotated fields to views of its layout and sends clicks on the
 * pay button and the select-all checkbox to pay and chooseAll. unbind undoes this by nulling the
 * fields and removing both listeners.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class PaymentLifeActivityNew_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind so that a second call can be detected.
   */
  private PaymentLifeActivityNew target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View viewBtnPay;
  private View viewCheckAllItem;

  public PaymentLifeActivityNew_ViewBinding(PaymentLifeActivityNew target) {
    // Looks up views in the activity's whole window, its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PaymentLifeActivityNew_ViewBinding(final PaymentLifeActivityNew target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the view is missing or has the wrong type, naming the field in the
    // message.
    target.llChargeRules = Utils.findRequiredViewAsType(source, R.id.ll_lift_charge_rules, "field 'llChargeRules'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'mListView'", ListView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'tvTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'pay'");
    target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", Button.class);
    viewBtnPay = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so pay is not started twice by a double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.pay(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_check_all_item, "field 'cb' and method 'chooseAll'");
    target.cb = Utils.castView(view, R.id.cb_check_all_item, "field 'cb'", CheckBox.class);
    viewCheckAllItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.chooseAll(clicked);
      }
    });
    target.linePay = Utils.findRequiredViewAsType(source, R.id.line_pay, "field 'linePay'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PaymentLifeActivityNew target = this.target;
    // A second call to unbind throws instead of failing on the null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llChargeRules = null;
    target.mListView = null;
    target.mRefreshView = null;
    target.tvEmptyTitle = null;
    target.liEmpty = null;
    target.tvTotal = null;
    target.btnPay = null;
    target.cb = null;
    target.linePay = null;

    // Removing the listeners stops these views from holding on to the activity.
    viewBtnPay.setOnClickListener(null);
    viewBtnPay = null;
    viewCheckAllItem.setOnClickListener(null);
    viewCheckAllItem = null;
  }
}
