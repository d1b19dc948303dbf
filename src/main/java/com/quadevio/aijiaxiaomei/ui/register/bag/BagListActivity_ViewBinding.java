/*
 * Finds each view that BagListActivity needs in the given root and stores it in the matching
 * activity field. It also routes clicks on tv_sign_all to SignAllExpress through a debouncing
 * listener. unbind clears those fields and removes the listener, and it may run only once.
 */
package com.quadevio.aijiaxiaomei.ui.register.bag;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class BagListActivity_ViewBinding implements Unbinder {
  private BagListActivity target;

  private View viewSignAll;

  public BagListActivity_ViewBinding(BagListActivity target) {
    // Binds against the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public BagListActivity_ViewBinding(final BagListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing. The message names both the field and the
    // method that use it.
    view = Utils.findRequiredView(source, R.id.tv_sign_all, "field 'tvSignAll' and method 'SignAllExpress'");
    target.tvSignAll = Utils.castView(view, R.id.tv_sign_all, "field 'tvSignAll'", TextView.class);
    // The view is kept so unbind can remove its click listener.
    viewSignAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.SignAllExpress(v);
      }
    });
    target.rlSignTip = Utils.findRequiredViewAsType(source, R.id.rl_sign_tip, "field 'rlSignTip'", RelativeLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'mListView'", ListView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BagListActivity target = this.target;
    // A second call throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSignAll = null;
    target.rlSignTip = null;
    target.mListView = null;
    target.mRefreshView = null;
    target.tvEmptyTitle = null;
    target.liEmpty = null;

    viewSignAll.setOnClickListener(null);
    viewSignAll = null;
  }
}
