/*
 * Binds the four @BindView fields of NeibCircleActivity by looking up their ids under a root view,
 * which defaults to the window's decor view. unbind nulls the same fields and detaches the target,
 * so a second unbind throws IllegalStateException.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadevio.aijiaxiaomei.R;

public class NeibCircleActivity_ViewBinding implements Unbinder {
  private NeibCircleActivity target;

  public NeibCircleActivity_ViewBinding(NeibCircleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NeibCircleActivity_ViewBinding(NeibCircleActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class, and
    // quotes the field name in its message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppbar'", AppBarLayout.class);
    target.mCollapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'", CollapsingToolbarLayout.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);
  }

  @Override
  public void unbind() {
    NeibCircleActivity target = this.target;
    // Clearing target first makes the guard catch repeated unbind calls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAppbar = null;
    target.mCollapsingToolbar = null;
    target.mNickname = null;
  }
}
