/*
 * Wires MyAccountDetailActivity's four views to its fields by resource id and routes clicks on the
 * receipt row to eleReceipt. The receipt view is kept in a field so unbind() can detach its
 * listener; unbind() then nulls every field and throws if called a second time.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class MyAccountDetailActivity_ViewBinding implements Unbinder {
  private MyAccountDetailActivity target;

  /**
   * Held only so unbind can remove the click listener from the same view it was set on.
   */
  private View eleReceiptView;

  public MyAccountDetailActivity_ViewBinding(MyAccountDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyAccountDetailActivity_ViewBinding(final MyAccountDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTvPayMoney = Utils.findRequiredViewAsType(source, R.id.tv_pay_money, "field 'mTvPayMoney'", TextView.class);
    target.mTvNotPayMoney = Utils.findRequiredViewAsType(source, R.id.tv_not_pay_money, "field 'mTvNotPayMoney'", TextView.class);
    target.mLlDetailListView = Utils.findRequiredViewAsType(source, R.id.ll_detail_list, "field 'mLlDetailListView'", LinearLayout.class);
    // findRequiredView is used instead of the typed lookup because this one view serves both as a
    // field and as a click target.
    view = Utils.findRequiredView(source, R.id.rl_ele_receipt, "field 'rl_ele_receipt' and method 'eleReceipt'");
    target.rl_ele_receipt = Utils.castView(view, R.id.rl_ele_receipt, "field 'rl_ele_receipt'", RelativeLayout.class);
    eleReceiptView = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled, so a fast double tap opens the receipt page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.eleReceipt(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MyAccountDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvPayMoney = null;
    target.mTvNotPayMoney = null;
    target.mLlDetailListView = null;
    target.rl_ele_receipt = null;

    // The listener holds the activity as target, so it is removed before the view reference is
    // dropped.
    eleReceiptView.setOnClickListener(null);
    eleReceiptView = null;
  }
}
