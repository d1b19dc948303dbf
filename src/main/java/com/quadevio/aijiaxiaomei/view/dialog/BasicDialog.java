/*
 * Wraps a platform Dialog whose layout and theme come from a subclass. The constructor calls
 * getDialogStyleId and getView before any subclass constructor body runs, so those methods may
 * only use mContext and mLayoutInflater, never fields the subclass sets itself. The other public
 * methods pass straight on to the wrapped dialog.
 */
package com.quadevio.aijiaxiaomei.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BasicDialog {
    private Dialog mDialog;
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    public BasicDialog(Context context) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // A style id of 0 means the dialog is built with the context's default theme.
        if (getDialogStyleId() == 0) {
            mDialog = new Dialog(context);
        } else {
            mDialog = new Dialog(context, getDialogStyleId());
        }
        // The no-title feature is requested before setContentView, as the platform requires window
        // features to be set before content is added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(getView());
        // The soft keyboard is kept hidden whenever the dialog window gets focus.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected abstract int getDialogStyleId();

    protected abstract View getView();

    public BasicDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    protected Window getWindow() {
        return mDialog.getWindow();
    }
}
