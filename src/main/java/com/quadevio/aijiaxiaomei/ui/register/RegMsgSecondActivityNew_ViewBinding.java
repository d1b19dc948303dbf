/*
 * Binds a RegMsgSecondActivityNew to its layout with ButterKnife. The constructor looks up each
 * required view by id, stores it in the activity's fields, and attaches debounced click listeners
 * on five views. Those listeners forward to getCityList, getZoneList, getHouseInfo, showOwner and
 * submit. The five clickable views are also kept in this object's own fields so unbind can later
 * detach their listeners. unbind clears both the activity's view fields and the listeners, and it
 * may run only once per binding.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class RegMsgSecondActivityNew_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private RegMsgSecondActivityNew target;

  /**
   * Kept only so unbind can remove the click listener from the city row; the other view fields
   * below serve the same purpose for their rows and the next button.
   */
  private View cityView;

  private View zoneView;

  private View houseView;

  private View relationshipView;

  private View nextView;

  /**
   * Binds against the window's decor view, so the activity's content view must already be set when
   * this constructor runs.
   */
  public RegMsgSecondActivityNew_ViewBinding(RegMsgSecondActivityNew target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegMsgSecondActivityNew_ViewBinding(final RegMsgSecondActivityNew target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the source view or the view has
    // another type; the quoted text only names the field in that error.
    target.etxRegName = Utils.findRequiredViewAsType(source, R.id.etx_reg_name, "field 'etxRegName'", EditText.class);
    target.tvCertifyCity = Utils.findRequiredViewAsType(source, R.id.tv_certify_city, "field 'tvCertifyCity'", TextView.class);
    // The view is looked up once and then cast, because the same view is both stored in a field
    // and given a click listener.
    view = Utils.findRequiredView(source, R.id.ll_city, "field 'llCity' and method 'getCityList'");
    target.llCity = Utils.castView(view, R.id.ll_city, "field 'llCity'", LinearLayout.class);
    cityView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks before calling doClick, so the
    // row's handler is not triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getCityList(v);
      }
    });
    target.tvCertifyZone = Utils.findRequiredViewAsType(source, R.id.tv_certify_zone, "field 'tvCertifyZone'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_zone, "field 'llZone' and method 'getZoneList'");
    target.llZone = Utils.castView(view, R.id.ll_zone, "field 'llZone'", LinearLayout.class);
    zoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getZoneList(v);
      }
    });
    target.tvCertifyHouse = Utils.findRequiredViewAsType(source, R.id.tv_certify_house, "field 'tvCertifyHouse'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_house, "field 'llHouse' and method 'getHouseInfo'");
    target.llHouse = Utils.castView(view, R.id.ll_house, "field 'llHouse'", LinearLayout.class);
    houseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getHouseInfo(v);
      }
    });
    target.tvCertifyRelationship = Utils.findRequiredViewAsType(source, R.id.tv_certify_relationship, "field 'tvCertifyRelationship'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_relationship, "field 'llRelationship' and method 'showOwner'");
    target.llRelationship = Utils.castView(view, R.id.ll_relationship, "field 'llRelationship'", LinearLayout.class);
    relationshipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showOwner(v);
      }
    });
    // The next button forwards to submit, the only handler here not attached to a LinearLayout
    // row.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'submit'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit(v);
      }
    });
  }

  @Override
  public void unbind() {
    RegMsgSecondActivityNew target = this.target;
    // A repeated call fails here instead of silently clearing fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding no longer holds the activity.
    this.target = null;

    target.etxRegName = null;
    target.tvCertifyCity = null;
    target.llCity = null;
    target.tvCertifyZone = null;
    target.llZone = null;
    target.tvCertifyHouse = null;
    target.llHouse = null;
    target.tvCertifyRelationship = null;
    target.llRelationship = null;
    target.btnNext = null;

    // Removing each listener drops the anonymous classes, which capture the activity, from views
    // that may outlive it.
    cityView.setOnClickListener(null);
    cityView = null;
    zoneView.setOnClickListener(null);
    zoneView = null;
    houseView.setOnClickListener(null);
    houseView = null;
    relationshipView.setOnClickListener(null);
    relationshipView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
