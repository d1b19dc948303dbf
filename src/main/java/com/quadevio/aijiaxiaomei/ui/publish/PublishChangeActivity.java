/*
 * Builds the screen for filing a praise (type 1) or a complaint (type 2), chosen by the "type"
 * extra. For praise, onCreate fetches the appraisal's assignees, groups them by category into
 * json_map and joins their ids into ids. For a complaint, the user must pick a person on
 * TousuToBiaoyangActivity. Each picker reports back through onActivityResult, which overwrites the
 * selection state that the publish button set up in Init reads when tapped. Publishing checks the
 * text and the selection, builds a form for one of two endpoints and hands it to DialogConfirm,
 * whose confirm callback opens the detail screen and finishes this one.
 */
package com.quadevio.aijiaxiaomei.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.HqMap;
import com.quadevio.aijiaxiaomei.data.entitys.Worker;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity;
import com.quadevio.aijiaxiaomei.ui.appraisal.TousuToBiaoyangActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.util.DateUtil;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogInterface;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;
import com.quadevio.aijiaxiaomei.widget.picpick.BimpHeiqi;
import com.quadevio.aijiaxiaomei.widget.view.NoticeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 表扬，投诉
 */
public class PublishChangeActivity extends BaseProgressActivity {
    //员工ID
    private int eid = 0, referId;
    private boolean isPerson = false;
    /**
     * Worker lists keyed by category id. They are filled from the assignee response for praise and
     * replaced by the map the picker returns; praise cannot be published while its JSON form is
     * empty.
     */
    private Map<Integer, ArrayList<Worker>> json_map;
    private TextView tv_worker, header_right;
    //投诉，表扬的id
    private int aid;
    //投诉对应的工作组id
    private int department_id;
    /**
     * Overwritten in onCreate from the "departID" extra, which defaults to 0, so the -1 here never
     * survives. It is sent as zoneCategoryIdStr and handed to the detail screen.
     */
    private int departID = -1;
    /**
     * ids holds comma-joined worker ids, for example workers 7 and 9 give "7,9". It is sent as
     * userIdStr for praise and passed to the picker as its "ids" extra.
     */
    private String ids = "", personIds = "";
    //具体人员的数据
    private String get_data, titlestr, tip;
    private EditText content;
    private int type;//1,表扬 2,投诉
    //时间
    private String time = "";
    /**
     * Rebuilt on every publish tap, so fields from an earlier tap never carry over.
     */
    private Map<String, String> params;
    private String postTask;
    //表扬时用于获取具体人员
    private int appraisalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_change);
        cxt = PublishChangeActivity.this;
        //设置状态栏
        StatusBarUtils.setStatusBar(PublishChangeActivity.this);
        Intent intent = getIntent();
        //1表扬 2投诉
        type = intent.getIntExtra("type", 0);
        // Default title; only case 1 replaces it, so type 2 and any other value keep the complaint
        // title.
        titlestr = "投诉";
        aid = intent.getIntExtra("aid", 0);
        // appraisalId chooses whose assignees are fetched for praise, while aid is what the picker
        // receives as "id" and, for complaints, is sent as repairTaskId.
        appraisalId = intent.getIntExtra("id", 0);
        referId = intent.getIntExtra("referId", 0);
        departID = intent.getIntExtra("departID", 0);

        String title = intent.getStringExtra("left");
        String name = intent.getStringExtra("right");
        String progress = intent.getStringExtra("progress");
        String imga = intent.getStringExtra("img");

        content = (EditText) findViewById(R.id.content);
        LinearLayout line_people = (LinearLayout) findViewById(R.id.line_people);
        ImageView iv_img = (ImageView) findViewById(R.id.iv_img);
        tv_worker = (TextView) findViewById(R.id.tv_worker);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_type = (TextView) findViewById(R.id.tv_type);
        TextView tv_people = (TextView) findViewById(R.id.tv_people);
        //全部的person数据
        json_map = new HashMap<Integer, ArrayList<Worker>>();
        //设置发布按钮
        Init();
        // Only types 1 and 2 wire the people row and set the confirm tip; for any other value the
        // row does nothing when tapped.
        switch (type) {
            case 1:
                //表扬
                content.setHint("关于这次表扬，有什么想说的！");
                tv_people.setText("表扬具体人员");
                titlestr = "表扬";
                tip = "确定提交表扬?";
                //获得具体人员及其所属的小组
                if (AppController.getInstance().isNetworkConnected()) {
                    // The appraisal id goes into the query string of a GET request tagged
                    // change_praise.
                    String query = StringUtils.urlMigrate("appraisal/getAssignees?appraisalId=" + String.valueOf(appraisalId));
                    VolleyManager.RequestGet(query, "change_praise", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            String p_name = "";
                            try {
                                JSONObject obj = new JSONObject(result);
                                String code = obj.optString("code");
                                if (StringUtils.isResponseOK(code)) {
                                    JSONArray arr = obj.optJSONArray("data");
                                    get_data = result;
                                    // ids is cleared before the loop so it holds only this
                                    // response's workers, but json_map is not cleared, so these
                                    // entries are added to whatever it already holds.
                                    ids = "";
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject categoryJson = (JSONObject) arr.opt(i);
                                        int id = categoryJson.optInt("id");
                                        int category_id = categoryJson.optInt("categoryId");
                                        String category_name = categoryJson.optString("userName");
                                        Worker category = new Worker(id, category_name);
                                        // Workers are bucketed by categoryId: two entries with
                                        // categoryId 3 end up in one list under key 3, and a
                                        // missing categoryId becomes 0 through optInt.
                                        ArrayList<Worker> al = json_map.get(category_id);
                                        if (al == null) {
                                            al = new ArrayList<>();
                                        }
                                        al.add(category);
                                        json_map.put(category_id, al);

                                        // The first name and id go in bare and later ones get a
                                        // separator, so workers a(1), b(2), c(3) give "a，b，c" for
                                        // display (full-width comma) and "1,2,3" for ids.
                                        if (i == 0) {
                                            p_name += category_name;
                                            ids += String.valueOf(id);
                                        } else {
                                            p_name += "，" + category_name;
                                            ids += "," + id;
                                        }
                                    }
                                    // An empty data array leaves the worker label at its layout
                                    // text.
                                    if (!p_name.equals("")) {
                                        tv_worker.setText(p_name);
                                    }
                                }
                                // The progress view is dismissed whether or not the code was OK.
                                // It is not dismissed when parsing throws.
                                PublishChangeActivity.this.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            PublishChangeActivity.this.dismiss();
                        }
                    });
                } else {
                    // Without a network the assignee request is skipped; the user gets a toast and
                    // the progress view is dismissed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                            PublishChangeActivity.this.dismiss();
                        }
                    });
                }
                //点击跳转表扬具体人员
                line_people.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The raw response, the id string and the grouped map are passed along.
                        // Request code 9 is handled by the else branch of onActivityResult.
                        Intent intent = new Intent(cxt, TousuToBiaoyangActivity.class);
                        intent.putExtra("id", aid);
                        intent.putExtra("type", 1);
                        intent.putExtra("data", get_data);
                        intent.putExtra("ids", ids);
                        // The map is wrapped in HqMap so it can go into the Bundle as a
                        // Serializable.
                        HqMap myMap = new HqMap(json_map);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("map", myMap);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 9);
                    }
                });
                break;
            case 2:
                //投诉
                content.setHint("关于这次投诉，有什么想说的！");
                tip = "确定提交投诉?";
                //点击跳转 跳转对应工作组下的具体人员
                line_people.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Complaints pass no current selection. Request code 10 is matched in
                        // onActivityResult, which reads eid, ename and department_id.
                        Intent intent = new Intent(cxt, TousuToBiaoyangActivity.class);
                        intent.putExtra("id", aid);
                        intent.putExtra("type", 2);
                        startActivityForResult(intent, 10);
                    }
                });
                // Nothing is loaded for complaints, so the progress view is dismissed at once.
                dismiss();
                break;
        }
        setTitle(titlestr);

        // A supplied image URL takes priority; otherwise a local praise or complaint icon is
        // chosen by type, with iv_reading_index as placeholder.
        if (!StringUtils.isEmpty(imga)) {
            GlideUtils.loadImage(imga, R.drawable.iv_reading_index, iv_img);
        } else if (type == 1) {
            GlideUtils.loadImage(R.drawable.iv_biaoyang_cir, R.drawable.iv_reading_index, iv_img);
        } else {
            GlideUtils.loadImage(R.drawable.iv_tousu_cir, R.drawable.iv_reading_index, iv_img);
        }
        // The left and right extras are joined into one line, each in a font tag whose colour
        // attribute is the integer from getColor; a null extra is rendered as the text "null".
        tv_title.setText(Html.fromHtml("<font color='" + cxt.getResources().getColor(R.color.blue_name) + "'>" + title + "</font>" + "<font color='" + cxt.getResources().getColor(R.color.black_3) + "'>" + name + "</font>"));
        tv_type.setText("处理进展：" + progress);

        //返回
        findViewById(R.id.header_left).setOnClickListener(v -> goBack());
    }

    /**
     * Turns the header's right-hand view into the publish button. Its listener reads type,
     * json_map, ids and department_id only when tapped, so it sees selections made after onCreate.
     */
    public void Init() {
        header_right = (TextView) findViewById(R.id.header_right);
        header_right.setText("发布");
        header_right.setVisibility(View.VISIBLE);
        //发布评价
        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String detail = content.getText().toString();
                // Empty text blocks publishing for every type and moves focus to the input.
                if (StringUtils.isEmpty(detail)) {
                    NoticeView noticeView = new NoticeView(cxt, "请输入内容");
                    noticeView.show();
                    content.setFocusable(true);
                    content.requestFocus();
                    return;
                }
                // department_id is set only from the complaint picker's result, so a complaint
                // cannot be published until a person has been chosen there.
                if (type == 2 && department_id == 0) {
                    NoticeView noticeView = new NoticeView(cxt, "请选择具体人员");
                    noticeView.show();
                    return;
                }
                //json字符串的workers的类
                String jsonA = Utils.getJsonStr(json_map);
                // Praise needs a non-empty JSON form of json_map; that JSON is only logged, while
                // the ids string is what is sent.
                if (type == 1 && StringUtils.isEmpty(jsonA)) {
                    NoticeView noticeView = new NoticeView(cxt, "请选择具体人员");
                    noticeView.show();
                    return;
                }
                params = new ArrayMap<>();
                if (type == 1) {
                    // The current time is formatted to the minute and passed to
                    // DateUtil.getTimeStamp, so the happenTime comes from a string without
                    // seconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Long t = System.currentTimeMillis();
                    time = sdf.format(t);

                    postTask = StringUtils.urlMigrate("appraisal/changeAppraisal.do");
                    L.d("json=" + jsonA);
                    //表扬有很多数据
                    params.put("referId", String.valueOf(referId));
                    params.put("userId", String.valueOf(AppController.uid));
                    params.put("zoneId", String.valueOf(AppConfig.getInstance().getKeyInt("zone_id")));
                    params.put("executorId", String.valueOf(AppController.uid));
                    params.put("operateType", String.valueOf(type));
                    params.put("objectType", "PERSON");
                    params.put("zoneCategoryIdStr", String.valueOf(departID));
                    params.put("userIdStr", ids);
                    params.put("happenTime", DateUtil.getTimeStamp(time));
                    params.put("happenAddress", "");
                    params.put("content", detail);
                } else {
                    //投诉
                    postTask = StringUtils.urlMigrate("repair/household/appraisal.do");
                    params.put("repairTaskId", "" + aid);
                    params.put("staffId", "" + eid);
                    params.put("categoryId", "" + department_id);
                    params.put("content", detail);
                }
                DialogInterface roomLogin = new DialogInterface() {
                    @Override
                    public void comfirm(JSONObject obj) {
                        T.showShort("提交成功");
                        //刷新近期
                        AppraisalCenterActivity.needRefresh = true;
                        //邻里动态表扬刷新
                        if (NeibCircleActivity.instance != null) {
                            // The neighbourhood screen is told to refresh, keyed by type as a
                            // string, only when its static instance exists.
                            NeibCircleActivity.instance.setNeedRefresh(type + "");
                            NeibCircleActivity.instance.setNeedMove();
                        }
                        if (type == 0) {
                            Utils.sendBroadcast(cxt, "NeibAct");
                        } else if (type == 2) {
                            Utils.sendBroadcast(cxt, "taskdetail_update");
                        }
                        Intent intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("id", obj.optInt("data"));
                        // Type 1 maps to PRAISE and every other type to COMPLAIN.
                        intent.putExtra("type", type == 1 ? "PRAISE" : "COMPLAIN");
                        intent.putExtra("title", type == 1 ? "表扬详情" : "投诉详情");
                        intent.putExtra("departID", String.valueOf(departID));
                        cxt.startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        // This screen finishes right after starting the detail screen, so going
                        // back from there skips the form.
                        finish();
                    }

                    @Override
                    public void cancle() {

                    }
                };
                // The dialog receives the endpoint, the form and the publish view, and reports
                // back through roomLogin.
                new DialogConfirm(cxt, tip, postTask, params, header_right, roomLogin).show();
            }
        });
    }

    /**
     * Any result with data that is not request 10 is treated as a praise pick, including request
     * 9. resultCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves the current selection unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == 10) {
            //投诉
            eid = data.getIntExtra("eid", 0);
            String ename = data.getStringExtra("ename");
            if (StringUtils.isEmpty(ename)) {
                tv_worker.setText("请选择");
            } else {
                tv_worker.setText(ename);
            }
            // A missing department_id reads as 0, which keeps the complaint publish check failing.
            department_id = data.getIntExtra("department_id", 0);
        } else {
            //表扬
            HqMap myMap = (HqMap) data.getExtras().getSerializable("map");
            if (myMap != null) {
                json_map = myMap.getMap();
            }
            String ename = data.getStringExtra("ename");
            ids = data.getStringExtra("ids");
            if (StringUtils.isEmpty(ename)) {
                tv_worker.setText("请选择");
            } else {
                tv_worker.setText(ename);
            }
        }
    }


    /**
     * Both the back key and the header's left button end here; after finishing, the BimHelper
     * singleton is given a new BimpHeiqi.
     */
    private void goBack() {
        finish();
        BimHelper.getInstance().setBimp(new BimpHeiqi());
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onResume() {
        // Resume and pause both report under titlestr, so praise and complaint screens are counted
        // under separate names.
        super.onResume();
        //友盟统计
        UMengUtils.setUMengActNameResume(titlestr, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        UMengUtils.setUMengActNamePause(titlestr, this);
    }
}
