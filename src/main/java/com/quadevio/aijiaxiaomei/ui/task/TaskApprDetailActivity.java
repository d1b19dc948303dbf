/*
 * Shows the stored rating for one repair task. It reads the task id from the launching intent,
 * sends a GET tagged "vote" for that task's detail, and fills the vote text and optional note from
 * the first element of the returned JSON array. Resume and pause report the page name "评价详情"
 * through UMengUtils.
 */
package com.quadevio.aijiaxiaomei.ui.task;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskApprDetailActivity extends BaseActivity {

    private TextView tv_vote, tv_content;
    private LinearLayout li_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_appraise_detal);
        cxt = this;
        setTitle("评价详情");
        StatusBarUtils.setStatusBar(this);
        // Defaults to 0 when the caller passes no "tid" extra, so the request then asks for id=0.
        int tid = getIntent().getIntExtra("tid", 0);
        setLeftBack();
        tv_vote = (TextView) findViewById(R.id.tv_vote);
        tv_content = (TextView) findViewById(R.id.tv_content);
        li_content = (LinearLayout) findViewById(R.id.li_content);

        VolleyManager.RequestGet(StringUtils.url("task_detail?id=" + tid), "vote",
                new VolleyInterface(cxt) {

                    @Override
                    public void onMySuccess(String result) {
                        // An empty array means no rating exists, so the views keep their layout
                        // defaults.
                        if (result.equals("[]")) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // Only the first record is read; any further elements in the array are
                            // ignored.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                            tv_vote.setText(jsonObject.optString("vote"));
                            String note = jsonObject.optString("note");
                            // When the note is empty, the whole note row is hidden rather than
                            // shown blank.
                            if (StringUtils.isEmpty(note)) {
                                li_content.setVisibility(View.GONE);
                            } else {
                                tv_content.setText(note);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed request shows no message, and the views keep whatever the layout
                    // defined.
                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("评价详情", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("评价详情", this);
    }

}
