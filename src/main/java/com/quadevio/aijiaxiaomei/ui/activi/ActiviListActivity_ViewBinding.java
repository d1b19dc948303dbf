/*
 * Finds the activity list screen's XRefreshView and ListView by id under a root view and assigns
 * them to the activity. unbind nulls both fields and throws if called twice.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class ActiviListActivity_ViewBinding implements Unbinder {
  private ActiviListActivity target;

  public ActiviListActivity_ViewBinding(ActiviListActivity target) {
    // This constructor takes the window's decor view as the root, so setContentView must run
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  public ActiviListActivity_ViewBinding(ActiviListActivity target, View source) {
    this.target = target;

    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ActiviListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshView = null;
    target.mListView = null;
  }
}
