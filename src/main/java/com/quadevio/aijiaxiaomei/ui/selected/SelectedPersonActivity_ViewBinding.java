/*
 * Binds the activity's mListView to the lv_list view found in a source view, which defaults to the
 * window's decor view, and clears it again in unbind.
 */
package com.quadevio.aijiaxiaomei.ui.selected;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;

public class SelectedPersonActivity_ViewBinding implements Unbinder {
  private SelectedPersonActivity target;

  public SelectedPersonActivity_ViewBinding(SelectedPersonActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SelectedPersonActivity_ViewBinding(SelectedPersonActivity target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    SelectedPersonActivity target = this.target;
    // A second unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
