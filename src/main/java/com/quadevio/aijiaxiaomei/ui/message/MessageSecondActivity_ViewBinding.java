/*
 * Binds four views from a MessageSecondActivity layout (the empty-state title, the empty-state
 * panel, the list and the refresh view) onto the activity's fields, and clears them again on
 * unbind.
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

public class MessageSecondActivity_ViewBinding implements Unbinder {
  private MessageSecondActivity target;

  public MessageSecondActivity_ViewBinding(MessageSecondActivity target) {
    // Uses the window's decor view as the search root, so the activity must have set its content
    // view before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public MessageSecondActivity_ViewBinding(MessageSecondActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has a
    // different type.
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecycleView'", RecyclerView.class);
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mXRefreshView'", XRefreshView.class);
  }

  @Override
  public void unbind() {
    MessageSecondActivity target = this.target;
    // The first unbind sets target to null, so a second call ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmptyTitle = null;
    target.liEmpty = null;
    target.mRecycleView = null;
    target.mXRefreshView = null;
  }
}
