/*
 * Connects seven views of the activity detail screen to the activity's fields. Four of them also
 * get click listeners that forward to activity methods. The constructor looks up each required
 * view by id, casts it to its declared type, and assigns it. For clickable views it also stores
 * the view in a field of this binding and attaches a listener. unbind nulls the activity's fields
 * first and then detaches each listener through the stored views.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.scroll.Api23ScrollView;

public class ActiviDetailActivity_ViewBinding implements Unbinder {
  private ActiviDetailActivity target;

  /**
   * These four fields hold the views that received click listeners. unbind reaches them here
   * because by then the activity's own fields are already null.
   */
  private View imgGo2TopClick;
  private View tvPingLunCountClick;
  private View tvZanCountClick;
  private View btnBuyOrPriceClick;

  public ActiviDetailActivity_ViewBinding(ActiviDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActiviDetailActivity_ViewBinding(final ActiviDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mRefreshView = Utils.findRequiredViewAsType(source, R.id.x_refresh_view, "field 'mRefreshView'", XRefreshView.class);
    // Lookup and cast are split so the same view object can be assigned to the field and given a
    // listener. The description string names both the field and the method for the error thrown
    // when the id is absent.
    view = Utils.findRequiredView(source, R.id.img_goto_top, "field 'imgGo2Top' and method 'clickScrollTop'");
    target.imgGo2Top = Utils.castView(view, R.id.img_goto_top, "field 'imgGo2Top'", ImageView.class);
    imgGo2TopClick = view;
    // The debouncing base class decides which clicks reach doClick; each allowed click passes the
    // clicked view on to the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickScrollTop(v);
      }
    });
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.xs_scrollview, "field 'mScrollView'", Api23ScrollView.class);
    view = Utils.findRequiredView(source, R.id.tv_discuss_count, "field 'tvPingLunCount' and method 'clickPingLunBtn'");
    target.tvPingLunCount = Utils.castView(view, R.id.tv_discuss_count, "field 'tvPingLunCount'", TextView.class);
    tvPingLunCountClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPingLunBtn(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_zan_count, "field 'tvZanCount' and method 'clickZanyBtn'");
    target.tvZanCount = Utils.castView(view, R.id.tv_zan_count, "field 'tvZanCount'", TextView.class);
    tvZanCountClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickZanyBtn(v);
      }
    });
    target.mUsersMsg = Utils.findRequiredViewAsType(source, R.id.tv_users_msg, "field 'mUsersMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_buy_or_price, "field 'btnBuyOrPrice' and method 'clickBuyButton'");
    target.btnBuyOrPrice = Utils.castView(view, R.id.btn_buy_or_price, "field 'btnBuyOrPrice'", Button.class);
    btnBuyOrPriceClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBuyButton(v);
      }
    });
  }

  @Override
  public void unbind() {
    ActiviDetailActivity target = this.target;
    // Unbinding a second time throws, because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefreshView = null;
    target.imgGo2Top = null;
    target.mScrollView = null;
    target.tvPingLunCount = null;
    target.tvZanCount = null;
    target.mUsersMsg = null;
    target.btnBuyOrPrice = null;

    // The listener must be removed through the stored view, since target.imgGo2Top was already
    // nulled a few lines above.
    imgGo2TopClick.setOnClickListener(null);
    imgGo2TopClick = null;
    tvPingLunCountClick.setOnClickListener(null);
    tvPingLunCountClick = null;
    tvZanCountClick.setOnClickListener(null);
    tvZanCountClick = null;
    btnBuyOrPriceClick.setOnClickListener(null);
    btnBuyOrPriceClick = null;
  }
}
