/*
 * Binds the empty-state title, the empty-state panel, the list and the refresh view from a
 * PostFragment's root view onto the fragment's fields, and nulls them on unbind.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class PostFragment_ViewBinding implements Unbinder {
  private PostFragment target;

  /**
   * The fragment passes its own inflated view as source, so every id is looked up only inside that
   * layout.
   */
  public PostFragment_ViewBinding(PostFragment target, View source) {
    this.target = target;

    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecycleView'", RecyclerView.class);
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mXRefreshView'", XRefreshView.class);
  }

  @Override
  public void unbind() {
    PostFragment target = this.target;
    // unbind sets target to null the first time it runs, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmptyTitle = null;
    target.liEmpty = null;
    target.mRecycleView = null;
    target.mXRefreshView = null;
  }
}
