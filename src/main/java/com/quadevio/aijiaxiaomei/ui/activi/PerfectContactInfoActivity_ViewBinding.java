/*
 * Binds the activity's views and click handlers by resource id, in the ButterKnife manner. The
 * constructor looks up each required view, stores it in the activity's field, and attaches a
 * debouncing listener that forwards to the matching click method. unbind reverses this: it clears
 * the fields, removes the listeners, and forbids a second call.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PerfectContactInfoActivity_ViewBinding implements Unbinder {
  private PerfectContactInfoActivity target;

  /**
   * Views with listeners are kept here so unbind can detach them.
   */
  private View viewZoneName;

  private View viewHouseName;

  private View viewUserIdentity;

  private View viewSaveButton;

  public PerfectContactInfoActivity_ViewBinding(PerfectContactInfoActivity target) {
    // Without an explicit root, views are searched under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PerfectContactInfoActivity_ViewBinding(final PerfectContactInfoActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text names the field and method for that
    // error.
    view = Utils.findRequiredView(source, R.id.tv_zone_name, "field 'tvZoneName' and method 'clickChooseZone'");
    target.tvZoneName = Utils.castView(view, R.id.tv_zone_name, "field 'tvZoneName'", TextView.class);
    viewZoneName = view;
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickChooseZone(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_house_name, "field 'tvHouseName' and method 'clickChooseHouse'");
    target.tvHouseName = Utils.castView(view, R.id.tv_house_name, "field 'tvHouseName'", TextView.class);
    viewHouseName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickChooseHouse(v);
      }
    });
    // The name field has no click handler, so only the activity field is set and no view is kept.
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_user_identity, "field 'tvUserIdentity' and method 'clickChooseUserIdentity'");
    target.tvUserIdentity = Utils.castView(view, R.id.tv_user_identity, "field 'tvUserIdentity'", TextView.class);
    viewUserIdentity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickChooseUserIdentity(v);
      }
    });
    // The save button has a handler but no activity field, so it is stored only for unbinding.
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'clickSaveButton'");
    viewSaveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSaveButton(v);
      }
    });
  }

  @Override
  public void unbind() {
    PerfectContactInfoActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvZoneName = null;
    target.tvHouseName = null;
    target.etUserName = null;
    target.tvUserIdentity = null;

    // Removing each listener drops the anonymous classes that still refer to the activity.
    viewZoneName.setOnClickListener(null);
    viewZoneName = null;
    viewHouseName.setOnClickListener(null);
    viewHouseName = null;
    viewUserIdentity.setOnClickListener(null);
    viewUserIdentity = null;
    viewSaveButton.setOnClickListener(null);
    viewSaveButton = null;
  }
}
