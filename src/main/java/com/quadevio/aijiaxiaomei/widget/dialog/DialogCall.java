/*
 * The constructor inflates the layout, fills in the title and number, wires both buttons and sets
 * up the window, but shows nothing. show opens the dialog and sets its width, and hide dismisses
 * it. The call button dismisses first and then opens the dial screen, so the user still has to
 * start the call.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;

/**
 * 拨号确认框（布局 dialog_confirm_bag）：显示说明和电话号码，点"呼叫"打开系统拨号界面。
 */
public class DialogCall {

    /**
     * Kept for the finishing check, the screen metrics and starting the dial activity.
     */
    private final Activity cxt;
    private final Dialog dialog;

    public DialogCall(Activity activity, String content, final String mobile) {
        this.cxt = activity;
        dialog = new Dialog(cxt, R.style.mask_dialog);
        View view = LayoutInflater.from(cxt).inflate(R.layout.dialog_confirm_bag, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.win_title);
        TextView tvContent = (TextView) view.findViewById(R.id.win_content);
        TextView tvCancel = (TextView) view.findViewById(R.id.win_cannel);
        TextView tvSure = (TextView) view.findViewById(R.id.win_sure);
        tvTitle.setText(content);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setText(mobile);
        tvCancel.setText("取消");
        tvSure.setText("呼叫");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(true);
    }

    public void show() {
        // A finishing activity gets no dialog, and the caller gets no signal that it was skipped.
        if (cxt.isFinishing()) {
            return;
        }
        dialog.show();
        // Set after show: the width is the screen width minus 80 dp, so a 1080 px screen at
        // density 3 gives 840 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        float density = cxt.getResources().getDisplayMetrics().density;
        lp.width = cxt.getResources().getDisplayMetrics().widthPixels - Math.round(80 * density);
        dialog.getWindow().setAttributes(lp);
    }

    public void hide() {
        // The Dialog object is kept after dismiss, so the same DialogCall can be shown again.
        dialog.dismiss();
    }
}
