/*
 * Looks up the coupon list activity's XRefreshView and ListView by id in a root view and stores
 * them in the activity's fields. unbind clears both fields, and a second unbind throws.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class ActiviCouponListActivity_ViewBinding implements Unbinder {
  private ActiviCouponListActivity target;

  public ActiviCouponListActivity_ViewBinding(ActiviCouponListActivity target) {
    // The window's decor view serves as the root, so the activity's content view must already be
    // set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public ActiviCouponListActivity_ViewBinding(ActiviCouponListActivity target, View source) {
    this.target = target;

    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ActiviCouponListActivity target = this.target;
    // A repeated unbind finds target already null and fails loudly instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshView = null;
    target.mListView = null;
  }
}
