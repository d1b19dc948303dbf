/*
 * Binds a MyCenterSettingFragment to its inflated layout. Each required view is fetched from
 * source by id and checked for class, and thirteen of them are stored in the fragment's fields.
 * Eight views get a debouncing click listener that forwards to target.onItemViewClick. Those eight
 * clickable views are also kept in this object, so unbind, called once, can null the fields and
 * detach every listener.
 */
package com.quadevio.aijiaxiaomei.ui.mine.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.payment.view.RoundAngleImageView;

public class MyCenterSettingFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value afterwards marks the binding as spent.
   */
  private MyCenterSettingFragment target;

  private View headerLeftClickView;
  private View iconClickView;
  private View pingfenClickView;
  private View aboutUsClickView;
  private View gongyueClickView;
  private View logoutClickView;
  private View unregisterClickView;
  /**
   * layout_nick has no field on the fragment, so this is the only reference to it and the only way
   * unbind can reach its listener.
   */
  private View nickClickView;

  /**
   * Throws IllegalStateException if the layout lacks any listed id or a view is not of the
   * expected class; the message quotes the field and method text passed with the lookup.
   */
  public MyCenterSettingFragment_ViewBinding(final MyCenterSettingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.header_left, "field 'headerLeft' and method 'onItemViewClick'");
    target.headerLeft = Utils.castView(view, R.id.header_left, "field 'headerLeft'", TextView.class);
    headerLeftClickView = view;
    // All eight listeners call the same onItemViewClick with the tapped view, so the fragment
    // tells actions apart by view. Debouncing keeps a rapid double tap from triggering it twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'headerTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_icon, "field 'ivIcon' and method 'onItemViewClick'");
    target.ivIcon = Utils.castView(view, R.id.iv_icon, "field 'ivIcon'", RoundAngleImageView.class);
    iconClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
    target.tvRealName = Utils.findRequiredViewAsType(source, R.id.tv_real_name, "field 'tvRealName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_pingfen, "field 'tvPingfen' and method 'onItemViewClick'");
    target.tvPingfen = Utils.castView(view, R.id.tv_pingfen, "field 'tvPingfen'", TextView.class);
    pingfenClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_about_us, "field 'tvAboutUs' and method 'onItemViewClick'");
    target.tvAboutUs = Utils.castView(view, R.id.tv_about_us, "field 'tvAboutUs'", TextView.class);
    aboutUsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_gongyue, "field 'tvGongyue' and method 'onItemViewClick'");
    target.tvGongyue = Utils.castView(view, R.id.tv_gongyue, "field 'tvGongyue'", TextView.class);
    gongyueClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'tvLogout' and method 'onItemViewClick'");
    target.tvLogout = Utils.castView(view, R.id.tv_logout, "field 'tvLogout'", TextView.class);
    logoutClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
    // The id is tv_unregister while the fragment field is tvUnregigter; both must stay as
    // declared, or the lookup or the assignment will not compile.
    view = Utils.findRequiredView(source, R.id.tv_unregister, "field 'tvUnregigter' and method 'onItemViewClick'");
    target.tvUnregigter = Utils.castView(view, R.id.tv_unregister, "field 'tvUnregigter'", TextView.class);
    unregisterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
    // These two views are only checked for class and stored; no click handling is wired for them
    // here.
    target.tv_service_jump = Utils.findRequiredViewAsType(source, R.id.tv_service_jump, "field 'tv_service_jump'", TextView.class);
    target.tv_promiry_jump = Utils.findRequiredViewAsType(source, R.id.tv_promiry_jump, "field 'tv_promiry_jump'", TextView.class);
    // Click-only binding: the view must exist, but no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.layout_nick, "method 'onItemViewClick'");
    nickClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local so this.target can be nulled before anything else, which makes the guard
    // reject a repeat call.
    MyCenterSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the thirteen fragment fields are nulled here; layout_nick never had a field.
    target.headerLeft = null;
    target.headerTitle = null;
    target.ivIcon = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvRealName = null;
    target.tvPingfen = null;
    target.tvAboutUs = null;
    target.tvGongyue = null;
    target.tvLogout = null;
    target.tvUnregigter = null;
    target.tv_service_jump = null;
    target.tv_promiry_jump = null;

    // Each stored clickable view drops its listener, which captures target, before the reference
    // itself is cleared.
    headerLeftClickView.setOnClickListener(null);
    headerLeftClickView = null;
    iconClickView.setOnClickListener(null);
    iconClickView = null;
    pingfenClickView.setOnClickListener(null);
    pingfenClickView = null;
    aboutUsClickView.setOnClickListener(null);
    aboutUsClickView = null;
    gongyueClickView.setOnClickListener(null);
    gongyueClickView = null;
    logoutClickView.setOnClickListener(null);
    logoutClickView = null;
    unregisterClickView.setOnClickListener(null);
    unregisterClickView = null;
    nickClickView.setOnClickListener(null);
    nickClickView = null;
  }
}
