/*
 * A base screen for photo-crop and upload pages: it forwards activity results to CropHelper and
 * gives empty defaults for the CropHandler callbacks. A single ProgressDialog is shared by a
 * delayed show, an immediate show, a failure message and dismiss, and canShow links them so a late
 * delayed show is skipped. postMethod uploads images, stores the first returned file in img and
 * reports the outcome to handler as message codes. Lifecycle hooks register cxt with AppManager
 * and clear any cached crop file.
 */
package com.quadevio.aijiaxiaomei.ui.photocropper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.FileUploadUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePhotoCropActivity extends SwipeBackActivity implements CropHandler {
    protected MyHandler handler;
    protected String img;
    protected Activity cxt;
    /**
     * Cleared by dismiss and by a successful upload; the delayed show in reShowWait checks it
     * before showing the dialog.
     */
    protected boolean canShow = true;
    protected int uid = 0;
    /**
     * 等待对话框
     **/
    private ProgressDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
    }

    @Override
    public void setUri(Uri uri) {
    }

    @Override
    public void onCropCancel() {
    }

    @Override
    public void onCropFailed(String message) {
    }

    /**
     * The dialog shows only after 1000 ms, and only if dismiss() has not cleared canShow by then
     * and the screen is not finishing.
     * handler must be assigned before this is called.
     */
    public void reShowWait() {
        canShow = true;
        // Swipe-back stays off while the wait dialog is active; dismiss turns it back on.
        setSwipeBackEnable(false);
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("请稍后");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canShow && !isFinishing()) {
                    progressDialog.show();
                }
            }
        }, 1000);
    }

    /**
     * Shows the dialog at once, with no delay and no canShow check, and reuses the dialog created
     * earlier if there is one.
     */
    protected void reShowQuick() {
        canShow = true;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        setSwipeBackEnable(false);
        progressDialog.setMessage("请稍后");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void setRight(String text, View.OnClickListener listener) {
        TextView right = findViewById(R.id.header_right);
        right.setVisibility(View.VISIBLE);
        right.setText(text);
        right.setOnClickListener(listener);
    }

    /**
     * Only changes the text and allows an outside tap to close the dialog; it does not show the
     * dialog, and does nothing once cxt is null.
     */
    protected void setFailed() {
        if (progressDialog != null && cxt != null) {
            progressDialog.setMessage(cxt.getString(R.string.progress_fail));
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    public void dismiss() {
        // Clearing the flag first also stops a delayed show that reShowWait queued but has not yet
        // run.
        canShow = false;
        setSwipeBackEnable(true);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void setTitle(String title) {
        TextView mName = findViewById(R.id.header_title);
        mName.setText(title);
    }

    /**
     * Post方法
     */
    protected synchronized void postMethod(final List<String> imageUrlList, String url) {
        FileUploadUtil.uploadFile(url, "img", imageUrlList,
                MediaType.parse("image/*"), new FileUploadUtil.ResponseCallback() {
                    @Override
                    public void response(String result) {
                        try {
                            // The dialog is closed before parsing, so it closes whether the result
                            // is good or bad.
                            dismiss();
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            if (StringUtils.isResponseOK(code)) {
                                JSONArray resultArray = jsonObject.getJSONArray("data");
                                if (resultArray != null && resultArray.length() > 0) {
                                    // Only the first entry's "file" value is kept, even when
                                    // several images were sent.
                                    img = resultArray.optJSONObject(0).optString("file");
                                    canShow = false;

                                    // For a one-image upload, handler gets message 22 before 101;
                                    // for several images it gets only 101, and any failure sends
                                    // 102.
                                    if (imageUrlList.size() == 1)
                                        handler.sendEmptyMessage(22);

                                    handler.sendEmptyMessage(101);
                                } else {
                                    handler.sendEmptyMessage(102);
                                }
                            } else {
                                handler.sendEmptyMessage(102);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(102);
                            L.e("upload", "图片上传失败");
                        }
                    }

                    @Override
                    public void onError() {
                        dismiss();
                        // The failure message is posted to the UI thread so it can be shown from
                        // the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                });
    }


    /**
     * Wraps one path in a one-element list and uses the list upload, so both overloads behave the
     * same.
     */
    protected synchronized void postMethod(String imageUrl, String url) {
        List<String> imageUrlList = new ArrayList<>(1);
        imageUrlList.add(imageUrl);
        postMethod(imageUrlList, url);
    }


    @Override
    public CropParams getCropParams() {
        // Returning null here means onDestroy clears no cached crop file unless a subclass
        // supplies crop params.
        return null;
    }

    @Override
    public Activity getContext() {
        return this;
    }


    /**
     * Activity生命周期
     **/
    @Override
    protected void onStart() {
        super.onStart();
        // Registers whatever cxt holds; onDestroy removes the same reference and then sets it to
        // null.
        AppManager.getAppManager().addActivity(cxt);
    }

    @Override
    protected void onDestroy() {
        // getCropParams is called twice, so an override should return the same params on both
        // calls.
        if (getCropParams() != null) {
            CropHelper.clearCachedCropFile(getCropParams().uri);
        }

        super.onDestroy();
        AppManager.getAppManager().removeActivity(cxt);
        cxt = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen with the slide-out animation instead of the default back
        // handling.
        finishwithAnim();
    }

    protected void finishwithAnim() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
