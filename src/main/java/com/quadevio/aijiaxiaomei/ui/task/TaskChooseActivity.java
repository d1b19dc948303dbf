/*
 * Builds the repair-type chooser from a JSON response. The "outdoor" and "indoor" types each fill
 * their own container in rows of up to three TaskView cells. On create it first renders the copy
 * cached under "task_type" in AppConfig, or calls reShow when no copy exists, and then fetches
 * fresh types and renders again. DealData writes each response it fully renders back to that
 * cache. The right header button opens the history list, and getUnAppr reveals a link to the
 * evaluation page when the server reports repairs waiting for evaluation.
 */
package com.quadevio.aijiaxiaomei.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.appraisal.AllEvaluteActivity;
import com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.view.TaskView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskChooseActivity extends BaseProgressActivity {
    private LinearLayout li_gonggong, li_shinei;

    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static TaskChooseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_choose);
        cxt = this;
        instance = this;
        setTitle("维修报修");
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        setRight("历史记录", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the history click event before opening AppraisalCenterActivity with the
                // current uid.
                MobclickAgent.onEvent(cxt, "index_func_fix_history_click");
                Intent intent = new Intent(cxt,
                        AppraisalCenterActivity.class);
                intent.putExtra("uid", AppConfig.getInstance().getUid());
                intent.putExtra("type", 2);
                startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });

        li_gonggong = (LinearLayout) findViewById(R.id.li_gonggong);
        li_shinei = (LinearLayout) findViewById(R.id.li_shinei);
        final String Task_type = AppConfig.getInstance().getKeyValue("task_type");
        // With no cached types, reShow is called instead of rendering. With a cache, the stored
        // list appears at once and the network result then replaces it.
        if (StringUtils.isEmpty(Task_type)) {
            reShow();
        } else {
            DealData(Task_type);
        }
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("repair/repairTaskType.do?zone_id=" + AppController.zid),
                    "tasktype", new VolleyInterface(cxt, true) {

                        @Override
                        public void onMySuccess(String result) {
                            DealData(result);
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            // On failure, the error state and toast appear only when nothing was
                            // cached. With a cache, the old list stays on screen and no message is
                            // shown.
                            if (StringUtils.isEmpty(Task_type)) {
                                setFailed();
                                T.showShort("服务器开小差");
                            }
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
        // Runs whether or not the type request was sent, because getUnAppr does its own
        // connectivity check.
        getUnAppr();
    }

    public void getUnAppr() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/sunshine/hasEvaluateRepair.do?"), "task_unappr",
                    new VolleyInterface(cxt) {

                        @Override
                        public void onMySuccess(String result) {
                            JSONObject json;
                            try {
                                json = new JSONObject(result);
                                String success = json.optString("code");
                                if (StringUtils.isResponseOK(success)) {
                                    boolean has = json.optBoolean("data");
                                    // The link stays hidden unless data is true; false, a missing
                                    // value or a non-OK code leave it as laid out.
                                    if (has) {
                                        View tv_goto = findViewById(R.id.tv_goto);
                                        tv_goto.setVisibility(View.VISIBLE);
                                        tv_goto.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(cxt, AllEvaluteActivity.class);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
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
     * Expects {"data":{"outdoor":[...],"indoor":[...]}} and splits each array into full rows of
     * three plus one partial row. For example, 7 outdoor items give nnb = 2 full rows holding
     * items 0 to 5 and left = 1, so item 6 sits alone in the first slot of a third TaskView.
     * Outdoor cells use TaskView type 2 with "200", and indoor cells use type 1 with "100". A
     * missing data object or array throws, and the exception is caught below.
     */
    private void DealData(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            JSONArray gong = data.optJSONArray("outdoor");
            // Clears earlier rows so the second call, with the network result after the cached
            // copy, replaces the list rather than appending to it.
            li_gonggong.removeAllViews();
            int size = gong.length();
            int nnb = size / 3;
            // This is size mod 3, so it is always 0, 1 or 2.
            int left = size - 3 * nnb;
            for (int i = 0; i < nnb; i++) {
                TaskView taskView = new TaskView(cxt, 2);
                taskView.setFirst((JSONObject) gong.opt(3 * i), "200");
                taskView.setSecond((JSONObject) gong.opt(3 * i + 1), "200");
                taskView.setThird((JSONObject) gong.opt(3 * i + 2), "200");
                li_gonggong.addView(taskView);
            }
            if (left > 0) {
                TaskView taskView = new TaskView(cxt, 2);
                // The partial row fills the first slot and then the second. Since left is at most
                // 2, the third slot stays unset in this row.
                for (int i = 0; i < left; i++) {
                    if (i == 0) {
                        taskView.setFirst((JSONObject) gong.opt(3 * nnb + i), "200");
                    } else {
                        taskView.setSecond((JSONObject) gong.opt(3 * nnb + i), "200");
                    }
                }
                li_gonggong.addView(taskView);
            }
            JSONArray jsonArray = data.optJSONArray("indoor");
            // The indoor array goes through the same row split as the outdoor array above.
            li_shinei.removeAllViews();
            size = jsonArray.length();
            nnb = size / 3;
            left = size - 3 * nnb;
            for (int i = 0; i < nnb; i++) {
                TaskView taskView = new TaskView(cxt, 1);
                taskView.setFirst((JSONObject) jsonArray.opt(3 * i), "100");
                taskView.setSecond((JSONObject) jsonArray.opt(3 * i + 1), "100");
                taskView.setThird((JSONObject) jsonArray.opt(3 * i + 2), "100");
                li_shinei.addView(taskView);
            }
            if (left > 0) {
                TaskView taskView = new TaskView(cxt, 1);
                for (int i = 0; i < left; i++) {
                    if (i == 0) {
                        taskView.setFirst((JSONObject) jsonArray.opt(3 * nnb + i), "100");
                    } else {
                        taskView.setSecond((JSONObject) jsonArray.opt(3 * nnb + i), "100");
                    }
                }

                li_shinei.addView(taskView);
            }
            // The response is cached only after both arrays render without throwing, so an
            // unparseable body never replaces the saved copy.
            AppConfig.getInstance().setKeyValue("task_type", result);
            // Runs only after a full render; an exception skips both the caching and this call.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("维修报修", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("维修报修", this);
    }

    @Override
    protected void onDestroy() {
        // The static handle is cleared before super.onDestroy runs, so it no longer refers to this
        // activity.
        instance = null;
        super.onDestroy();
    }
}
