/*
 * Connects ActiviOrderDetailActivity's annotated fields and click handlers to views in its layout.
 * The constructor finds each required view by id in the given root, casts it and assigns it to the
 * activity. Both buttons get debounced listeners that forward taps to clickBtnCancel and
 * clickBtn2Pay. Those two views are kept so that unbind can detach the listeners after clearing
 * every field; unbind may run only once.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.widget.text.TagTextView;

public class ActiviOrderDetailActivity_ViewBinding implements Unbinder {

    private ActiviOrderDetailActivity target;

    private View btnCancelView;
    private View btn2PayView;

    public ActiviOrderDetailActivity_ViewBinding(ActiviOrderDetailActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ActiviOrderDetailActivity_ViewBinding(final ActiviOrderDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type. The quoted description names the field in that error.
        target.imgOrderCover = Utils.findRequiredViewAsType(source, R.id.img_order_cover, "field 'imgOrderCover'", ImageView.class);
        target.tvOrderTitle = Utils.findRequiredViewAsType(source, R.id.tv_order_title, "field 'tvOrderTitle'", TagTextView.class);
        target.tvOrderSubTitle = Utils.findRequiredViewAsType(source, R.id.tv_order_sub_title, "field 'tvOrderSubTitle'", TextView.class);
        target.tvOrderMoney = Utils.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderMoney'", TextView.class);
        target.mOrderLayout = Utils.findRequiredViewAsType(source, R.id.ll_order_msg, "field 'mOrderLayout'", LinearLayout.class);
        target.tvOrderStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tvOrderStatus'", TextView.class);
        target.mLine = Utils.findRequiredView(source, R.id.line_act, "field 'mLine'");
        target.tvCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_order_create_time, "field 'tvCreateTime'", TextView.class);
        target.imgStatusIcon = Utils.findRequiredViewAsType(source, R.id.img_status_icon, "field 'imgStatusIcon'", ImageView.class);
        // The button is both cast into the field and given the click listener, so its description
        // names the field and the handler.
        view = Utils.findRequiredView(source, R.id.btn_cancel_order, "field 'btnCancel' and method 'clickBtnCancel'");
        target.btnCancel = Utils.castView(view, R.id.btn_cancel_order, "field 'btnCancel'", Button.class);
        btnCancelView = view;
        // A debouncing listener collapses rapid repeated taps into one, which limits duplicate
        // cancel or pay requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickBtnCancel(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_2_pay_order, "field 'btn2Pay' and method 'clickBtn2Pay'");
        target.btn2Pay = Utils.castView(view, R.id.btn_2_pay_order, "field 'btn2Pay'", Button.class);
        btn2PayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.clickBtn2Pay(clicked);
            }
        });
        target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_top, "field 'tvTop'", TextView.class);
        target.ivCode = Utils.findRequiredViewAsType(source, R.id.iv_code, "field 'ivCode'", ImageView.class);
        target.tvDown = Utils.findRequiredViewAsType(source, R.id.tv_down, "field 'tvDown'", TextView.class);
        target.tvUsed = Utils.findRequiredViewAsType(source, R.id.tv_used, "field 'tvUsed'", TextView.class);
        target.tvUnsed = Utils.findRequiredViewAsType(source, R.id.tv_unsed, "field 'tvUnsed'", TextView.class);
        target.llCode = Utils.findRequiredViewAsType(source, R.id.ll_code, "field 'llCode'", LinearLayout.class);
        target.llUse = Utils.findRequiredViewAsType(source, R.id.ll_use, "field 'llUse'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ActiviOrderDetailActivity target = this.target;
        // target doubles as the already-unbound flag, so a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgOrderCover = null;
        target.tvOrderTitle = null;
        target.tvOrderSubTitle = null;
        target.tvOrderMoney = null;
        target.mOrderLayout = null;
        target.tvOrderStatus = null;
        target.mLine = null;
        target.tvCreateTime = null;
        target.imgStatusIcon = null;
        target.btnCancel = null;
        target.btn2Pay = null;
        target.tvTop = null;
        target.ivCode = null;
        target.tvDown = null;
        target.tvUsed = null;
        target.tvUnsed = null;
        target.llCode = null;
        target.llUse = null;

        // Detaching the listeners stops the button views from keeping a reference to the activity
        // through the anonymous classes.
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btn2PayView.setOnClickListener(null);
        btn2PayView = null;
    }
}
