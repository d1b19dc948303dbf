/*
 * Links CouponListActivity's list, refresh view and empty view to their ids in the layout. unbind
 * clears the three fields. A second unbind call throws, because target is set to null the first
 * time.
 */
package com.quadevio.aijiaxiaomei.ui.coupon;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class CouponListActivity_ViewBinding implements Unbinder {
  private CouponListActivity target;

  public CouponListActivity_ViewBinding(CouponListActivity target) {
    // Without an explicit root, views are looked up in the activity window's decor view. A missing
    // id or wrong view type fails with a message naming the field.
    this(target, target.getWindow().getDecorView());
  }

  public CouponListActivity_ViewBinding(CouponListActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'mListView'", ListView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CouponListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mRefreshView = null;
    target.liEmpty = null;
  }
}
