/*
 * Connects PhotoDelActivity's pager and indicator fields, and gives its two top buttons debouncing
 * listeners that call clickTopCancel and clickTopDel. Both button views are kept so unbind can
 * remove their listeners after clearing the fields. A second unbind throws.
 */
package com.quadevio.aijiaxiaomei.ui.photo;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.image.HackyViewPager;

public class PhotoDelActivity_ViewBinding implements Unbinder {
  private PhotoDelActivity target;

  private View viewTopEnter;

  private View viewTopDel;

  public PhotoDelActivity_ViewBinding(PhotoDelActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public PhotoDelActivity_ViewBinding(final PhotoDelActivity target, View source) {
    this.target = target;

    View view;
    // The lookup needs the view at view_pager to be a HackyViewPager; any other type fails with
    // the quoted field name.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", HackyViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.tv_del_indicator, "field 'indicator'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_top_enter, "method 'clickTopCancel'");
    viewTopEnter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTopCancel(v);
      }
    });
    // bt_top_del has no field; only its click listener is set, and the view is kept so unbind can
    // remove it.
    view = Utils.findRequiredView(source, R.id.bt_top_del, "method 'clickTopDel'");
    viewTopDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTopDel(v);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoDelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind fails the null check instead of clearing twice.
    this.target = null;

    target.mViewPager = null;
    target.indicator = null;

    // Removing the listeners drops their hold on the activity through target.
    viewTopEnter.setOnClickListener(null);
    viewTopEnter = null;
    viewTopDel.setOnClickListener(null);
    viewTopDel = null;
  }
}
