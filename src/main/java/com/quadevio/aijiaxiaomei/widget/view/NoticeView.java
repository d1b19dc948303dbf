/*
 * Provides a centered one-button notice dialog inflated from dialog_notice, in three constructor
 * forms. The forms differ only in which text views they fill and what the confirm button does.
 * Each constructor builds the Dialog, wires win_sure, centers the window and sets the content to
 * full size. show and hide then only display or dismiss that Dialog. The intent-taking form can
 * also navigate away and close the calling Activity on confirm.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;

public class NoticeView {
    private Dialog dialog = null;

    /**
     * Puts content into win_title_more only; win_title keeps whatever the layout defines. Confirm
     * just dismisses.
     */
    public NoticeView(Activity cxt, String content) {
        dialog = new Dialog(cxt, R.style.mask_dialog);
        LinearLayout dialog_layout = (LinearLayout) LayoutInflater.from(cxt)
                .inflate(R.layout.dialog_notice, null);
        TextView title = (TextView) dialog_layout
                .findViewById(R.id.win_title_more);
        title.setText(content);
        TextView sure = (TextView) dialog_layout
                .findViewById(R.id.win_sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

    /**
     * Works like the content-only form, but on confirm it first starts the given intent and
     * finishes mActivity when the intent is non-null. With a null intent it behaves as a plain
     * dismiss.
     */
    public NoticeView(Activity mActivity, String content, final Intent intent) {

        dialog = new Dialog(mActivity, R.style.mask_dialog);
        LinearLayout dialog_layout = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.dialog_notice, null);
        TextView title = (TextView) dialog_layout
                .findViewById(R.id.win_title_more);
        title.setText(content);
        TextView sure = (TextView) dialog_layout
                .findViewById(R.id.win_sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (intent != null) {
                    // Finishing mActivity removes the caller from the back stack, so pressing back
                    // on the started screen does not return here; the dialog is dismissed in
                    // either branch.
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }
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

    /**
     * Fills both the heading (win_title) and the detail line (win_title_more); confirm only
     * dismisses.
     */
    public NoticeView(Activity cxt, String titleText, String titleMoreText) {
        dialog = new Dialog(cxt, R.style.mask_dialog);
        LinearLayout dialog_layout = (LinearLayout) LayoutInflater.from(cxt)
                .inflate(R.layout.dialog_notice, null);
        TextView title = (TextView) dialog_layout.findViewById(R.id.win_title);
        TextView title_more = (TextView) dialog_layout
                .findViewById(R.id.win_title_more);
        title.setText(titleText);
        title_more.setText(titleMoreText);

        TextView sure = (TextView) dialog_layout
                .findViewById(R.id.win_sure);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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


    /**
     * No cancel flags are set here, unlike NickView, so cancel behaviour is left to the Dialog and
     * its mask_dialog theme. Closing that way skips the confirm handler and any intent it carries.
     */
    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
