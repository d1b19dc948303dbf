/*
 * Assigns ReleaseSuccessActivity's four annotated fields from views found under a root view, which
 * defaults to the window's decor view. Each lookup throws if the id is missing or the view has
 * another type. unbind nulls those fields and throws if it is called a second time. No click
 * listeners are set here, because the activity attaches its own in intListener.
 */
package com.quadevio.aijiaxiaomei.ui.release;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class ReleaseSuccessActivity_ViewBinding implements Unbinder {
  private ReleaseSuccessActivity target;

  public ReleaseSuccessActivity_ViewBinding(ReleaseSuccessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReleaseSuccessActivity_ViewBinding(ReleaseSuccessActivity target, View source) {
    this.target = target;

    target.tvOwnNotice = Utils.findRequiredViewAsType(source, R.id.tv_own_notice, "field 'tvOwnNotice'", TextView.class);
    target.btnGoPayment = Utils.findRequiredViewAsType(source, R.id.btn_go_payment, "field 'btnGoPayment'", Button.class);
    target.llOwnNotice = Utils.findRequiredViewAsType(source, R.id.ll_own_notice, "field 'llOwnNotice'", LinearLayout.class);
    target.btnJumpMain = Utils.findRequiredViewAsType(source, R.id.btn_jump_main, "field 'btnJumpMain'", Button.class);
  }

  @Override
  public void unbind() {
    ReleaseSuccessActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOwnNotice = null;
    target.btnGoPayment = null;
    target.llOwnNotice = null;
    target.btnJumpMain = null;
  }
}
