/*
 * Connects AppraiseOwnerActivity's annotated fields and click methods to its views. The
 * constructor finds each required view by id, casts it and assigns it to the activity. The four
 * clickable views get debouncing listeners that forward to the matching activity method, and they
 * are kept so unbind can detach those listeners. unbind clears every field and listener, and a
 * second call throws.
 */
package com.quadevio.aijiaxiaomei.ui.publish;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;

public class AppraiseOwnerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is what makes a repeated unbind fail.
   */
  private AppraiseOwnerActivity target;

  /**
   * These four views are held only so unbind can remove their click listeners.
   */
  private View completeButtonView;

  private View ratingGoodView;

  private View ratingMinView;

  private View ratingLowView;

  /**
   * Uses the activity's decor view as the root for every id lookup.
   */
  public AppraiseOwnerActivity_ViewBinding(AppraiseOwnerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppraiseOwnerActivity_ViewBinding(final AppraiseOwnerActivity target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_imgs, "field 'mGridView'", NoScrollGridView.class);
    target.submit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'submit'", Button.class);
    // Lookup and cast are split here because the same view is needed both for the field and for
    // its click listener; the description string appears in the error if the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_complete, "field 'completeButton' and method 'hideSoftInoput'");
    target.completeButton = Utils.castView(view, R.id.btn_complete, "field 'completeButton'", Button.class);
    completeButtonView = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive before the first one has
    // finished dispatching.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideSoftInoput(v);
      }
    });
    target.rb_ratings = Utils.findRequiredViewAsType(source, R.id.rb_ratings, "field 'rb_ratings'", RatingBar.class);
    target.mImgRatingLayout = Utils.findRequiredViewAsType(source, R.id.ll_img_rating_layout, "field 'mImgRatingLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_rating_good, "field 'btnGood' and method 'clickImgRatingGood'");
    target.btnGood = Utils.castView(view, R.id.img_rating_good, "field 'btnGood'", RadioButton.class);
    ratingGoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickImgRatingGood(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_rating_min, "field 'btnMid' and method 'clickImgRatingMin'");
    target.btnMid = Utils.castView(view, R.id.img_rating_min, "field 'btnMid'", RadioButton.class);
    ratingMinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickImgRatingMin(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_rating_low, "field 'btnLow' and method 'clickImgRatingLow'");
    target.btnLow = Utils.castView(view, R.id.img_rating_low, "field 'btnLow'", RadioButton.class);
    ratingLowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickImgRatingLow(v);
      }
    });
    target.tv_appraise_title = Utils.findRequiredViewAsType(source, R.id.tv_appraise_title, "field 'tv_appraise_title'", TextView.class);
  }

  @Override
  public void unbind() {
    AppraiseOwnerActivity target = this.target;
    // Calling unbind twice fails fast instead of nulling fields of an already released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.mGridView = null;
    target.submit = null;
    target.completeButton = null;
    target.rb_ratings = null;
    target.mImgRatingLayout = null;
    target.btnGood = null;
    target.btnMid = null;
    target.btnLow = null;
    target.tv_appraise_title = null;

    // Removing the listeners drops their references to the activity, which they hold through the
    // captured target.
    completeButtonView.setOnClickListener(null);
    completeButtonView = null;
    ratingGoodView.setOnClickListener(null);
    ratingGoodView = null;
    ratingMinView.setOnClickListener(null);
    ratingMinView = null;
    ratingLowView.setOnClickListener(null);
    ratingLowView = null;
  }
}
