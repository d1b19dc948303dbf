/*
 * Fills the activity's refresh view and list view by id from a source view, which defaults to the
 * window's decor view. unbind nulls both fields again.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class ActiviMyOrderListActivity_ViewBinding implements Unbinder {
  private ActiviMyOrderListActivity target;

  public ActiviMyOrderListActivity_ViewBinding(ActiviMyOrderListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActiviMyOrderListActivity_ViewBinding(ActiviMyOrderListActivity target, View source) {
    this.target = target;

    // Butter Knife fails here if the id is absent or the view has another type, so the layout must
    // contain both views.
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ActiviMyOrderListActivity target = this.target;
    // A second unbind throws, because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshView = null;
    target.mListView = null;
  }
}
