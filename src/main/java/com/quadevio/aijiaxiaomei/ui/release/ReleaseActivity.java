/*
 * Shows the publish screen. On creation it fetches the publish types from the server, splits them
 * into a property list and a neighbour-feed list, and fills two grids. Clicking a grid item opens
 * a report, task or compose screen chosen by the item's id. The bottom tab row jumps to the main,
 * sunlight, circle and personal-centre screens. Each resume fetches the personal tab menu and
 * shows the sum of its corner marks on the personal tab dot. Views must be bound before initTitle
 * and initData run, because both touch bound views.
 */
package com.quadevio.aijiaxiaomei.ui.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.ReleaseEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.appraisal.AcceptedComplaintActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.DiscloseActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedActivity;
import com.quadevio.aijiaxiaomei.ui.release.adapter.MyReleaseAdapter;
import com.quadevio.aijiaxiaomei.ui.report.ReportActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.SunlightActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskChooseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;
import com.quadevio.aijiaxiaomei.widget.scroll.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReleaseActivity extends BaseActivity {


    @BindView(R.id.noScrollgridview_first)
    MyGridView grid_first;
    @BindView(R.id.fabu_xiegeilinli)
    TextView fabu_xiegeilinli;
    @BindView(R.id.noScrollgridview)
    MyGridView gridView;
    @BindView(R.id.header_title)
    TextView headerTitle;
    @BindView(R.id.line_index)
    LinearLayout lineIndex;
    @BindView(R.id.rl_sunlight_property)
    LinearLayout rlSunlightProperty;
    @BindView(R.id.line_circle)
    LinearLayout lineCircle;
    @BindView(R.id.iv_dot4)
    MarkImageView ivDot4;
    @BindView(R.id.line_home)
    LinearLayout lineHome;
    /**
     * Items of the toFeed array. This stays null until a successful response carries that array,
     * and the feed grid's click handler indexes into it by grid position.
     */
    private ArrayList<ReleaseEntity> secondLists;
    /**
     * Items of the toProperty array. It is filled the same way as secondLists and read by the
     * property grid's click handler.
     */
    private ArrayList<ReleaseEntity> firstLists;
    /**
     * Adapter of the property grid. Once it is set, a later response no longer rebuilds that grid.
     */
    private MyReleaseAdapter firstAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        StatusBarUtils.setStatusBlueBar(this);
        // The request callback and every click handler start activities through cxt, so it is set
        // before binding and before initData.
        cxt=this;
        ButterKnife.bind(this);
        initTitle();
        initData();
        // When the stored user tag equals this marker, the circle tab, its caption and the feed
        // grid are hidden. Any other tag shows all three.
        if(AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))){
            lineCircle.setVisibility(View.GONE);
            fabu_xiegeilinli.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        }else{
            lineCircle.setVisibility(View.VISIBLE);
            fabu_xiegeilinli.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    private void initTitle() {
        headerTitle.setText("发布");
    }

    private void initData() {
        // When offline, no request is made and only a toast appears, which leaves both grids
        // without adapters.
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("publish/type.do?");
            VolleyManager.RequestGet(url, "release", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject re = new JSONObject(result);
                        String code = re.optString("code");
                        String msg = re.optString("msg");
                        // A non-OK code skips both grids and shows the server's msg as a toast
                        // instead.
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject data = re.optJSONObject("data");
                            JSONArray array = data.optJSONArray("toFeed");
                            JSONArray toProperty = data.optJSONArray("toProperty");
                            // A missing array leaves the matching list unchanged, so a grid is
                            // only filled when the response carries items for it.
                            if (array != null) {
                                Gson sgson = new Gson();
                                secondLists = sgson.fromJson(array.toString(), new TypeToken<List<ReleaseEntity>>() {
                                }.getType());
                            }
                            if (toProperty!=null){
                                Gson sgson = new Gson();
                                firstLists = sgson.fromJson(toProperty.toString(), new TypeToken<List<ReleaseEntity>>() {
                                }.getType());
                            }


                            //第一个gridview，物业类的发布：报修、吐槽、表扬等
                            if (firstLists!= null && firstLists.size() > 0&&firstAdapter==null ) {
                                // The property adapter is built only when the list has items and
                                // no adapter exists yet, so a repeated response does not replace
                                // it.
                                firstAdapter =new MyReleaseAdapter(firstLists, 1,cxt);
                                grid_first.setAdapter(firstAdapter);
                                grid_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // position indexes firstLists directly, so the adapter
                                        // must show the items in list order.
                                        ReleaseEntity entity = firstLists.get(position);
                                     // Each branch logs its own analytics event before starting a
                                     // screen. Id 1 opens the report screen and id 2 the task
                                     // chooser. Ids 3 and 4 open the same complaint screen, with
                                     // type 2 and type 1. Any other id does nothing.
                                     if(entity.getId()==1){
                                         MobclickAgent.onEvent(cxt, "publish_propety_stuff_click");
                                         Intent intent = new Intent(cxt, ReportActivity.class);
                                         cxt.startActivity(intent);
                                         cxt.overridePendingTransition(R.anim.in_from_right,
                                                 R.anim.out_to_left);


                                     }else if(entity.getId()==2){//报修
                                         MobclickAgent.onEvent(cxt, "publish_propety_fix_click");
                                         Intent intent = new Intent(cxt,TaskChooseActivity.class);
                                         cxt.startActivity(intent);
                                         cxt.overridePendingTransition(R.anim.in_from_right,
                                                 R.anim.out_to_left);
                                     }else if (entity.getId()==3){//吐槽
                                         MobclickAgent.onEvent(cxt, "publish_propety_complain_clisk");
                                         Intent intent = new Intent (cxt, AcceptedComplaintActivity.class);
                                         intent.putExtra("type",2);
                                         cxt.startActivity(intent);
                                         cxt.overridePendingTransition(R.anim.in_from_right,
                                                 R.anim.out_to_left);
                                     }else if(entity.getId()==4){//点赞
                                         MobclickAgent.onEvent(cxt, "publish_propety_praise_clisk");
                                         Intent intent = new Intent (cxt, AcceptedComplaintActivity.class);
                                         intent.putExtra("type",1);
                                         cxt.startActivity(intent);
                                         cxt.overridePendingTransition(R.anim.in_from_right,
                                                 R.anim.out_to_left);
                                     }
                                    }
                                });
                            }

                            //secondgridview
                            if (secondLists != null && secondLists.size() > 0) {
                                // Unlike the property grid, the feed grid gets a fresh adapter
                                // each time the list has items.
                                final MyReleaseAdapter adapter =new MyReleaseAdapter(secondLists, 2,cxt);
                                gridView.setAdapter(adapter);
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        ReleaseEntity entity = secondLists.get(position);
                                        int myId=entity.getId();
                                        // Id 29 opens the disclose screen and returns before any
                                        // analytics event or compose screen. Every other id logs
                                        // an event and then opens PublishedActivity. Ids 6 to 9
                                        // each get their own event; all others share one.
                                        if(myId==29){
                                            DiscloseActivity.navTo(cxt);
                                            return;
                                        }else if(myId==6){//邻里生活
                                            MobclickAgent.onEvent(cxt, "publish_neighbor_life_click");
                                        }else if(myId==7){//物品分享
                                            MobclickAgent.onEvent(cxt, "publish_neighbor_sharing_click");
                                        }else if(myId==8){//邻里互助
                                            MobclickAgent.onEvent(cxt, "publish_neighbor_helping_click");
                                        }else if(myId==9){//邻里活动
                                            MobclickAgent.onEvent(cxt, "publish_neighbor_activity_click");
                                        }else{
                                            MobclickAgent.onEvent(cxt, "publish_neighbor_other_click");
                                        }
                                        // The compose screen receives the item's id, title and
                                        // hint as extras. For example, id 7 arrives as type 7
                                        // along with that item's title and hint.
                                        Intent intent = new Intent(cxt, PublishedActivity.class);
                                        intent.putExtra("type", entity.getId());
                                        intent.putExtra("title", entity.getTitle());
                                        intent.putExtra("hint", entity.getHint());
                                        cxt.startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            T.showShort(msg);
                        }
                    } catch (Exception e) {
                        // Any parse failure is only printed, and the grids keep whatever state
                        // they already had.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                }
            });
        } else {
            T.showShort("请检查网络");
        }
    }

    /**
     * The binding class routes clicks on line_index here. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing MainActivity forward instead of stacking another one.
     */
    @OnClick(R.id.line_index)
    public void jumpToMainActivity(View view){
        Intent intent = new Intent(cxt, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Utils.gotoActWithAniZero(cxt, intent);
    }
    @OnClick(R.id.rl_sunlight_property)
    public void jumpToSunlight(View view){
        // Unlike the other three tabs, this one starts without the reorder flag.
        Intent intent = new Intent(cxt, SunlightActivity.class);
        cxt.startActivity(intent);
    }

    @OnClick(R.id.line_circle)
    public void jumpToCircle(View view){
        Intent intent = new Intent(cxt, NeibCircleActivity.class);
        // The circle screen receives the stored user id and the stored zone_id value as extras.
        intent.putExtra("uid", AppConfig.getInstance().getUid());
        intent.putExtra("zid", AppConfig.getInstance().getKeyInt("zone_id"));

        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Utils.gotoActWithAniZero(cxt, intent);
    }

    @OnClick(R.id.line_home)
    public void jumpToMyTab(View view){
        Intent intent = new Intent(cxt, MyCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Utils.gotoActWithAniZero(cxt, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same check runs again inside getMyHomeTabMark. Checking here first means that
        // resuming while offline stays silent instead of showing the offline toast.
        if (AppController.getInstance().isNetworkConnected()) getMyHomeTabMark();
    }

    private void getMyHomeTabMark() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("consumerHome/myTabMenu.do?");
            VolleyManager.RequestGet(url, "my_tab_menu", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject re = new JSONObject(result);
                        JSONArray array = re.optJSONArray("data");
                        // Example: data
                        // [[{id:3,cornerMark:2},{id:12,cornerMark:5}],[{id:7,cornerMark:1}]] gives
                        // 2 + 1 = 3, because the id 12 entry is skipped.
                        int sumCornerMark = 0;
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray sub_array = array.optJSONArray(i);
                                for (int j = 0; j < sub_array.length(); j++) {
                                    JSONObject json = sub_array.getJSONObject(j);
                                    // Entries with id 12 are left out of the sum. A missing
                                    // cornerMark adds 0, because optInt defaults to 0.
                                    if (json.optInt("id") != 12) sumCornerMark += json.optInt("cornerMark");
                                }
                            }
                        }
                        // The dot is set even when the array is absent or empty, which resets it
                        // to 0.
                        ivDot4.setNumber(sumCornerMark);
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
            // runOnUiThread posts the toast to the main thread.
            runOnUiThread(() -> T.showShort("网络不给力"));
        }
    }

}
