/*
 * Looks up the sliding tab layout and view pager of MessageActivityNew by id and assigns them to
 * its fields; unbind nulls both and throws if called again.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.tablayout.SlidingTabLayout;

public class MessageActivityNew_ViewBinding implements Unbinder {
  private MessageActivityNew target;

  public MessageActivityNew_ViewBinding(MessageActivityNew target) {
    // Uses the decor view as the lookup root, so the content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public MessageActivityNew_ViewBinding(MessageActivityNew target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tab, "field 'mTabLayout'", SlidingTabLayout.class);
    // This throws if R.id.vp is absent or is not a ViewPager.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp, "field 'mViewPager'", ViewPager.class);
  }


  @Override
  public void unbind() {
    MessageActivityNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
