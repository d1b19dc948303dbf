/*
 * Wires MainActivity's views from a root view. Each id is looked up as a required view: some are
 * stored into the activity's fields, and eight get click listeners that forward to activity
 * methods. For each view that has a listener, the binding keeps its own private reference, so
 * unbind can detach the listener even when the activity has no field for that view. unbind is
 * one-shot: it clears the activity's fields, removes every listener, and a second call throws.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;
import com.quadevio.aijiaxiaomei.widget.scroll.Api23ScrollView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null is the marker that the bindings were already
   * cleared.
   */
  private MainActivity target;

  /**
   * These private view references exist only so unbind can remove listeners. For header_title,
   * iv_to_scan, rl_release, line_home and iv_msg_count they are the only references held.
   */
  private View rlSunlightPropertyView;

  private View lineCircleView;

  private View llOwnNoticeContainerView;

  private View headerTitleView;

  private View ivToScanView;

  private View rlReleaseView;

  private View lineHomeView;

  private View ivMsgCountView;

  public MainActivity_ViewBinding(MainActivity target) {
    // The window's decor view becomes the search root, so the activity must already have set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted description is what appears in that error.
    target.imgMsgDot = Utils.findRequiredViewAsType(source, R.id.img_dot_red, "field 'imgMsgDot'", ImageView.class);
    target.imgMy = Utils.findRequiredViewAsType(source, R.id.img_my, "field 'imgMy'", MarkImageView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.xs_scrollview, "field 'mScrollView'", Api23ScrollView.class);
    target.mBaseLayout = Utils.findRequiredViewAsType(source, R.id.ll_base_layout, "field 'mBaseLayout'", LinearLayout.class);
    // The same view serves both as the mViewPublic field and as the click source for
    // clickFooterPublic.
    view = Utils.findRequiredView(source, R.id.rl_sunlight_property, "field 'mViewPublic' and method 'clickFooterPublic'");
    target.mViewPublic = view;
    rlSunlightPropertyView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap invokes the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFooterPublic(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line_circle, "field 'mViewCircle' and method 'clickFooterCircle'");
    target.mViewCircle = view;
    lineCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFooterCircle(p0);
      }
    });
    target.tvOwnNotice = Utils.findRequiredViewAsType(source, R.id.tv_own_notice, "field 'tvOwnNotice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_own_notice_container, "field 'llOwnNoticeContainer' and method 'jumpToPay'");
    // castView narrows the already-found view for the typed field, while the untyped reference is
    // kept for detaching its listener later.
    target.llOwnNoticeContainer = Utils.castView(view, R.id.ll_own_notice_container, "field 'llOwnNoticeContainer'", LinearLayout.class);
    llOwnNoticeContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToPay(p0);
      }
    });
    // From here on, views get click handlers only; no activity field is assigned.
    view = Utils.findRequiredView(source, R.id.header_title, "method 'clickHeadLeftSwitchZone'");
    headerTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHeadLeftSwitchZone(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_to_scan, "method 'clickHeadScanView'");
    ivToScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHeadScanView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_release, "method 'clickFooterShowRelease'");
    rlReleaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFooterShowRelease(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line_home, "method 'clickFooterHome'");
    lineHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFooterHome(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_msg_count, "method 'clickHeadMsgView'");
    ivMsgCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHeadMsgView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied into a local variable so the field can be nulled first while the activity's fields
    // are still reachable.
    MainActivity target = this.target;
    // Calling unbind twice fails here rather than hitting nulls further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the view tree.
    target.imgMsgDot = null;
    target.imgMy = null;
    target.mRefreshView = null;
    target.mScrollView = null;
    target.mBaseLayout = null;
    target.mViewPublic = null;
    target.mViewCircle = null;
    target.tvOwnNotice = null;
    target.llOwnNoticeContainer = null;

    // Each listener holds the activity, so the listeners are detached before the reference is
    // dropped. That stops the views from keeping the activity reachable.
    rlSunlightPropertyView.setOnClickListener(null);
    rlSunlightPropertyView = null;
    lineCircleView.setOnClickListener(null);
    lineCircleView = null;
    llOwnNoticeContainerView.setOnClickListener(null);
    llOwnNoticeContainerView = null;
    headerTitleView.setOnClickListener(null);
    headerTitleView = null;
    ivToScanView.setOnClickListener(null);
    ivToScanView = null;
    rlReleaseView.setOnClickListener(null);
    rlReleaseView = null;
    lineHomeView.setOnClickListener(null);
    lineHomeView = null;
    ivMsgCountView.setOnClickListener(null);
    ivMsgCountView = null;
  }
}
