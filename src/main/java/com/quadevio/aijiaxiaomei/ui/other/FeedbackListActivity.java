/*
 * Collects feedback text and posts it, with the user id, system and app versions, device id and
 * device brand and model, to the "feedback" endpoint. The screen closes whether the post succeeds
 * or fails. The uid read from the launching intent in onCreate is replaced in onResume by the one
 * held in AppConfig, and onResume runs before any click, so the AppConfig value is the one that is
 * sent. A static instance field holds the live activity from onCreate until onDestroy, and
 * initEditText clears the text box.
 */
package com.quadevio.aijiaxiaomei.ui.other;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.RippleUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.Map;

/**
 * @Description 在线反馈
 */
public class FeedbackListActivity extends BaseActivity {
    /**
     * 描述
     *
     * @Fields description
     */
    private EditText description;

    /**
     * 用户id
     *
     * @Fields uid
     */
    private int uid = 0;

    /**
     * Set in onCreate and reset to null in onDestroy, so callers must check for null before using
     * it.
     */
    public static FeedbackListActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);
        setContentView(R.layout.activity_feedback_list);
        cxt = this;
        instance = this;
        setTitle("意见建议");
        // Defaults to 0 when the extra is missing; this value is replaced in onResume before the
        // button can be pressed.
        uid = getIntent().getIntExtra("uid", 0);
        setLeftBack();
        description = (EditText) findViewById(R.id.etx_desc);

        Button btn = (Button) findViewById(R.id.button);
        RippleUtil.init(btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppController.getInstance().isNetworkConnected()) {
                    //反馈内容
                    String str_desc = description.getText().toString();
                    // Length counts every character, whitespace included: "abcd" is rejected,
                    // while four spaces followed by "a" (five characters) is sent.
                    if (str_desc.length() < 5) {
                        //内容太短提示
                        T.showShort(getString(R.string.notice_feed_short));
                    } else {
                        //创建参数
                        Map<String, String> params = new ArrayMap<String, String>();
                        // Each value is sent as a string; type is always "1" here.
                        params.put("uid", String.valueOf(uid));
                        params.put("type", "1");
                        params.put("content", str_desc);
                        params.put("sys_version", Build.VERSION.RELEASE);
                        params.put("app_version", AppController.p_version);
                        params.put("device_id", Utils.getDeviceId(cxt));
                        // Brand and model are joined with a hyphen into a single field.
                        params.put("device_type", Build.BRAND + "-" + Build.MODEL);
                        //提交反馈
                        VolleyManager.RequestPost(StringUtils.url("feedback"), "tag_str_obj", params, new VolleyInterface(cxt) {

                            @Override
                            public void onMySuccess(String result) {
                                T.showShort("谢谢您的意见，我们一定积极改正！");
                                FeedbackListActivity.this.finish();
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                T.showShort("服务器开小差");
                                // The activity also closes on error, so the typed text is lost and
                                // the user has to type it again.
                                FeedbackListActivity.this.finish();
                            }
                        });
                    }
                } else {
                    // When offline, the text stays in the box and only a toast appears, so the
                    // user can retry.
                    runOnUiThread(() -> T.showShort("网络不给力"));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("意见建议", this);
        // Runs on first start and on every return to the screen, so the uid follows whatever
        // AppConfig holds at that moment.
        uid = AppConfig.getInstance().getUid();
    }

    @Override
    protected void onPause() {
        UMengUtils.setUMengActNamePause("意见建议", this);
        super.onPause();
    }

    /**
     * Requires onCreate to have run first; before that, description is null.
     */
    public void initEditText() {
        description.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static reference so the destroyed activity is no longer held.
        instance = null;
    }
}
