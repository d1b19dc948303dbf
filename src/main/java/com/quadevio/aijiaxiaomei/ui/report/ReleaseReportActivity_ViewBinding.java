/*
 * Connects ReleaseReportActivity's annotated fields to views found under a source view, and routes
 * btn_complete clicks through a debouncing listener to hideSoftInoput. unbind clears those fields
 * and the listener and may run only once.
 */
package com.quadevio.aijiaxiaomei.ui.report;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;

public class ReleaseReportActivity_ViewBinding implements Unbinder {
  private ReleaseReportActivity target;

  private View completeButtonView;

  public ReleaseReportActivity_ViewBinding(ReleaseReportActivity target) {
    // With no explicit source, views are searched under the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ReleaseReportActivity_ViewBinding(final ReleaseReportActivity target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_imgs, "field 'mGridView'", NoScrollGridView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    // Fetched untyped first because the same view is both cast into a field and given a click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_complete, "field 'completeButton' and method 'hideSoftInoput'");
    target.completeButton = Utils.castView(view, R.id.btn_complete, "field 'completeButton'", Button.class);
    // Kept so unbind can detach the listener after the target's fields are cleared.
    completeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideSoftInoput(v);
      }
    });
  }

  @Override
  public void unbind() {
    ReleaseReportActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mGridView = null;
    target.submit = null;
    target.completeButton = null;

    // Removing the listener drops the anonymous class's reference to the activity held by the
    // view.
    completeButtonView.setOnClickListener(null);
    completeButtonView = null;
  }
}
