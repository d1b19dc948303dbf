/*
 * Shows the details of one task fetched from the server: its owner, status, times, content,
 * attached pictures and a timeline of progress messages. navTo stores the task id in a static
 * field and starts the screen. onCreate calls initData, which requests task/taskDetail.do with
 * that id. On an accepted response code with a data object, it passes that object to initView.
 * initView looks up every view and fills it, building the picture grid and one inflated row per
 * progress message; tapping a picture opens ImageShowActivity on the full list at that picture's
 * index.
 */
package com.quadevio.aijiaxiaomei.ui.homeland;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.DensityUtil;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.ViewUtil;
import com.quadevio.aijiaxiaomei.widget.image.HqImageView;
import com.quadevio.aijiaxiaomei.widget.nineview.NineGridViewAdapter;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLayout;
import com.quadevio.aijiaxiaomei.widget.nineview.NineImageLoader;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends BaseActivity {

    private TextView tvCompleteStatus;//任务完成的情况
    private HqImageView imgIcon;//任务人的头像
    private TextView tvName;//任务人的称谓
    private TextView tvTaskStatus;//任务的状态
    private TextView tvTime;//任务的创建时间
    private TextView tvContent;//任务的内容
    private String content = "";
    private GridLayout llDetailImages;//任务的发布图片
    /**
     * Gson serialization of the taskImages array, set only when that array is non-empty.
     */
    private String jsonImgs = "";//任务的发布图片
    private TextView tvCompleteTime;//任务的截止时间
    private TextView tvStandard;//任务完成的标准
    private RelativeLayout llCompleteStatusLayout;//任务完成的状态布局
    private TextView tvTaskRecording;//任务记录
    private Button btLeaveMsg;//任务主动留言
    private LinearLayout llTaskProgress;//任务进度
    private String mTaskStatusName = "";
    /**
     * Set by navTo and read by initData to build the detail URL. Being static, it is shared by all
     * instances, and the last navTo call wins.
     */
    private static int TaskId = 0 ;
    public static final String TASK_ID = "task_id";
    /**
     * Data object from the last accepted detail response; it stays null if the request fails or
     * the code is rejected.
     */
    private JSONObject detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        cxt = this;

        initData();
    }

    private void initData() {
        // When offline, only a toast appears, and the views are never looked up or filled.
        if (AppController.getInstance().isNetworkConnected()) {

            String url = StringUtils.urlMigrate("task/taskDetail.do?taskId=" + TaskId);
            VolleyManager.RequestGet(url, "task_detail", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String code = obj.optString("code");
                        // A rejected code or a missing data object leaves the screen unfilled with
                        // no message; only a network error shows a toast.
                        if (StringUtils.isResponseOK(code)) {
                            detail = obj.optJSONObject("data");
                            if (detail != null) {
                                initView(detail);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Views are looked up here rather than in onCreate, so they are bound only after a detail
     * response has arrived.
     */
    private void initView(JSONObject detail) {
        tvCompleteStatus = (TextView) findViewById(R.id.tv_complete_status);
        imgIcon = (HqImageView) findViewById(R.id.img_icon);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTaskStatus = (TextView) findViewById(R.id.tv_task_status);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        llDetailImages = (GridLayout) findViewById(R.id.ll_detail_images);
        tvCompleteTime = (TextView) findViewById(R.id.tv_complete_time);
        tvStandard = (TextView) findViewById(R.id.tv_standard);
        llCompleteStatusLayout = (RelativeLayout) findViewById(R.id.ll_complete_status_layout);
        tvTaskRecording = (TextView) findViewById(R.id.tv_task_recording);
        btLeaveMsg = (Button) findViewById(R.id.bt_leave_msg);
        llTaskProgress = (LinearLayout) findViewById(R.id.ll_task_progress);

        if (detail != null) {
            if (!StringUtils.isEmpty(detail.optString("taskUserAvatar"))) {
                imgIcon.setImageResource(detail.optString("taskUserAvatar"), 1);
            }else {
                imgIcon.setImageResource("drawable://2131165553",1);
            }
            String finishCondition = detail.optString("finishCondition");
            tvCompleteStatus.setText(finishCondition);
            String taskUserTitle = detail.optString("taskUserTitle");
            tvName.setText(taskUserTitle);
            String taskStatusName = detail.optString("taskStatusName");
            tvTaskStatus.setText(taskStatusName);
            String taskCreatedTime = detail.optString("taskCreatedTime");
            tvTime.setText(taskCreatedTime);
            tvCompleteTime.setText(detail.optString("taskOverdueTime"));
            content = detail.optString("taskContent");
            //optInt判断是否是紧急
            if (detail.optInt("isEmergent") > 0) {
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.iv_ji);
                int dip2px = DensityUtil.dip2px(this, 25);
                drawable.setBounds(0, 0, dip2px, dip2px);
                tvContent.setCompoundDrawables(drawable, null, null, null);
            } else {
                tvContent.setCompoundDrawables(null, null, null, null);
            }
            tvContent.setText(detail.optString("taskContent"));
        }

        JSONArray taskImages = detail.optJSONArray("taskImages");
        int totalNum = taskImages == null ? 0 : taskImages.length();
        // removeAllViews makes a repeated call replace the picture grid rather than add to it;
        // with no pictures, the grid is left untouched.
        if (taskImages != null && totalNum > 0) {
            jsonImgs = new Gson().toJson(taskImages);
            llDetailImages.removeAllViews();
            llDetailImages.setVisibility(View.VISIBLE);
            // Each picture view is sized from the screen width minus 80dp. For example, on a
            // 1080px-wide screen where dip2px maps 80dp to 240px, 840 is passed to createImageView
            // along with 4.
            int imgWidth = ViewUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 80);
            ArrayList<String> urls = new ArrayList<>();
            List<ImageView> imageViewsTh = new ArrayList<>();
            for (int i = 0; i < totalNum; i++) {
                String imgUrl = null;
                try {
                    // If reading the entry fails, imgUrl stays null and is still added, so the
                    // indexes in urls keep matching the order of the views.
                    imgUrl = (String) taskImages.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                urls.add(i,imgUrl);
                ImageView imgView = ViewUtil.createImageView(this, imgWidth, 4);
                GlideUtils.loadImage(imgUrl,R.drawable.iv_reading,imgView);
                llDetailImages.addView(imgView);
                // finalI is an effectively final copy of the loop index for the listener, so each
                // picture opens the viewer at its own position.
                int finalI = i;
                imageViewsTh.add(imgView);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL array is built at click time from urls, which by then holds
                        // every picture of this task.
                        String[] imgUrls = new String[urls.size()];
                        for (int i = 0; i < urls.size(); i++) {
                            imgUrls[i] = urls.get(i);
                        }
                        ImageShowActivity.startImageActivity(TaskActivity.this, imageViewsTh, imgUrls, finalI);
                    }
                });
            }
        }

        JSONArray taskProgress = detail.optJSONArray("taskMsg");
        int size = taskProgress == null ? 0 : taskProgress.length();
        if (taskProgress != null && size > 0) {
            // Clearing first stops repeated calls from stacking duplicate timeline rows.
            llTaskProgress.removeAllViews();
            for (int i = 0; i < size; i++) {
                JSONObject obj = null;
                try {
                    obj = taskProgress.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                View createTaskProgressView = null;
                // The row layout depends on position. A single message uses the only layout.
                // Otherwise the first gets top, the last gets bottom and the rest get the middle
                // layout; for example, three messages give top, middle, bottom.
                if (size == 1) {
                    createTaskProgressView = LayoutInflater.from(this).inflate(R.layout.task_detail_process_only_layout, null);
                } else if (i == 0) {
                    createTaskProgressView = LayoutInflater.from(this).inflate(R.layout.task_detail_process_top_layout, null);
                } else if (i == size - 1) {
                    createTaskProgressView = LayoutInflater.from(this).inflate(R.layout.task_detail_process_bottom_layout, null);
                } else {
                    createTaskProgressView = LayoutInflater.from(this).inflate(R.layout.task_detail_process_layout, null);
                }
                TextView tvTaskMsg = (TextView) createTaskProgressView.findViewById(R.id.tv_task_content);
                TextView tvTaskTime = (TextView) createTaskProgressView.findViewById(R.id.tv_task_time);
                String msg = obj.optString("msg");
                tvTaskMsg.setText(msg);
                String createdTime = obj.optString("createdTime");
                tvTaskTime.setText(createdTime);
                NineImageLayout nineImageLayout = (NineImageLayout) createTaskProgressView.findViewById(R.id.nine_grid_view);
                JSONArray images = obj.optJSONArray("images");
                // Each message with images gets its own nine-grid adapter, whose click opens
                // ImageShowActivity on that message's URLs at the tapped index. Messages without
                // images hide the grid.
                if (images != null && images.length() > 0) {
                    nineImageLayout.setVisibility(View.VISIBLE);
                    int length = images.length();
                    List<String> urls = new ArrayList<>(length);
                    for (int m = 0; m < length; m++) {
                        String url = images.optString(m);
                        urls.add(m,url);
                    }
                    NineGridViewAdapter g_Adapter = new NineGridViewAdapter(cxt, null) {
                        @Override
                        protected void onImageItemClick(Context context, NineImageLayout nineGridView, int i, List<String> imageInfo,List<ImageView> imgViews) {
                            List<String> list = new ArrayList<>(imageInfo.size());
                            for (String str : imageInfo) {
                                list.add(str);
                            }
                            String[] imgUrls = new String[list.size()];
                            for (int j = 0; j < list.size(); j++) {
                                imgUrls[j] = list.get(j);
                            }
                            ImageShowActivity.startImageActivity(TaskActivity.this, imgViews, imgUrls, i);
                        }
                    };
                    // The loader is set through a static call on NineImageLayout, once for every
                    // row that has images.
                    NineImageLayout.setImageLoader(new NineImageLoader());
                    g_Adapter.setImageInfoList(urls);
                    nineImageLayout.setAdapter(g_Adapter);
                } else {
                    nineImageLayout.setVisibility(View.GONE);
                }
                llTaskProgress.addView(createTaskProgressView);
            }
        }
    }

    public static void navTo(Context ctx, int task_id) {
        Intent intent = new Intent(ctx, TaskActivity.class);
        // The id is stored before startActivity, so it is already in place when the new screen's
        // onCreate runs initData.
        TaskId = task_id;
        ctx.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-tracking label for this screen; onPause reports the same label so the two calls
        // pair up.
        UMengUtils.setUMengActNameResume("任务详情", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("任务详情", this);
    }
}
