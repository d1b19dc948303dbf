/*
 * ButterKnife binding that fills the activity's four @BindView fields by view id and clears them
 * again. The one-argument constructor searches the window's decor view, so ids are looked up
 * across the whole activity layout. unbind may be called only once.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PaymentLifeDetailActivity_ViewBinding implements Unbinder {
  private PaymentLifeDetailActivity target;

  public PaymentLifeDetailActivity_ViewBinding(PaymentLifeDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PaymentLifeDetailActivity_ViewBinding(PaymentLifeDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or has the wrong view type, and names the
    // field in its message.
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_charge_title, "field 'mTvTitle'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_charge_list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    PaymentLifeDetailActivity target = this.target;
    // After the first unbind target is null, so a second call throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmptyTitle = null;
    target.liEmpty = null;
    target.mTvTitle = null;
    target.mListView = null;
  }
}
