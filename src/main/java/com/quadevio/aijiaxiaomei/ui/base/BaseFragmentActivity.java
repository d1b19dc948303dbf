/*
 * Base activity for fragment-hosting screens. It applies the app status bar style on creation,
 * swallows a touch-down that comes within 300 ms of the last accepted one, and offers a title
 * setter and an animated finish. Its tap filter runs before the one inherited from
 * BaseOriginActivity, and each keeps its own timestamp.
 */
package com.quadevio.aijiaxiaomei.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

public class BaseFragmentActivity extends BaseOriginActivity {
    protected Activity cxt;
    protected Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);

    }


    private long lastClickTime = 0;

    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Example: downs at 1000 ms and 1250 ms are 250 ms apart, so the second is swallowed and
     * lastClickTime stays 1000. A third down at 1400 is 400 ms after it and is accepted. Only
     * accepted downs move the timestamp.
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD <= 300) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    protected void setTitle(String title) {
        TextView tv_title = (TextView) findViewById(R.id.header_title);
        tv_title.setText(title);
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
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

}
