/*
 * Connects ReleaseActivity's annotated fields to views found under a root view. It also routes
 * clicks on the four tab layouts to the activity's jump methods. The one-argument constructor uses
 * the window's decor view as the root. Each required lookup throws if the id is absent or the view
 * has the wrong type, so the layout must contain all nine ids. unbind clears the fields and
 * detaches the click listeners; it works once and throws on a second call.
 */
package com.quadevio.aijiaxiaomei.ui.release;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;
import com.quadevio.aijiaxiaomei.widget.scroll.MyGridView;

public class ReleaseActivity_ViewBinding implements Unbinder {
  /**
   * The target is held until unbind. Null marks the bindings as cleared.
   */
  private ReleaseActivity target;

  /**
   * The four clickable views are kept here, so unbind can still remove their listeners after the
   * target's fields are nulled.
   */
  private View lineIndexView;

  private View rlSunlightPropertyView;

  private View lineCircleView;

  private View lineHomeView;

  public ReleaseActivity_ViewBinding(ReleaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReleaseActivity_ViewBinding(final ReleaseActivity target, View source) {
    this.target = target;

    View view;
    target.grid_first = Utils.findRequiredViewAsType(source, R.id.noScrollgridview_first, "field 'grid_first'", MyGridView.class);
    target.fabu_xiegeilinli = Utils.findRequiredViewAsType(source, R.id.fabu_xiegeilinli, "field 'fabu_xiegeilinli'", TextView.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.noScrollgridview, "field 'gridView'", MyGridView.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.line_index, "field 'lineIndex' and method 'jumpToMainActivity'");
    // castView checks that the found view is a LinearLayout before assigning it to the field.
    target.lineIndex = Utils.castView(view, R.id.line_index, "field 'lineIndex'", LinearLayout.class);
    lineIndexView = view;
    // DebouncingOnClickListener drops clicks that arrive before the pending one has been handled,
    // so a fast double tap starts only one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpToMainActivity(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sunlight_property, "field 'rlSunlightProperty' and method 'jumpToSunlight'");
    target.rlSunlightProperty = Utils.castView(view, R.id.rl_sunlight_property, "field 'rlSunlightProperty'", LinearLayout.class);
    rlSunlightPropertyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpToSunlight(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.line_circle, "field 'lineCircle' and method 'jumpToCircle'");
    target.lineCircle = Utils.castView(view, R.id.line_circle, "field 'lineCircle'", LinearLayout.class);
    lineCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpToCircle(v);
      }
    });
    target.ivDot4 = Utils.findRequiredViewAsType(source, R.id.iv_dot4, "field 'ivDot4'", MarkImageView.class);
    view = Utils.findRequiredView(source, R.id.line_home, "field 'lineHome' and method 'jumpToMyTab'");
    target.lineHome = Utils.castView(view, R.id.line_home, "field 'lineHome'", LinearLayout.class);
    lineHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.jumpToMyTab(v);
      }
    });
  }

  @Override
  public void unbind() {
    ReleaseActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.grid_first = null;
    target.fabu_xiegeilinli = null;
    target.gridView = null;
    target.headerTitle = null;
    target.lineIndex = null;
    target.rlSunlightProperty = null;
    target.lineCircle = null;
    target.ivDot4 = null;
    target.lineHome = null;

    // Removing the listeners stops later clicks from reaching the activity after unbind.
    lineIndexView.setOnClickListener(null);
    lineIndexView = null;
    rlSunlightPropertyView.setOnClickListener(null);
    rlSunlightPropertyView = null;
    lineCircleView.setOnClickListener(null);
    lineCircleView = null;
    lineHomeView.setOnClickListener(null);
    lineHomeView = null;
  }
}
