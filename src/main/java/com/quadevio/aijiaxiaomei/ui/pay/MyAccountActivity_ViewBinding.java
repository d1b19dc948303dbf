/*
 * Connects MyAccountActivity's four layout views to its fields by resource id, failing fast with
 * the field name if a view is missing or has the wrong type. unbind() clears those fields and can
 * run only once; a second call throws IllegalStateException.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class MyAccountActivity_ViewBinding implements Unbinder {
  private MyAccountActivity target;

  public MyAccountActivity_ViewBinding(MyAccountActivity target) {
    // Without an explicit root, views are looked up from the activity window's decor view, so the
    // content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public MyAccountActivity_ViewBinding(MyAccountActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'mListView'", ListView.class);
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
  }

  @Override
  public void unbind() {
    MyAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so that a repeated unbind hits the guard above instead of
    // nulling fields twice.
    this.target = null;

    target.mListView = null;
    target.tvEmptyTitle = null;
    target.liEmpty = null;
    target.mRefreshView = null;
  }
}
