/*
 * ButterKnife binder for ActiviOrderPayActivity: the constructor looks up each annotated view by
 * id in a root view and assigns it to the activity's fields, then attaches a debounced click
 * listener that calls click2PayBtn. unbind reverses this by nulling those fields and detaching the
 * listener, and it can run only once per binder.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.view.AddOrSubView;

public class ActiviOrderPayActivity_ViewBinding implements Unbinder {
  private ActiviOrderPayActivity target;

  private View payButtonView;

  public ActiviOrderPayActivity_ViewBinding(ActiviOrderPayActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  public ActiviOrderPayActivity_ViewBinding(final ActiviOrderPayActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is absent or the view has a
    // different type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_act_title, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_act_sub_title, "field 'tvSubTitle'", TextView.class);
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_or_name, "field 'tvAddressName'", TextView.class);
    target.tvCountRemark = Utils.findRequiredViewAsType(source, R.id.tv_count_remark, "field 'tvCountRemark'", TextView.class);
    target.mOrderCount = Utils.findRequiredViewAsType(source, R.id.asv_order_count, "field 'mOrderCount'", AddOrSubView.class);
    target.etRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
    target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.tv_total_money, "field 'tvTotalMoney'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_to_pay, "method 'click2PayBtn'");
    // Kept so unbind can detach the click listener later.
    payButtonView = view;
    // The debouncing listener drops rapid repeat taps, which limits duplicate launches of the
    // payment screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.click2PayBtn(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    ActiviOrderPayActivity target = this.target;
    // A second unbind finds target already null and throws, so each binder is unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubTitle = null;
    target.tvAddressName = null;
    target.tvCountRemark = null;
    target.mOrderCount = null;
    target.etRemark = null;
    target.tvTotalMoney = null;

    // Removing the listener breaks the button's reference back to the activity.
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
