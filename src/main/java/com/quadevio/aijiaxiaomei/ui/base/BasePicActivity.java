/*
 * Base activity for screens that pick, crop and upload up to maxcount photos. Picked paths live in
 * Bimp.drr, which GridAdapter shows, and postPicImg uploads the Bimp.drrl list. onResume crops
 * each path from Bimp.index onward on a worker thread, and onActivityResult appends camera
 * captures. Upload outcomes reach the subclass as handler messages 101 and 102, so the subclass
 * must assign handler before reShowWait, postPicImg or onDestroy run. onDestroy clears the lists
 * and the BimHelper state.
 */
package com.quadevio.aijiaxiaomei.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.data.http.FileUploadUtil;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropHelper;
import com.quadevio.aijiaxiaomei.ui.photocropper.PicParams;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;
import com.quadevio.aijiaxiaomei.widget.picpick.BimpHeiqi;
import com.quadevio.aijiaxiaomei.widget.picpick.PhotoActivity;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePicActivity extends BaseOriginActivity {

    public ProgressDialog progressDialog;
    protected GridAdapter adapter;
    protected BasePicActivity cxt;
    /**
     * Upper bound on picked photos; it caps both the grid's extra add cell and the camera results
     * accepted in onActivityResult.
     */
    protected int maxcount = 5;
    protected int uid = 0;
    protected BimpHeiqi Bimp;
    protected PicParams picParams;
    protected String StringImg;
    protected Handler handler;
    protected int width;
    protected String installationId;
    /**
     * When true, a successful upload posts message 101 to handler; when false, the result is only
     * stored in StringImg.
     */
    public boolean isSendHand = false;
    /**
     * Cleared by dismiss so that a show still pending from reShowWait is skipped.
     */
    private boolean canShow = true;
    protected DialogConfirm dailog = null;
    protected DialogCrop dialogCrop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);
        Bimp = new BimpHeiqi();
        installationId = AppConfig.getInstance().getInstallationId();
        uid = AppConfig.getInstance().getUid();
    }

    /**
     * This filter runs before the inherited one in BaseOriginActivity, each with its own
     * timestamp, so a quick second down is stopped here first.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private long lastClickTime = 0;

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
    protected void onStart() {
        super.onStart();
        // Registers cxt with AppManager on each start, and onDestroy removes the same reference,
        // so the subclass must set cxt for the two calls to match.
        AppManager.getAppManager().addActivity(cxt);
    }

    protected void setLeftBack() {
        View left = findViewById(R.id.header_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishwithAnim();
            }
        });
    }


    /**
     * The dialog appears only after a 1000 ms delay and only if dismiss has not run in between, so
     * fast operations never show it. For example, a dismiss at 600 ms sets canShow to false and
     * the pending show at 1000 ms does nothing.
     */
    public void reShowWait() {
        canShow = true;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(BasePicActivity.this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("请稍后");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canShow) {

                    progressDialog.show();
                }
            }
        }, 1000);
    }

    public void setFailed(String msg) {
        // Does nothing until reShowWait has created the dialog; after this call the user can close
        // the dialog by touching outside it.
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
            progressDialog.setCanceledOnTouchOutside(true);
        }
    }

    public void dismiss() {
        canShow = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With fewer than maxcount photos the grid adds one cell for the add button: 3 of 5
            // photos gives 4 cells, and 5 of 5 gives 5 cells with no add cell.
            int i = Bimp.drr.size();
            if (i < maxcount) {
                return Bimp.drr.size() + 1;
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        private boolean shape;

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.item_published_grida, parent, false);
                // Cells are square, width by width, using the size from setItemWidth; width stays
                // 0 until that method runs.
                convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position just past the last photo is the add cell, showing the camera icon when
            // there are no photos and the add-picture icon otherwise; when the grid is full,
            // getCount never reaches this position.
            if (position == Bimp.drr.size()) {
                if (position == 0) {
                    GlideUtils.loadImage(R.drawable.iv_camera, R.drawable.iv_reading_index, holder.image);
                } else {
                    GlideUtils.loadImage(R.drawable.icon_addpic_unfocused, R.drawable.iv_reading_index, holder.image);
                }
            } else {
                GlideUtils.loadImage(new File(Bimp.drr.get(position)), holder.image);
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

    }

    protected void finishwithAnim() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    protected void clearBimp() {

        Bimp.drr.clear();
        Bimp.drrl.clear();
        Bimp.max = 0;
        BimHelper.getInstance().clearBimp();
    }

    public boolean isCrop = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is a camera capture whose target path is held in picParams.path. The
        // photo is kept only if the result is OK, the file exists and the limit is not reached. A
        // null picParams or path falls into the NullPointerException catch and is only logged.
        switch (requestCode) {
            case 1:
                try {
                    File f = new File(picParams.path);
                    if (Bimp.drr.size() < maxcount && resultCode == RESULT_OK && f.exists()) {
                        Bimp.drr.add(picParams.path);
                    }
                } catch (NullPointerException e) {
                    L.e("error", e.toString());
                }
                break;
        }
    }


    protected void setItemWidth(int padding, int space, int col) {
        // Cell width is the screen width minus the padding and the col-1 gaps, converted from dp,
        // then split evenly. Example: 1080 px wide, padding 30, space 10, col 4 gives dip2px of
        // 60, about 180 px at density 3, so each cell is about (1080-180)/4 = 225 px.
        width = (AppConfig.getInstance().getAndroid_Width() - ITianLuoUtil.dip2px(cxt, padding + (col - 1) * space)) / col;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cropping runs off the main thread. Each pass saves the image at Bimp.index, counts it in
        // max, and sends message 1 to PhotoActivity's handler if that screen is open. isCrop is
        // true while paths remain and turns false on the last one.
        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                while (Bimp.index < Bimp.drr.size()) {
                    isCrop = true;
                    CropHelper.saveImageToFile(Bimp.drr.get(Bimp.index));
                    Bimp.max++;
                    if (PhotoActivity.instance != null) {
                        PhotoActivity.instance.handler.sendEmptyMessage(1);
                    }
                    if (Bimp.index == Bimp.drr.size() - 1) {
                        isCrop = false;
                    }
                    Bimp.index++;
                }
            }

        });
        // notifyDataSetChanged runs at once on the main thread, without waiting for the crop loop;
        // the subclass must create adapter before the first resume.
        adapter.notifyDataSetChanged();
    }


    /**
     * synchronized stops two calls on the same activity from running the duplicate check and
     * starting the upload at the same time.
     */
    public synchronized void postPicImg() {
        // When the first two upload entries are equal, the code collects the names that follow
        // small_ in every drrl entry. It then re-crops the last drr path whose file name is not
        // among them. Example: drrl [a/small_x.jpg, a/small_x.jpg] with drr [p/q/x.jpg, p/q/y.jpg]
        // re-crops p/q/y.jpg.
        if (Bimp.drrl.size() >= 2 && Bimp.drrl.get(0).equals(Bimp.drrl.get(1))) {// 一样的时候
            ArrayList<String> list = new ArrayList<String>();
            for (String item : Bimp.drrl) {
                String[] path = item.split("small_");
                if (path.length == 2) {
                    list.add(path[1]);
                }
            }
            String url = "";
            for (String path : Bimp.drr) {
                String[] spath = path.split("/");
                if (spath.length > 2 && !list.contains(spath[spath.length - 1])) {
                    url = path;
                }
            }
            CropHelper.saveImageToFile(url);
        }
        FileUploadUtil.uploadFile(StringUtils.getUploadImgURL(), "img", Bimp.drrl, MediaType.parse("image/*"), new FileUploadUtil.ResponseCallback() {
            @Override
            public void response(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // handler is copied to a local first, so the null check and the send use the
                    // same reference even if onDestroy clears the field in between.
                    Handler h = handler;
                    if (StringUtils.isResponseOK(object.optString("code"))) {
                        StringImg = object.optString("data");
                        if (isSendHand && h != null) {
                            h.sendEmptyMessage(101);
                        }
                    } else {
                        T.showShort(object.optString("msg"));
                        if (h != null) {
                            h.sendEmptyMessage(102);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // dismiss runs directly in the callback, and only the toast is moved onto the UI
                // thread.
                dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        T.showShort("服务器开小差");
                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Pending delayed shows and messages are removed before handler is nulled, so the 1000 ms
        // show from reShowWait cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        clearBimp();
        AppManager.getAppManager().removeActivity(cxt);
        cxt = null;
        super.onDestroy();
    }

}
