/*
 * Wires PayFulfilActivity's five annotated view fields to views found in the activity's layout by
 * id, and clears them again in unbind. Construction must happen after the layout is set, or the
 * required lookups fail.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;

public class PayFulfilActivity_ViewBinding implements Unbinder {
  private PayFulfilActivity target;

  /**
   * Uses the window's decor view as the search root, so lookups cover the whole content view.
   */
  public PayFulfilActivity_ViewBinding(PayFulfilActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PayFulfilActivity_ViewBinding(PayFulfilActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.imgPayStatus = Utils.findRequiredViewAsType(source, R.id.img_pay_status, "field 'imgPayStatus'", ImageView.class);
    target.tvPayStatus = Utils.findRequiredViewAsType(source, R.id.tv_pay_status, "field 'tvPayStatus'", TextView.class);
    target.tvPayFailureTip = Utils.findRequiredViewAsType(source, R.id.tv_pay_failure_tips, "field 'tvPayFailureTip'", TextView.class);
    target.btShare = Utils.findRequiredViewAsType(source, R.id.btn_pay_share, "field 'btShare'", Button.class);
    target.mLMBanners = Utils.findRequiredViewAsType(source, R.id.lm_ad_banners, "field 'mLMBanners'", LMBanners.class);
  }

  @Override
  public void unbind() {
    PayFulfilActivity target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgPayStatus = null;
    target.tvPayStatus = null;
    target.tvPayFailureTip = null;
    target.btShare = null;
    target.mLMBanners = null;
  }
}
