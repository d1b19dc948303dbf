/*
 * Fills the four views that MyAccountOneTypeActivity marks with @BindView by looking up each id in
 * a source view and casting it to the field's type. The one-argument constructor uses the window's
 * decor view as that source. unbind nulls the fields and the target, and a second unbind throws
 * IllegalStateException.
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

public class MyAccountOneTypeActivity_ViewBinding implements Unbinder {
  private MyAccountOneTypeActivity target;

  public MyAccountOneTypeActivity_ViewBinding(MyAccountOneTypeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyAccountOneTypeActivity_ViewBinding(MyAccountOneTypeActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is absent or the view has
    // another type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'mListView'", ListView.class);
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
  }

  @Override
  public void unbind() {
    MyAccountOneTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.tvEmptyTitle = null;
    target.liEmpty = null;
    target.mRefreshView = null;
  }
}
