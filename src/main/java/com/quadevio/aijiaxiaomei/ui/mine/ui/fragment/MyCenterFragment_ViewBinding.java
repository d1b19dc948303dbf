/*
 * Binds a MyCenterFragment to its inflated layout. The constructor looks up each required view in
 * source by resource id, checks its class, and stores it in the fragment's fields. It also
 * attaches a debouncing click listener to seven container layouts, and every one of those
 * listeners forwards to target.onClickView. References to the seven clickable views are kept in
 * this object so unbind can detach their listeners later. unbind may be called only once; it
 * clears every fragment field it set and then the listeners, so the fragment keeps no view
 * references.
 */
package com.quadevio.aijiaxiaomei.ui.mine.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.view.RoundAngleImageView;

/**
 * Unbinder tied to one MyCenterFragment; once unbind has run, this instance cannot be used again.
 */
public class MyCenterFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private MyCenterFragment target;

  /**
   * Clickable views kept only so unbind can remove the listeners set in the constructor. The
   * fragment's own fields are nulled first, so these are the handles left for that step.
   */
  private View myInfoClickView;
  private View orderClickView;
  private View kuaidiClickView;
  private View couponClickView;
  private View houseInfoClickView;
  private View carInfoClickView;
  private View paymentClickView;

  /**
   * If an id is missing from source, or a view is not of the expected class, the Utils lookup
   * throws IllegalStateException with the quoted field or method text in its message. The layout
   * must therefore contain every id listed here. A failure partway through leaves the fields
   * assigned before it set.
   */
  public MyCenterFragment_ViewBinding(final MyCenterFragment target, View source) {
    this.target = target;

    // Scratch holder reused for each clickable view, because that view is needed both for the cast
    // into its field and for the listener.
    View view;
    target.userAvtar = Utils.findRequiredViewAsType(source, R.id.user_avtar, "field 'userAvtar'", RoundAngleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    // Looked up untyped first because the same view also receives a click handler; the description
    // names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.layout_my_info, "field 'layoutMyInfo' and method 'onClickView'");
    target.layoutMyInfo = Utils.castView(view, R.id.layout_my_info, "field 'layoutMyInfo'", RelativeLayout.class);
    myInfoClickView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // onClickView once. All seven layouts share this one handler, so the fragment must tell them
    // apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvOrderNum = Utils.findRequiredViewAsType(source, R.id.tv_order_num, "field 'tvOrderNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_order, "field 'layoutOrder' and method 'onClickView'");
    target.layoutOrder = Utils.castView(view, R.id.layout_order, "field 'layoutOrder'", RelativeLayout.class);
    // Each clickable layout gets the same three steps: typed field, retained reference for unbind,
    // and a listener forwarding to onClickView.
    orderClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvKuaidiNum = Utils.findRequiredViewAsType(source, R.id.tv_kuaidi_num, "field 'tvKuaidiNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_kuaidi, "field 'layoutKuaidi' and method 'onClickView'");
    target.layoutKuaidi = Utils.castView(view, R.id.layout_kuaidi, "field 'layoutKuaidi'", RelativeLayout.class);
    kuaidiClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.tvCouponNum = Utils.findRequiredViewAsType(source, R.id.tv_coupon_num, "field 'tvCouponNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_coupon, "field 'layoutCoupon' and method 'onClickView'");
    target.layoutCoupon = Utils.castView(view, R.id.layout_coupon, "field 'layoutCoupon'", RelativeLayout.class);
    couponClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The views from here through btnTest are bound to fields only; their presence and class are
    // checked, but no listener is attached.
    target.lineModify = Utils.findRequiredViewAsType(source, R.id.line_modify, "field 'lineModify'", RelativeLayout.class);
    target.tvVillageName = Utils.findRequiredViewAsType(source, R.id.tv_village_name, "field 'tvVillageName'", TextView.class);
    target.ptsList = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'ptsList'", RecyclerView.class);
    target.xRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'xRefreshView'", XRefreshView.class);
    target.btnTest = Utils.findRequiredViewAsType(source, R.id.btn_test, "field 'btnTest'", TextView.class);
    target.lineIndex = Utils.findRequiredViewAsType(source, R.id.line_index, "field 'lineIndex'", LinearLayout.class);
    target.rlSunlightProperty = Utils.findRequiredViewAsType(source, R.id.rl_sunlight_property, "field 'rlSunlightProperty'", LinearLayout.class);
    target.rlRelease = Utils.findRequiredViewAsType(source, R.id.rl_release, "field 'rlRelease'", LinearLayout.class);
    target.lineCircle = Utils.findRequiredViewAsType(source, R.id.line_circle, "field 'lineCircle'", LinearLayout.class);
    target.lineHome = Utils.findRequiredViewAsType(source, R.id.line_home, "field 'lineHome'", LinearLayout.class);
    target.ivHouseInfo = Utils.findRequiredViewAsType(source, R.id.iv_house_info, "field 'ivHouseInfo'", ImageView.class);
    target.tvHouseInto = Utils.findRequiredViewAsType(source, R.id.tv_house_into, "field 'tvHouseInto'", TextView.class);
    // Same field-plus-listener pattern as the layouts above; houseInfoClickView keeps it reachable
    // for unbind.
    view = Utils.findRequiredView(source, R.id.layout_house_info, "field 'layoutHouseInfo' and method 'onClickView'");
    target.layoutHouseInfo = Utils.castView(view, R.id.layout_house_info, "field 'layoutHouseInfo'", RelativeLayout.class);
    houseInfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.ivCarInfo = Utils.findRequiredViewAsType(source, R.id.iv_car_info, "field 'ivCarInfo'", ImageView.class);
    target.tvCarInfo = Utils.findRequiredViewAsType(source, R.id.tv_car_info, "field 'tvCarInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_car_info, "field 'layoutCarInfo' and method 'onClickView'");
    target.layoutCarInfo = Utils.castView(view, R.id.layout_car_info, "field 'layoutCarInfo'", RelativeLayout.class);
    carInfoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    target.ivPayment = Utils.findRequiredViewAsType(source, R.id.iv_payment, "field 'ivPayment'", ImageView.class);
    target.tvPayment = Utils.findRequiredViewAsType(source, R.id.tv_payment, "field 'tvPayment'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_payment, "field 'layoutPayment' and method 'onClickView'");
    target.layoutPayment = Utils.castView(view, R.id.layout_payment, "field 'layoutPayment'", RelativeLayout.class);
    paymentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    // The last four views are bound to fields only. A layout missing any of them still fails the
    // whole bind, even though the listeners above were already attached.
    target.layoutThree = Utils.findRequiredViewAsType(source, R.id.layout_three, "field 'layoutThree'", LinearLayout.class);
    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", TextView.class);
    target.tvKuaidi = Utils.findRequiredViewAsType(source, R.id.tv_kuaidi, "field 'tvKuaidi'", TextView.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so this.target can be cleared before the fragment's fields, which makes
    // the guard below reject any later call.
    MyCenterFragment target = this.target;
    // A second call throws here; without this guard it would reach the already-nulled click views
    // below and fail with a NullPointerException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the fragment's view references lets the old view hierarchy be garbage-collected
    // even if the fragment object stays alive.
    target.userAvtar = null;
    target.tvName = null;
    target.layoutMyInfo = null;
    target.tvOrderNum = null;
    target.layoutOrder = null;
    target.tvKuaidiNum = null;
    target.layoutKuaidi = null;
    target.tvCouponNum = null;
    target.layoutCoupon = null;
    target.lineModify = null;
    target.tvVillageName = null;
    target.ptsList = null;
    target.xRefreshView = null;
    target.btnTest = null;
    target.lineIndex = null;
    target.rlSunlightProperty = null;
    target.rlRelease = null;
    target.lineCircle = null;
    target.lineHome = null;
    target.ivHouseInfo = null;
    target.tvHouseInto = null;
    target.layoutHouseInfo = null;
    target.ivCarInfo = null;
    target.tvCarInfo = null;
    target.layoutCarInfo = null;
    target.ivPayment = null;
    target.tvPayment = null;
    target.layoutPayment = null;
    target.layoutThree = null;
    target.tvOrder = null;
    target.tvKuaidi = null;
    target.tvCoupon = null;

    // Each anonymous listener captures target, so the listeners are removed before the view
    // references are dropped.
    myInfoClickView.setOnClickListener(null);
    myInfoClickView = null;
    orderClickView.setOnClickListener(null);
    orderClickView = null;
    kuaidiClickView.setOnClickListener(null);
    kuaidiClickView = null;
    couponClickView.setOnClickListener(null);
    couponClickView = null;
    houseInfoClickView.setOnClickListener(null);
    houseInfoClickView = null;
    carInfoClickView.setOnClickListener(null);
    carInfoClickView = null;
    paymentClickView.setOnClickListener(null);
    paymentClickView = null;
  }
}
