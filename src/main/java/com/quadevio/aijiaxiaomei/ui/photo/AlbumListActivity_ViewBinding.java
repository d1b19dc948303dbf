/*
 * Connects AlbumListActivity's layout to its fields and click handlers. The constructor finds five
 * views and gives four of them (header right, album selector, preview, header left) debouncing
 * click listeners that call the matching activity method. Each clickable view is kept in a field
 * so unbind can remove its listener. unbind clears the activity's fields, removes the listeners,
 * and works only once.
 */
package com.quadevio.aijiaxiaomei.ui.photo;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class AlbumListActivity_ViewBinding implements Unbinder {
  private AlbumListActivity target;

  private View viewHeaderLeft;

  private View viewAlbumSelect;

  private View viewHeadRight;

  private View viewPreview;

  public AlbumListActivity_ViewBinding(AlbumListActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AlbumListActivity_ViewBinding(final AlbumListActivity target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mTitle'", TextView.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a TextView.
    view = Utils.findRequiredView(source, R.id.header_right, "field 'mHeadRight' and method 'clickHeadRight'");
    target.mHeadRight = Utils.castView(view, R.id.header_right, "field 'mHeadRight'", TextView.class);
    viewHeadRight = view;
    // ButterKnife's DebouncingOnClickListener ignores a second click that comes before the next
    // frame, so a double tap calls clickHeadRight only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHeadRight(v);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.photo_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_album_select, "field 'mAlbumSelect' and method 'clickAlbumSelect'");
    target.mAlbumSelect = Utils.castView(view, R.id.tv_album_select, "field 'mAlbumSelect'", TextView.class);
    viewAlbumSelect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAlbumSelect(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_preview, "field 'mPreview' and method 'clickPreview'");
    target.mPreview = Utils.castView(view, R.id.tv_preview, "field 'mPreview'", TextView.class);
    viewPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPreview(v);
      }
    });
    // header_left has no field; only its listener is set, and the view is kept so unbind can
    // remove it.
    view = Utils.findRequiredView(source, R.id.header_left, "method 'clickTopLeftCancel'");
    viewHeaderLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTopLeftCancel(v);
      }
    });
  }

  @Override
  public void unbind() {
    AlbumListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mHeadRight = null;
    target.mRecyclerView = null;
    target.mAlbumSelect = null;
    target.mPreview = null;

    // Removing each listener drops the anonymous listener's hold on the activity through target.
    viewHeadRight.setOnClickListener(null);
    viewHeadRight = null;
    viewAlbumSelect.setOnClickListener(null);
    viewAlbumSelect = null;
    viewPreview.setOnClickListener(null);
    viewPreview = null;
    viewHeaderLeft.setOnClickListener(null);
    viewHeaderLeft = null;
  }
}
