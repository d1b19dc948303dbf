/*
 * Links CouponReceiveActivity's four text views and claim button to their layout ids. It routes
 * button clicks to receiveCoupon. unbind clears the fields and removes the click listener. A
 * second unbind throws.
 */
package com.quadevio.aijiaxiaomei.ui.coupon;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class CouponReceiveActivity_ViewBinding implements Unbinder {
  private CouponReceiveActivity target;

  /**
   * The raw button view is kept so unbind can detach the click listener after the activity's field
   * is cleared.
   */
  private View viewBtnReceiveCoupon;

  public CouponReceiveActivity_ViewBinding(CouponReceiveActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CouponReceiveActivity_ViewBinding(final CouponReceiveActivity target, View source) {
    this.target = target;

    target.tvCouponMoney = Utils.findRequiredViewAsType(source, R.id.tv_coupon_money, "field 'tvCouponMoney'", TextView.class);
    target.tvCouponRouler = Utils.findRequiredViewAsType(source, R.id.tv_coupon_rouler, "field 'tvCouponRouler'", TextView.class);
    target.tvCouponTitle = Utils.findRequiredViewAsType(source, R.id.tv_coupon_title, "field 'tvCouponTitle'", TextView.class);
    target.tvCouponTime = Utils.findRequiredViewAsType(source, R.id.tv_coupon_time, "field 'tvCouponTime'", TextView.class);
    // The description names both the field and the method, so a missing button id reports that
    // both depend on it.
    View view = Utils.findRequiredView(source, R.id.btn_receive_coupon, "field 'btnReceiveCoupon' and method 'receiveCoupon'");
    target.btnReceiveCoupon = Utils.castView(view, R.id.btn_receive_coupon, "field 'btnReceiveCoupon'", Button.class);
    viewBtnReceiveCoupon = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that come too soon after one it has
    // already handled. This adds to receiveCoupon's own setClickable(false) guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.receiveCoupon(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    CouponReceiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCouponMoney = null;
    target.tvCouponRouler = null;
    target.tvCouponTitle = null;
    target.tvCouponTime = null;
    target.btnReceiveCoupon = null;

    // Removing the listener stops the view from calling into the target after the bindings are
    // cleared.
    viewBtnReceiveCoupon.setOnClickListener(null);
    viewBtnReceiveCoupon = null;
  }
}
