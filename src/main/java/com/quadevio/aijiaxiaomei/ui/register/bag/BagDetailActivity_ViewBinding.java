/*
 * Connects BagDetailActivity's annotated fields to views in its layout. The constructor looks up
 * each view by id inside source and assigns it to the matching target field. unbind sets every one
 * of those fields to null and forgets the target, and a second unbind call throws
 * IllegalStateException.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;

public class BagDetailActivity_ViewBinding implements Unbinder {
  private BagDetailActivity target;

  /**
   * Searches the window's decor view, so the layout must already be set; onCreate meets this by
   * calling setContentView before ButterKnife.bind.
   */
  public BagDetailActivity_ViewBinding(BagDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BagDetailActivity_ViewBinding(BagDetailActivity target, View source) {
    this.target = target;

    // Each lookup must find a view of the stated type. The quoted field name appears in the error
    // raised when the view is missing or has the wrong type.
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_company = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tv_company'", TextView.class);
    target.tv_employee = Utils.findRequiredViewAsType(source, R.id.tv_employee, "field 'tv_employee'", TextView.class);
    target.tv_phone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tv_phone'", TextView.class);
    target.tv_code = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tv_code'", TextView.class);
    target.tv_size = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tv_size'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_mobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'tv_mobile'", TextView.class);
    target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
    target.btn_first = Utils.findRequiredViewAsType(source, R.id.btn_first, "field 'btn_first'", Button.class);
    target.btn_second = Utils.findRequiredViewAsType(source, R.id.btn_second, "field 'btn_second'", Button.class);
    target.li_bottom = Utils.findRequiredViewAsType(source, R.id.li_bottom, "field 'li_bottom'", LinearLayout.class);
    target.mAdBanner = Utils.findRequiredViewAsType(source, R.id.xbanner, "field 'mAdBanner'", LMBanners.class);
  }

  @Override
  public void unbind() {
    BagDetailActivity target = this.target;
    // Guards against unbinding twice: the target is nulled at the first call, so a repeat fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_status = null;
    target.tv_time = null;
    target.tv_company = null;
    target.tv_employee = null;
    target.tv_phone = null;
    target.tv_code = null;
    target.tv_size = null;
    target.tv_address = null;
    target.tv_mobile = null;
    target.tv_name = null;
    target.btn_first = null;
    target.btn_second = null;
    target.li_bottom = null;
    target.mAdBanner = null;
  }
}
