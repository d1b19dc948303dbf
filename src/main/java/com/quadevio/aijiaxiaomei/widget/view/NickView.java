/*
 * Builds a centered modal dialog that shows the signed-in user's avatar, name and building
 * address, all read from AppConfig, and offers two actions. The confirm button opens
 * NeibMsgSetFirstActivity with the current uid. The close icon fires a GET to feed_nick_opt and
 * dismisses the dialog. Callers construct it with an Activity and may swap the avatar through
 * setHead. They then call show, which blocks back-press and outside-touch cancelling and sets the
 * window width; hide dismisses it.
 */
package com.quadevio.aijiaxiaomei.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgSetFirstActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

public class NickView {
    /**
     * Created once per instance in the constructor; show and hide act on this same Dialog, so an
     * instance can be shown again after hide.
     */
    private Dialog dialog = null;
    /**
     * Kept as a field so setHead can reload the avatar after construction.
     */
    private ImageView iv_head;

    public NickView(final Activity cxt) {
        dialog = new Dialog(cxt, R.style.mask_dialog);
        LinearLayout dialog_layout = (LinearLayout) LayoutInflater.from(cxt)
                .inflate(R.layout.dialog_nick, null);
        iv_head = dialog_layout.findViewById(R.id.user_avtar);
        GlideUtils.loadImage(AppConfig.getInstance()
                .getHeadImg_url(), R.drawable.iv_head_default, iv_head);
        TextView tv_name = dialog_layout.findViewById(R.id.tv_name);
        tv_name.setText(AppConfig.getInstance().getName());
        TextView tv_address = dialog_layout
                .findViewById(R.id.tv_address);
        tv_address.setText(AppConfig.getInstance().getHouseInfo()
                .getAddress_dong());

        TextView sure = (TextView) dialog_layout
                .findViewById(R.id.win_sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt,
                        NeibMsgSetFirstActivity.class);
                // The uid is read from AppController at click time, not when the dialog is built.
                intent.putExtra("uid", AppController.uid);
                cxt.startActivity(intent);

            }
        });
        // Because show makes the dialog non-cancelable, this close icon is the only path in this
        // class that calls hide; the confirm button above leaves the dialog open.
        dialog_layout.findViewById(R.id.iv_cha).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request goes out and the dialog is dismissed right away, without
                        // waiting for a reply; neither callback touches the dialog, so the
                        // response does not affect closing.
                        VolleyManager.RequestGet(StringUtils.url("feed_nick_opt?uid=" + AppController.uid), "feed_nick",
                                new VolleyInterface(cxt, true) {
                                    @Override
                                    public void onMySuccess(String result) {

                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {

                                    }
                                });
                        hide();
                    }
                });

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);

        dialog.setContentView(dialog_layout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 背景色透明度
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
    }

    public void setHead(String headImgUrl) {
        GlideUtils.loadImage(headImgUrl, R.drawable.iv_head_default, iv_head);
    }

    public void show() {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        // Width is set after dialog.show() and equals 70% of the stored screen width, truncated to
        // an int: a width of 1080 becomes 756 pixels.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (AppConfig.getInstance().getAndroid_Width() * 0.7); // 设置宽度
        dialogWindow.setAttributes(lp);
    }

    public void hide() {
        dialog.dismiss();
    }
}
