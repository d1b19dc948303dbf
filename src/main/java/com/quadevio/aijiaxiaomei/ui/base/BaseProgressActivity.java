/*
 * Base activity that owns one progress dialog and lets subclasses show it after a one-second delay
 * or at once, then dismiss it. The canShow flag links the delayed show tasks posted on the handler
 * with dismiss, so a dismiss during the delay cancels the show. It also drops touch-downs that
 * come too soon after the last accepted one, wires the shared header views, and slides out on
 * finish.
 */
package com.quadevio.aijiaxiaomei.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.receiver.BroadReceiver;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

public class BaseProgressActivity extends BaseOriginActivity {

    public ProgressDialog progressDialog;
    /**
     * Cleared by dismiss and set by the reShow methods; the delayed tasks read it when they run,
     * not when they are posted.
     */
    private boolean canShow = true;

    private Handler handler = new Handler();
    protected Dialog dialog;
    /**
     * setFailed() with no argument changes nothing while this is null.
     */
    protected BaseProgressActivity cxt;
    /**
     * Time of the last accepted touch-down; starting at 0 lets the first touch pass.
     */
    private long lastClickTime = 0;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);

        // Built here but not shown; only the reShow methods call show().
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress));
        progressDialog.setCanceledOnTouchOutside(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canShow && progressDialog != null)
                    if (cxt != null)
                        ;
            }
        }, 1000);
    }

    /**
     * A touch-down judged a fast double click is consumed by returning true and never reaches any
     * view; all other actions pass through.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only accepted taps move lastClickTime, so taps at 1000, 1200 and 1400 ms give accept (last =
     * 1000), reject (gap 200), accept (gap 400).
     */
    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD <= 300) { // 快速点击间隔时间(可根据需求修改)
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Makes the back key unable to cancel the dialog; outside touches are governed separately.
     */
    protected void setUnCanceled() {

        if (progressDialog != null)
            progressDialog.setCancelable(false);
    }

    /**
     * The content view must hold a TextView with id header_title.
     */
    protected void setTitle(String title) {
        ((TextView) findViewById(R.id.header_title)).setText(title);
    }

    protected void setLeftBack() {
        View view = findViewById(R.id.header_left);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishwithAnim();
            }
        });
    }

    /**
     * Unlike setLeftBack, header_left must be a TextView here, since its text is cleared.
     */
    protected void setNoLeftTitle() {
        TextView tv = (TextView) findViewById(R.id.header_left);
        tv.setVisibility(View.VISIBLE);
        tv.setText("");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishwithAnim();
            }
        });
    }

    protected void setRight(String txt, View.OnClickListener l) {
        TextView rightbtn = (TextView) findViewById(R.id.header_right);
        rightbtn.setVisibility(View.VISIBLE);
        rightbtn.setText(txt);
        rightbtn.setOnClickListener(l);
    }

    protected void setRightImg(int resId, View.OnClickListener l) {
        ImageView rightbtn = (ImageView) findViewById(R.id.header_right_img);
        rightbtn.setVisibility(View.VISIBLE);
        rightbtn.setImageResource(resId);
        rightbtn.setOnClickListener(l);
    }

    /**
     * canShow is cleared before hiding so a show still waiting on the handler is skipped.
     */
    public void dismiss() {
        canShow = false;
        if (progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    protected void setFailed() {
        if (progressDialog != null && cxt != null) {
            progressDialog.setMessage(cxt.getString(R.string.progress_fail));
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    public void setFailed(String errorInfo) {
        if (progressDialog != null) {
            progressDialog.setMessage(errorInfo);
            progressDialog.setCanceledOnTouchOutside(true);
        }

    }

    /**
     * Keeps the current message, so text set by setFailed stays unless reShowWait is used instead.
     */
    public void reShow() {
        canShow = true;
        progressDialog.setCanceledOnTouchOutside(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canShow)

                    progressDialog.show();
            }
        }, 1000);


    }

    public void reShowWait() {
        canShow = true;
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("请稍后");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canShow)
                    progressDialog.show();
            }
        }, 1000);
    }


    /**
     * Shows at once with no delay; back and outside touches cannot close it, so only dismiss hides
     * it.
     */
    protected void reShowQuick() {
        canShow = true;
        progressDialog.setMessage("请稍后");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the push action reaches Dopush; broadcasts with other actions are ignored.
     */
    public class BaseReceive extends BroadReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.itianluo.pushsend")) {
                Dopush();
            }
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void Dopush() {

    }

    public void finishwithAnim() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed shows so none runs on a destroyed activity; since the handler is
        // then null, reShow and reShowWait must not be called afterwards.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

}
