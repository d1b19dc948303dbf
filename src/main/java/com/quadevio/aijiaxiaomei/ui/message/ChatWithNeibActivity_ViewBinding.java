/*
 * Looks up the chat screen's list, refresh view, text input, add panel and send button by id in a
 * view tree and assigns them to ChatWithNeibActivity's fields; unbind nulls those fields and may
 * run only once.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;

public class ChatWithNeibActivity_ViewBinding implements Unbinder {
  private ChatWithNeibActivity target;

  public ChatWithNeibActivity_ViewBinding(ChatWithNeibActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public ChatWithNeibActivity_ViewBinding(ChatWithNeibActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name appears in that error.
    target.list = Utils.findRequiredViewAsType(source, R.id.pts_list, "field 'list'", ListView.class);
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    target.etx_content = Utils.findRequiredViewAsType(source, R.id.etx_content, "field 'etx_content'", EditText.class);
    target.li_add = Utils.findRequiredViewAsType(source, R.id.li_add, "field 'li_add'", LinearLayout.class);
    target.btn_send = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'btn_send'", Button.class);
  }


  @Override
  public void unbind() {
    ChatWithNeibActivity target = this.target;
    // A second unbind throws; target is cleared before the fields are nulled, so this binding
    // keeps no reference to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.mRefreshView = null;
    target.etx_content = null;
    target.li_add = null;
    target.btn_send = null;
  }
}
