/*
 * Base for the payment screens. onCreate sets the subclass layout and the status bar, then calls
 * initView, then initFragment with the saved state, so views looked up in initView are ready when
 * fragments are set up. The header helpers write into header_title, header_left and header_right,
 * which the layout from getContentViewId must contain.
 */
package com.quadevio.aijiaxiaomei.ui.payment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

/**
 * 生活缴费相关界面的基类
 */
public abstract class PaymentBaseActivity extends BaseProgressActivity {

    /**
     * The currently shown fragment and its tag; subclasses set and switch them.
     */
    protected Fragment mFragment;
    protected String mFragmentTag;

    protected abstract void initView();

    protected abstract int getContentViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initView, which looks views up in this layout.
        setContentView(getContentViewId());
        cxt = this;
        StatusBarUtils.setStatusBar(this);

        initView();

        initFragment(savedInstanceState);


    }

    protected abstract void initFragment(Bundle savedInstanceState);

    /**
     * The left header calls onBackPressed, so subclass overrides decide where back goes; each call
     * sets the header listener again.
     */
    protected void initTitle(String title) {
        setTitle(title);

        TextView textView = (TextView) findViewById(R.id.header_left);
        textView.setVisibility(View.VISIBLE);
        textView.setText("");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setRightText(String text, View.OnClickListener listener) {
        TextView rightTv = (TextView) findViewById(R.id.header_right);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(text);
        rightTv.setOnClickListener(listener);

    }
    protected void setNoright() {
        TextView rightTv = (TextView) findViewById(R.id.header_right);
        rightTv.setVisibility(View.GONE);
    }

    /**
     * Writes to the header TextView rather than the activity's own title.
     */
    @Override
    protected void setTitle(String title) {
        TextView view = (TextView) findViewById(R.id.header_title);
        view.setText(title);
    }
}
