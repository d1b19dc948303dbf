/*
 * Binds the detail screen's views into UnifiedDetailActivity's fields and wires two debounced
 * click handlers, then undoes both in unbind. The constructor finds each required view by ID
 * inside the source view and casts it to the field's type. The two clickable views are also kept
 * in this object's own fields, so unbind can detach their listeners after the target is released.
 * unbind may run only once; a second call throws because target has already been cleared.
 */
package com.quadevio.aijiaxiaomei.ui.sunlight;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.image.head.CoverView;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;

/**
 * 统一详情页（报事、报修、投诉、表扬）的界面
 */

public class UnifiedDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; it stays set until unbind, and null means the bindings are cleared.
   */
  private UnifiedDetailActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View llTaskLayoutView;
  private View tvMsgUpdateProgressView;

  public UnifiedDetailActivity_ViewBinding(UnifiedDetailActivity target) {
    // The decor view holds the whole window layout, so the activity must have set its content view
    // before this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public UnifiedDetailActivity_ViewBinding(final UnifiedDetailActivity target, View source) {
    this.target = target;

    View view;
    // A missing ID or a view of the wrong type makes the lookup fail, with a message built from
    // the quoted field description.
    target.cvHeads = Utils.findRequiredViewAsType(source, R.id.cv_heads, "field 'cvHeads'", CoverView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvPositionName = Utils.findRequiredViewAsType(source, R.id.tv_position_name, "field 'tvPositionName'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.nine_grid_view = Utils.findRequiredViewAsType(source, R.id.nine_grid_view, "field 'nine_grid_view'", NineImageLayout.class);
    target.tvYuyueVisitTime = Utils.findRequiredViewAsType(source, R.id.tv_yuyue_visit_time, "field 'tvYuyueVisitTime'", TextView.class);
    target.tvOccurTimeAddress = Utils.findRequiredViewAsType(source, R.id.tv_occur_time_address, "field 'tvOccurTimeAddress'", TextView.class);
    target.tvHappenPlace = Utils.findRequiredViewAsType(source, R.id.tv_happen_place, "field 'tvHappenPlace'", TextView.class);
    target.tvTaskType = Utils.findRequiredViewAsType(source, R.id.tv_task_type, "field 'tvTaskType'", TextView.class);
    target.tvTaskBody = Utils.findRequiredViewAsType(source, R.id.tv_task_body, "field 'tvTaskBody'", TextView.class);
    // The lookup and the cast are separate steps because this one view backs both a field and a
    // click method, and the description names both.
    view = Utils.findRequiredView(source, R.id.ll_task_layout, "field 'llTaskLayout' and method 'clickCastToOriginal'");
    target.llTaskLayout = Utils.castView(view, R.id.ll_task_layout, "field 'llTaskLayout'", LinearLayout.class);
    llTaskLayoutView = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so one double
    // tap calls clickCastToOriginal only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCastToOriginal(p0);
      }
    });
    target.tvCreateInfo = Utils.findRequiredViewAsType(source, R.id.tv_create_info, "field 'tvCreateInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_msg_update_progress, "field 'tvMsgUpdateProgress' and method 'leaveMessage'");
    target.tvMsgUpdateProgress = Utils.castView(view, R.id.tv_msg_update_progress, "field 'tvMsgUpdateProgress'", TextView.class);
    tvMsgUpdateProgressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leaveMessage(p0);
      }
    });
    target.llTaskProgress = Utils.findRequiredViewAsType(source, R.id.ll_task_progress, "field 'llTaskProgress'", LinearLayout.class);
    target.mXRefreshView = Utils.findRequiredViewAsType(source, R.id.rv_task_detail_refresh_view, "field 'mXRefreshView'", XRefreshView.class);
    target.ll_name_layout = Utils.findRequiredViewAsType(source, R.id.ll_name_layout, "field 'll_name_layout'", LinearLayout.class);
    // The divider views are bound as plain Views, so no cast is needed.
    target.divier_yuyue=Utils.findRequiredView(source,R.id.divier_yuyue,"field 'divier_yuyue'");
    target.divier_occur=Utils.findRequiredView(source,R.id.divier_occur,"field 'divier_occur'");
  }

  @Override
  public void unbind() {
    UnifiedDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so the guard above catches any second
    // call.
    this.target = null;

    target.cvHeads = null;
    target.tvName = null;
    target.tvPositionName = null;
    target.tvStatus = null;
    target.tvContent = null;
    target.nine_grid_view = null;
    target.tvYuyueVisitTime = null;
    target.tvOccurTimeAddress = null;
    target.tvHappenPlace = null;
    target.tvTaskType = null;
    target.tvTaskBody = null;
    target.llTaskLayout = null;
    target.tvCreateInfo = null;
    target.tvMsgUpdateProgress = null;
    target.llTaskProgress = null;
    target.mXRefreshView = null;
    target.ll_name_layout = null;
    target.divier_yuyue=null;
    target.divier_occur=null;

    // Removing the listeners stops the views from holding anonymous listeners that still reference
    // the activity.
    llTaskLayoutView.setOnClickListener(null);
    llTaskLayoutView = null;
    tvMsgUpdateProgressView.setOnClickListener(null);
    tvMsgUpdateProgressView = null;
  }
}
