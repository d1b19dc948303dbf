/*
 * Base activity that adds header helpers on top of BaseOriginActivity and inherits its double-tap
 * filter and visibility reporting. Each helper looks up a view by a fixed id (tv_left,
 * header_left, header_title, header_right, header). The subclass layout must therefore contain
 * those ids and be set before the helpers are called. finishwithAnim closes the screen with a
 * left-to-right slide, and onDestroy drops the cxt reference.
 */
package com.quadevio.aijiaxiaomei.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;

public class BaseActivity extends BaseOriginActivity {
    protected Activity cxt;
    protected long lastRefreshTime;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * findViewById returns null when the id is missing from the layout, so this and the other
     * header helpers then throw NullPointerException.
     */
    protected void setLeftText(String msg) {
        TextView left = (TextView) findViewById(R.id.tv_left);
        left.setText(msg);
    }

    protected void setLeftBack() {
        View left = findViewById(R.id.header_left);
        left.setVisibility(View.VISIBLE);
        // The left header area calls finishwithAnim rather than plain finish, so back navigation
        // from the header keeps the slide transition.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishwithAnim();
            }
        });
    }

    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.header_title);
        tv_title.setText(title);
    }

    protected void setRight(String right) {
        TextView view = (TextView) findViewById(R.id.header_right);
        view.setText(right);
        view.setVisibility(View.VISIBLE);
    }

    protected void setRight(String right, View.OnClickListener listener) {
        TextView view = (TextView) findViewById(R.id.header_right);
        view.setText(right);
        view.setOnClickListener(listener);
        view.setVisibility(View.VISIBLE);
    }

    protected void setHeaderGone() {
        findViewById(R.id.header).setVisibility(View.GONE);
    }

    protected void setHeaderVisible() {
        findViewById(R.id.header).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void finishwithAnim() {
        finish();
        // overridePendingTransition is called right after finish so the in_from_left/out_to_right
        // pair applies to this closing transition.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cxt = null;
    }

}
