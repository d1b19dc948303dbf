/*
 * ButterKnife binding for ZoneAnnouncementActivity: it looks up the four annotated views by id
 * under a root view and casts them to their declared types. A view that is missing or of the wrong
 * type makes findRequiredViewAsType throw, naming the field. unbind clears the fields and can
 * succeed only once.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class ZoneAnnouncementActivity_ViewBinding implements Unbinder {
  private ZoneAnnouncementActivity target;

  public ZoneAnnouncementActivity_ViewBinding(ZoneAnnouncementActivity target) {
    // With no root given, the binding searches the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ZoneAnnouncementActivity_ViewBinding(ZoneAnnouncementActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'mListView'", ListView.class);
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mXRefreshView'", XRefreshView.class);
    target.tvEmptyTitle = Utils.findRequiredViewAsType(source, R.id.tv_empty_title, "field 'tvEmptyTitle'", TextView.class);
    target.liEmpty = Utils.findRequiredViewAsType(source, R.id.li_empty, "field 'liEmpty'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ZoneAnnouncementActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mXRefreshView = null;
    target.tvEmptyTitle = null;
    target.liEmpty = null;
  }
}
