/*
 * Connects PrivacyActivity's annotated fields to views found under a root view and routes clicks
 * on the two rows to its click handlers. The constructor does all the lookups in one pass. unbind
 * reverses it by clearing the fields and listeners, and it can succeed only once.
 */
package com.quadevio.aijiaxiaomei.ui.privacy;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PrivacyActivity_ViewBinding implements Unbinder {
  private PrivacyActivity target;

  private View privateLetterView;

  private View bagClickView;

  /**
   * Uses the window's decor view as the root, so the activity must already have called
   * setContentView.
   */
  public PrivacyActivity_ViewBinding(PrivacyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PrivacyActivity_ViewBinding(final PrivacyActivity target, View source) {
    this.target = target;

    View view;
    target.tvPrivateLetter = Utils.findRequiredViewAsType(source, R.id.tv_private_content, "field 'tvPrivateLetter'", TextView.class);
    target.tvPrivateTitle = Utils.findRequiredViewAsType(source, R.id.tv_private_title, "field 'tvPrivateTitle'", TextView.class);
    // Throws if the id is missing from the layout; the description string is used in the error
    // message.
    view = Utils.findRequiredView(source, R.id.rl_private_letter, "field 'rlPrivateLetter' and method 'clickChoosePeivacy'");
    target.rlPrivateLetter = Utils.castView(view, R.id.rl_private_letter, "field 'rlPrivateLetter'", RelativeLayout.class);
    // Kept so unbind can detach the listener later, after the target's fields have been nulled.
    privateLetterView = view;
    // The debouncing listener drops a rapid repeat click, so one tap cannot open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickChoosePeivacy(v);
      }
    });
    target.tvBagSetting = Utils.findRequiredViewAsType(source, R.id.tv_bag_content, "field 'tvBagSetting'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_bag_click, "field 'rlBagClick' and method 'clickChooseBag'");
    target.rlBagClick = Utils.castView(view, R.id.rl_bag_click, "field 'rlBagClick'", RelativeLayout.class);
    bagClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickChooseBag(v);
      }
    });
    target.tvBagTitle = Utils.findRequiredViewAsType(source, R.id.tv_bag_title, "field 'tvBagTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    PrivacyActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPrivateLetter = null;
    target.tvPrivateTitle = null;
    target.rlPrivateLetter = null;
    target.tvBagSetting = null;
    target.rlBagClick = null;
    target.tvBagTitle = null;

    privateLetterView.setOnClickListener(null);
    privateLetterView = null;
    bagClickView.setOnClickListener(null);
    bagClickView = null;
  }
}
