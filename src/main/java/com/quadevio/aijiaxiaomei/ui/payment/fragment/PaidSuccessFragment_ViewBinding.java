/*
 * Binds PaidSuccessFragment's tvCommit from the given view and clears it on unbind; unbinding a
 * second time throws IllegalStateException because target is already null.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class PaidSuccessFragment_ViewBinding implements Unbinder {
  private PaidSuccessFragment target;

  public PaidSuccessFragment_ViewBinding(PaidSuccessFragment target, View source) {
    this.target = target;

    target.tvCommit = Utils.findRequiredViewAsType(source, R.id.tv_commit, "field 'tvCommit'", TextView.class);
  }

  @Override
  public void unbind() {
    PaidSuccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCommit = null;
  }
}
