/*
 * Fragment base that owns one lazily created ProgressDialog, which subclasses can later switch to
 * a failure message or close.
 */
package com.quadevio.aijiaxiaomei.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import com.quadevio.aijiaxiaomei.R;

public class BaseListFragment extends Fragment {
    protected Activity cxt;
    protected boolean isRequesting = true;
    protected ProgressDialog progressDialog;

    /**
     * cxt must be set by the subclass before this call because the dialog is built on it; later
     * calls reuse the first dialog.
     */
    protected void initProgressDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(cxt);
            progressDialog.setMessage(getString(R.string.progress));
        }
    }

    protected void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void setFailed() {
        // isAdded guards getString, which needs the fragment attached; after a failure the dialog
        // can be closed by touching outside it.
        if (progressDialog != null && isAdded()) {
            progressDialog.setMessage(getString(R.string.progress_fail));
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }


}
