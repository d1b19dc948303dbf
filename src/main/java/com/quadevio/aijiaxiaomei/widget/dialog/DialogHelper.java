/*
 * Each showDialog call builds and shows a new dialog. The cancel button, the back key and an
 * outside touch all lead to clickCancel, and the confirm button leads to clickConfirm. Every path
 * hands the listener the same Dialog object so it can dismiss it there.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;

/**
 * 通用确认框（底部弹出，布局 dialog_confirm）：显示提示语和取消/确定两个按钮，
 * 点击结果交给 DialogButtonListener，由调用方决定何时关闭对话框。
 */
public class DialogHelper {

    public static void showDialog(Activity activity, String message, String cancelText, String confirmText,
                                  final DialogButtonListener listener) {
        // A new Dialog is made on every call, so calling twice stacks two dialogs.
        final Dialog dialog = new Dialog(activity, R.style.mask_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.win_title);
        TextView tvCancel = (TextView) view.findViewById(R.id.win_cannel);
        TextView tvSure = (TextView) view.findViewById(R.id.win_sure);
        tvTitle.setText(message);
        tvCancel.setText(cancelText);
        tvSure.setText(confirmText);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does not dismiss the dialog itself; if the listener does not dismiss
                // it, the dialog stays up.
                listener.clickCancel(dialog);
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickConfirm(dialog);
            }
        });
        // 返回键、点击外部关闭时也按"取消"处理，调用方借此恢复按钮状态
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface d) {
                // Passes the outer dialog rather than d, so both cancel paths give the listener
                // the same reference.
                listener.clickCancel(dialog);
            }
        });
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // For a finishing activity the dialog is built but never shown, and the listener is never
        // called.
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Setting MATCH_PARENT after show makes the bottom dialog span the full screen width.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * listener must be non-null, because the button handlers call it without checking.
     */
    public interface DialogButtonListener {
        void clickConfirm(Dialog dialog);

        void clickCancel(Dialog dialog);
    }
}
