/*
 * Shows a paged server list filtered by a type the user picks from a single-choice dialog opened
 * by tapping the header title. init() loads page one and builds a fresh adapter over listData. The
 * refresh view's pull-down runs init() again through GetData, and pull-up appends the next page
 * into the same listData while hasNextPage is 1. type, pageNum, hasNextPage and listData are
 * shared across all of these callbacks. The right header button opens DiscloseActivity, or, when
 * no nick is stored, first asks for a nickname and posts it to the server.
 */
package com.quadevio.aijiaxiaomei.ui.homeland;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.HomeLandAdpater;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.NickSettingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeLandListActivity extends BaseActivity {
    private TextView mHeaderRight;
    private TextView mHeaderTitle;
    private HomeLandAdpater mHomeLandAdpater;
    private ListView mListView;
    private XRefreshView mRefreshView;
    /**
     * Static so the refresh header's last-refresh time survives when this activity is closed and
     * opened again; it is restored in initData() and updated on each pull-down.
     */
    public static  long lastRefreshTime;
    private NickSettingDialog nickDialog;
    /**
     * Set from the server's hasNextPage field; loadmore() only requests another page when it
     * equals 1.
     */
    private  int hasNextPage = 0;
    /**
     * One-based page index; init() puts it back to 1 and loadmore() advances it before each
     * request.
     */
    private int pageNum = 1;
    /**
     * The adapter is built over this same array, so items appended in loadmore() appear after
     * notifyDataSetChanged() without a new adapter.
     */
    private JSONArray listData;
    /**
     * A position in this array is both the type sent to the server and the text shown in the
     * header title.
     */
    private String[] areas = new String[]{"全部", "议事", "专题", "爆料"};
    /**
     * One listener instance serves every dialog, so its index keeps the last choice and preselects
     * that item when the dialog opens again.
     */
    private RadioOnClick OnClick = new RadioOnClick(1);
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeland_list);
        setLeftBack();
        StatusBarUtils.setStatusBar(this);
        cxt = this;
        // Starts at type 0, the first entry of areas.
        type = 0;
        // Views must be looked up first, because the click setup, init() and initData() all use
        // them.
        initView();
        initClick();
        init();
        initData();
    }
    private void initView() {
        mHeaderTitle = findViewById(R.id.header_title);
        mHeaderRight = findViewById(R.id.header_right);
        mListView = findViewById(R.id.rv_list);
        mRefreshView = findViewById(R.id.x_refresh_view);
    }
    private void initClick() {
        mHeaderRight.setVisibility(View.VISIBLE);
        mHeaderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored nick means none is set yet, so the user must choose one before
                // opening the disclose screen.
                if ("".equals(AppConfig.getInstance().getKeyValue("nick"))) {
                    if (nickDialog == null) {
                        nickDialog = new NickSettingDialog(cxt);
                    }
                    // The save listener is set again on each click; it passes the typed text to
                    // postDetail().
                    nickDialog.setYesOnclickListener("保存",
                            new NickSettingDialog.onYesOnclickListener() {
                                @Override
                                public void onYesClick(String editStr) {
                                    postDetail(editStr);
                                }
                            });
                    nickDialog.show();
                } else {
                    DiscloseActivity.navTo(cxt);
                }
            }
        });
        mHeaderTitle.setOnClickListener(new RadioClickListener());
    }
    private void postDetail(final String edit_str) {
        if (AppController.getInstance().isNetworkConnected()) {
            // Empty input is rejected here, so no request is sent without a nickname.
            if (edit_str.equals("")) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> params = new ArrayMap<>();
            params.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
            params.put("nick", edit_str);
            String url = StringUtils.url("feed_my_brief");
            VolleyManager.RequestPost(url, "modfiy", params,
                    new VolleyInterface(cxt, true) {
                        @Override
                        public void onMySuccess(String result) {
                            // Only this exact response text counts as a rejected nickname; any
                            // other reply is handled as success.
                            if (result.equals("{\"status\":0}")) {
                                T.showShort(HomeLandListActivity.this.getString(R.string.txt_nick_tip));
                            } else {
                                T.showShort("昵称设置成功");
                                if (nickDialog != null) {
                                    nickDialog.dismiss();
                                }
                                // On success the nick is stored locally and pushed to
                                // NeibMsgActivity's static instance when one exists, then the
                                // disclose screen opens.
                                AppConfig.getInstance().setNick(edit_str);
                                if (NeibMsgActivity.instance != null)
                                    NeibMsgActivity.instance.setName(edit_str);
                                DiscloseActivity.navTo(HomeLandListActivity.this.cxt);
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            L.d("err=" + error.getMessage());
                        }
                    });
        } else {
            // The toast is posted through runOnUiThread so it is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }
    private void initData() {
        final GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                init();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // Load more asks for the next page only when the last response reported one.
                    if (hasNextPage == 1) {
                        // Example: after init() pageNum is 1, so the first load more requests page
                        // 2; if it fails, onMyError puts it back to 1 and the next attempt asks
                        // for page 2 again.
                        pageNum++;
                        String homeLandListUrl = StringUtils.urlMigrate("protect/list.do?type="+type+"&pageSize=20&pageNum="+pageNum);
                        VolleyManager.RequestGet(homeLandListUrl, "protect_home_list", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                JSONObject response;
                                try {
                                    response = new JSONObject(result);
                                    boolean state = StringUtils.isResponseOK(response.optString("code"));
                                    if (state) {
                                        JSONObject datas = response.optJSONObject("data");
                                        // Each page updates hasNextPage, so the last page stops
                                        // further requests.
                                        hasNextPage = datas.optInt("hasNextPage");
                                        JSONArray listArr = datas.optJSONArray("data");
                                        int len = listArr.length();
                                        for (int i = 0; i < len; i++){
                                            // New rows are appended in server order to the end of
                                            // the array the adapter already shows.
                                            JSONObject jsonobj = (JSONObject)listArr.get(i);
                                            listData.put(jsonobj);
                                        }
                                        mHomeLandAdpater.notifyDataSetChanged();
                                    }else{
                                        // A response with a non-OK code stops paging until a
                                        // pull-down runs init() again.
                                        hasNextPage = 0;
                                        pageNum = 1;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                // Undoes the earlier increment so a failed page is requested again
                                // on the next pull-up.
                                pageNum--;
                                T.showShort("服务器开小差");
                            }
                        });
                    }else{
                        // With no next page the counter goes back to 1; init() also resets it on
                        // the next refresh.
                        hasNextPage = 0;
                        pageNum = 1;
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        };
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // Auto refresh is off because onCreate() already loads the first page through init().
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // GetData gets true for a pull-down and false for load more, together with the
                // callbacks above.
                GetData get = new GetData(mRefreshView, true, getdata);
                get.execute();
                // The time is read from the refresh view after each pull-down and kept in the
                // static field for the next visit.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                GetData get = new GetData(mRefreshView, false, getdata);
                get.execute();
            }
        });
    }
    /**
     * Loads the first page for the current type and replaces listData and the adapter.
     */
    private void init() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Any refresh or type change starts over from page one.
            pageNum = 1;
            String homeLandListUrl = StringUtils.urlMigrate("protect/list.do?type="+type+"&pageSize=20&pageNum="+pageNum);
            VolleyManager.RequestGet(homeLandListUrl, "protect_home_list", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    JSONObject response;
                    try {
                        response = new JSONObject(result);
                        boolean state = StringUtils.isResponseOK(response.optString("code"));
                        if (state) {
                            JSONObject datas = response.optJSONObject("data");
                            hasNextPage = datas.optInt("hasNextPage");
                            listData = datas.optJSONArray("data");
                            // A missing list is replaced by an empty one, so the adapter is always
                            // reset.
                            if(listData == null){
                                listData = new JSONArray();
                            }
                            // A new adapter is built on every first-page load, so a type change
                            // shows the new list from the top and drops appended pages.
                            mHomeLandAdpater = new HomeLandAdpater(listData,HomeLandListActivity.this.cxt);
                            mListView.setAdapter(mHomeLandAdpater);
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
     * Remembers the chosen position in the type dialog and applies it as the list filter.
     */
    class RadioOnClick implements DialogInterface.OnClickListener {
        private int index;
        public RadioOnClick(int index)
        {
            this.index = index;
        }
        public void setIndex(int index)
        {
            this.index = index;
        }
        public int getIndex()
        {
            return index;
        }
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
            // For single-choice items, whichButton is the tapped position, which becomes both the
            // stored index and the new type.
            setIndex(whichButton);
            type = index;
            // Only types 1 to 3 send an analytics event; choosing type 0 sends none.
            if (type == 1) {
                MobclickAgent.onEvent(cxt, "index_func_protect_down_discuss_click");
            } else if (type == 2) {
                MobclickAgent.onEvent(cxt, "index_func_protect_down_column_click");
            } else if (type == 3) {
                MobclickAgent.onEvent(cxt, "index_func_protect_down_subscribe_click");
            }
            // Reloads page one for the new type; the title changes at once, while the list changes
            // when the response arrives.
            init();
            mHeaderTitle.setText(areas[index]);
            dialog.dismiss();
        }
    }
    class RadioClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The shared OnClick supplies both the checked item and the click handler, so the
            // dialog opens on the last chosen type.
            new AlertDialog.Builder(cxt)
                    .setTitle("")
                    .setSingleChoiceItems(areas,OnClick.getIndex(),OnClick)//创建单选按钮
                    .create()
                    .show();
        }
    }
    /**
     * Starts this screen from another activity with a slide-in-from-right transition.
     */
    public static void navTo(Activity cxt) {
        cxt.startActivity(new Intent(cxt, HomeLandListActivity.class));
        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name sent here matches the one in onPause(), so the two calls pair up
        // for this screen.
        UMengUtils.setUMengActNameResume("守护家园列表",this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("守护家园列表",this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
