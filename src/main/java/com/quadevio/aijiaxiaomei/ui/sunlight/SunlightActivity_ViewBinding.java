/*
 * Connects SunlightActivity's annotated fields and click handlers to the views in its layout, and
 * undoes that link on unbind. The constructor looks up every required view by id (each lookup is
 * required) and casts it to the field's type. The five click targets get debounced listeners that
 * call the matching activity method, and each target is kept in its own field so unbind can detach
 * its listener. unbind nulls the activity's view fields, then removes and drops each kept
 * listener.
 */
package com.quadevio.aijiaxiaomei.ui.sunlight;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;
import com.quadevio.aijiaxiaomei.widget.tablayout.SegmentTabLayout;

public class SunlightActivity_ViewBinding implements Unbinder {
  private SunlightActivity target;

  /**
   * These fields keep a reference to each click target only so unbind can clear its listener;
   * views that are only fields are not kept here.
   */
  private View rlClilcShouZhiView;
  private View lineCircleView;
  private View lineIndexView;
  private View rlReleaseView;
  private View lineHomeView;

  /**
   * Binds against the activity's decor view, which holds the whole inflated layout.
   */
  public SunlightActivity_ViewBinding(SunlightActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SunlightActivity_ViewBinding(final SunlightActivity target, View source) {
    this.target = target;

    target.mSTLayout = Utils.findRequiredViewAsType(source, R.id.mSTLayout, "field 'mSTLayout'", SegmentTabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    View view;
    // This view is both a field and a click target, so it is found once as a plain View, cast for
    // the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.rl_clilc_shou_zhi, "field 'rl_clilc_shou_zhi' and method 'showPayInfo'");
    target.rl_clilc_shou_zhi = Utils.castView(view, R.id.rl_clilc_shou_zhi, "field 'rl_clilc_shou_zhi'", LinearLayout.class);
    rlClilcShouZhiView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap on the card
    // opens at most one web page or login screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPayInfo(p0);
      }
    });
    target.iv_dot4 = Utils.findRequiredViewAsType(source, R.id.iv_dot4, "field 'iv_dot4'", MarkImageView.class);
    target.iv_dot2 = Utils.findRequiredViewAsType(source, R.id.iv_dot2, "field 'iv_dot2'", MarkImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppbar'", AppBarLayout.class);
    target.mCollapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'", CollapsingToolbarLayout.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_in_out_title, "field 'mTvTitle'", TextView.class);
    target.mJump = Utils.findRequiredViewAsType(source, R.id.tv_jump_to_url, "field 'mJump'", TextView.class);
    target.mInMoney = Utils.findRequiredViewAsType(source, R.id.tv_in_money, "field 'mInMoney'", TextView.class);
    target.mOutMoney = Utils.findRequiredViewAsType(source, R.id.tv_out_money, "field 'mOutMoney'", TextView.class);
    target.mTvLeftMoney = Utils.findRequiredViewAsType(source, R.id.tv_left_money, "field 'mTvLeftMoney'", TextView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_left_icon, "field 'mIvIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.line_circle, "field 'lineCircle' and method 'jumpToCircle'");
    target.lineCircle = Utils.castView(view, R.id.line_circle, "field 'lineCircle'", LinearLayout.class);
    lineCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToCircle(p0);
      }
    });
    // line_index has no matching field, so it is only looked up, kept for unbinding and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.line_index, "method 'jumpToMainActivity'");
    lineIndexView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToMainActivity(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_release, "method 'jumpToRelease'");
    rlReleaseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToRelease(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line_home, "method 'jumpToMyTab'");
    lineHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpToMyTab(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SunlightActivity target = this.target;
    // A second unbind call fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSTLayout = null;
    target.pager = null;
    target.rl_clilc_shou_zhi = null;
    target.iv_dot4 = null;
    target.iv_dot2 = null;
    target.mToolbar = null;
    target.mAppbar = null;
    target.mCollapsingToolbar = null;
    target.mNickname = null;
    target.mTvTitle = null;
    target.mJump = null;
    target.mInMoney = null;
    target.mOutMoney = null;
    target.mTvLeftMoney = null;
    target.mIvIcon = null;
    target.lineCircle = null;

    // Removing each listener drops the anonymous listener's hold on the activity after unbinding.
    rlClilcShouZhiView.setOnClickListener(null);
    rlClilcShouZhiView = null;
    lineCircleView.setOnClickListener(null);
    lineCircleView = null;
    lineIndexView.setOnClickListener(null);
    lineIndexView = null;
    rlReleaseView.setOnClickListener(null);
    rlReleaseView = null;
    lineHomeView.setOnClickListener(null);
    lineHomeView = null;
  }
}
