/*
 * Shows one vote's options, lets the user mark one, and submits that choice. onCreate reads the
 * "vid" extra (default 1), fetches user_vote_detail, sets the title, stores the response's id in
 * vid, and adds one VoteView per item to li_votelist with ids 1, 2, 3 and so on. The shared field
 * which holds the selected child index, or -1 when nothing is selected; each option click calls
 * setChecked on the previous choice and then on the new one. The vote button maps which into data,
 * posts uid, vid and item_id to user_vote, and on a positive insert_id replaces this screen with
 * VoteDiscussActivity.
 */
package com.quadevio.aijiaxiaomei.ui.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.view.VoteView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteDetailActivity extends BaseProgressActivity {

    /**
     * This index is used both for li_votelist children and for entries of data; -1 means nothing
     * has been picked.
     */
    private int which = -1;// 选择条目
    /**
     * Holds the items array, and stays null until the detail response has been parsed.
     */
    private JSONArray data;
    /**
     * Taken from the response's "id", not from the intent extra; it is sent in the POST and passed
     * on to the discussion screen.
     */
    private int vid;
    private int item_id;
    /**
     * Running counter used as view ids, so the child at index i gets id i + 1 while li_votelist
     * starts empty.
     */
    private int count;
    private LinearLayout li_votelist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_detail);
        cxt = this;
        setTitle("投票");
        StatusBarUtils.setStatusBar(this);
        setLeftBack();
        int aid = getIntent().getIntExtra("vid", 1);
        // The button works before the data arrives; the which == -1 guard rejects presses until an
        // option is picked.
        findViewById(R.id.btn_vote).setOnClickListener(voteclick);
        final TextView txt_title = (TextView) findViewById(R.id.txt_title);
        li_votelist = (LinearLayout) findViewById(R.id.li_votelist);
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.url("user_vote_detail?id=" + aid), "str_obj_note_detail",
                    new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject res = new JSONObject(result);

                                txt_title.setText(res.getString("title"));
                                vid = res.optInt("id");
                                // optString renders an array as its JSON text, so only a literal
                                // "{}" skips the loop; an empty array passes the check and adds no
                                // views.
                                if (!res.optString("items").equals("{}")) {
                                    data = res.getJSONArray("items");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject itemobj = (JSONObject) data.get(i);
                                        String title = itemobj.optString("title");
                                        VoteView vv = new VoteView(cxt, title);
                                        ++count;
                                        vv.setId(count);
                                        vv.setOnClickListener(new View.OnClickListener() {
                                            VoteView vv;

                                            @Override
                                            public void onClick(View v) {
                                                if (which != -1) {
                                                    vv = (VoteView) li_votelist.getChildAt(which);
                                                    vv.setChecked();
                                                }
                                                // The view id is converted back to a child index;
                                                // for example, the third option has id 3, which
                                                // gives which = 2, and the same index selects
                                                // data.get(2) at submit time.
                                                which = v.getId() - 1;
                                                vv = (VoteView) li_votelist.getChildAt(which);
                                                vv.setChecked();
                                            }
                                        });
                                        li_votelist.addView(vv);
                                    }
                                }
                                // dismiss() runs whether or not any items were added.
                                dismiss();
                            } catch (Exception e) {
                                setFailed();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            setFailed();
                        }
                    });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("投票详情", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("投票详情", this);
    }

    // 投票按钮
    View.OnClickListener voteclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_vote) {
                if (which == -1) {
                    T.showShort("请选择");
                    return;
                }
                try {
                    // The chosen item's own "id" is sent as item_id, while vid identifies the vote
                    // itself.
                    JSONObject itemobj = (JSONObject) data.get(which);
                    item_id = itemobj.optInt("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppController.getInstance().isNetworkConnected()) {
                    Map<String, String> params = new ArrayMap<>();
                    // The uid comes from AppConfig here, not from any intent extra.
                    params.put("uid", AppConfig.getInstance().getUid() + "");
                    params.put("vid", vid + "");
                    params.put("item_id", item_id + "");
                    VolleyManager.RequestPost(StringUtils.url("user_vote"), "vote", params,
                            new VolleyInterface(cxt) {
                                @Override
                                public void onMySuccess(String result) {
                                    try {
                                        // A "[]" reply means the user has already voted; the early
                                        // return skips dismiss().
                                        if (result.equals("[]")) {
                                            T.showShort("已经投过票");
                                            return;
                                        } else {
                                            JSONObject detailobj = new JSONObject(result);
                                            int insert_id = detailobj.optInt("insert_id");
                                            // Only a positive insert_id navigates; otherwise the
                                            // code just falls through to dismiss() and stays on
                                            // this screen.
                                            if (insert_id > 0) {
                                                Intent intent = new Intent(cxt, VoteDiscussActivity.class);
                                                intent.putExtra("vid", vid);
                                                startActivity(intent);
                                                // Finishing here means pressing Back from the
                                                // discussion screen skips this already-submitted
                                                // form.
                                                VoteDetailActivity.this.finish();
                                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                            }
                                        }
                                        dismiss();
                                    } catch (Exception e) {
                                        setFailed();
                                    }
                                }

                                @Override
                                public void onMyError(VolleyError error) {
                                    T.showShort("服务器开小差");
                                    setFailed();
                                }
                            });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        }
    };

}
