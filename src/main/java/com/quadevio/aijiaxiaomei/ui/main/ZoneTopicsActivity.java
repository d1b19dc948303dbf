/*
 * Shows a paged list of topic notifications loaded from the server, and opens a tapped item in a
 * web page. onCreate binds the views and then initData loads page 1 of 20 items. The parsed list,
 * the hasNextPage flag and the page number are kept in fields. Pull-down reruns initData, while
 * pull-up runs loadmore, which asks for the next page and appends it to the same lists field that
 * both the adapter and the click handler read. Opening an item needs a positive user id and a
 * status above 1; otherwise the user is sent to login, shown a confirm dialog or shown a toast.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.SecondMainEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.main.adapter.SecondTopicdapter;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoneTopicsActivity extends BaseActivity {
    @BindView(R.id.pts_list)
    ListView mListView;

    @BindView(R.id.x_refresh_view)
    XRefreshView mXRefreshView;

    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;

    @BindView(R.id.li_empty)
    LinearLayout liEmpty;

    /**
     * Static, so the last refresh time outlives a single activity instance; initListView restores
     * it into the refresh view and each pull-down updates it.
     */
    public static long lastRefreshTime;
    /**
     * Replaced on every page-1 load and grown by loadmore; ListView positions index straight into
     * it in the click handler.
     */
    private ArrayList<SecondMainEntity> lists;
    private SecondTopicdapter topicdapter;


    /**
     * loadmore sends a request only when this is 1; it starts at 0, so no page is requested before
     * the first response arrives.
     */
    private int hasNextPage = 0;
    /**
     * Page number last reported by the server; loadmore increments it before requesting and
     * decrements it on error.
     */
    private int mCurrentNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_topics);
        // Binding must come after setContentView and before initListView and initData, which use
        // the bound views.
        ButterKnife.bind(this);
        // Set before initData because the request callbacks and the adapter are built with cxt.
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        initTitle();
        initListView();
        initData();
    }

    /**
     * Always requests page 1 and replaces lists outright, so the same method serves both the first
     * load and pull-down refresh.
     */
    private void initData() {
        // When offline it only shows a toast; the current list and adapter are left as they were.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("consumerHome/notification.do?pageNum=1&pageSize=20&type=SUBJECT"), "zone_announcement", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        if (StringUtils.isResponseOK(jobj.optString("code"))) {
                            JSONObject data = jobj.optJSONObject("data");
                            // Items sit under data.data; the outer data object also carries
                            // hasNextPage and pageNum.
                            JSONArray json = data.optJSONArray("data");
                            lists = new Gson().fromJson(json.toString(), new TypeToken<List<SecondMainEntity>>() {
                            }.getType());

                            // optInt gives 0 when a key is absent, which turns off loadmore.
                            hasNextPage = data.optInt("hasNextPage");
                            mCurrentNum = data.optInt("pageNum");

                            // An empty page swaps the refresh view for the empty-state layout and
                            // returns before the adapter is touched; a later non-empty load
                            // switches them back just below.
                            if (null != lists && lists.size() <= 0) {
                                liEmpty.setVisibility(View.VISIBLE);
                                mXRefreshView.setVisibility(View.GONE);
                                tvEmptyTitle.setText("没有相关专题");
                                return;
                            }

                            liEmpty.setVisibility(View.GONE);
                            mXRefreshView.setVisibility(View.VISIBLE);
                            if (null != lists && lists.size() > 0) {
                                // The adapter is created once, on the first non-empty result, and
                                // reused by later refreshes.
                                if (null == topicdapter) {
                                    topicdapter = new SecondTopicdapter(cxt);
                                    mListView.setAdapter(topicdapter);
                                }
                                topicdapter.setData(lists);
                            }

                        } else {
                            T.showShort(jobj.optString("msg"));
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
     * Connects the pull gestures of the refresh view to getdata's refresh and loadmore through
     * GetData tasks, and sets up item taps.
     */
    private void initListView() {
        /**
         * 下拉控件
         */
        GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() { //下拉刷新在此接口中执行。
                initData();
            }

            @Override
            public void loadmore() { // 上拉执行方法。
                if (AppController.getInstance().isNetworkConnected()) {
                    // Example: after page 1 comes back with hasNextPage 1, mCurrentNum becomes 2
                    // and the URL asks for pageNum=2&pageSize=20; once a reply carries hasNextPage
                    // 0, later pulls send nothing.
                    if (hasNextPage == 1) {
                        mCurrentNum++;
                        VolleyManager.RequestGet(StringUtils.urlMigrate("consumerHome/notification.do?pageNum=" + mCurrentNum + "&pageSize=20&type=SUBJECT"), "zone_announcement", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jobj = new JSONObject(result);
                                    if (StringUtils.isResponseOK(jobj.optString("code"))) {
                                        JSONObject data = jobj.optJSONObject("data");
                                        JSONArray json = data.optJSONArray("data");
                                        ArrayList<SecondMainEntity> listsLoad = new Gson().fromJson(json.toString(), new TypeToken<List<SecondMainEntity>>() {
                                        }.getType());

                                        hasNextPage = data.optInt("hasNextPage");
                                        // The server's pageNum overwrites the local counter,
                                        // keeping it in step with the page actually returned.
                                        mCurrentNum = data.optInt("pageNum");
                                        if (null != listsLoad && listsLoad.size() > 0) {
                                            // New items extend the list the click handler indexes,
                                            // so tapped positions still match after setData.
                                            lists.addAll(listsLoad);
                                            topicdapter.setData(lists);
                                        }


                                    } else {
                                        T.showShort(jobj.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                // Undoes the increment so the next pull-up asks for the same page
                                // again.
                                mCurrentNum--;
                                T.showShort("服务器开小差");

                            }

                        });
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
        //下拉控件
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        // Shows the time saved by the previous pull-down, even from an earlier instance.
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // With auto refresh off, the first page comes only from initData in onCreate.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down passes true with the getdata callbacks; lastRefreshTime is read right
                // after the task starts.
                new GetData(mXRefreshView, true, getdata).execute();
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Pull-up runs the same task type with false.
                new GetData(mXRefreshView, false, getdata).execute();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lists directly, so lists must hold what the adapter shows.
                SecondMainEntity item = lists.get(position);
                String url = item.getNotificationUrl();
                String title = item.getContent();
                // When needAddParam accepts the url, zone, user, house and token values from
                // AppConfig are appended with '&', e.g. "...?a=1" becomes
                // "...?a=1&zoneId=...&token=...".
                if (StringUtils.needAddParam(url)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(url).append("&zoneId=").append(AppConfig.getInstance().getKeyInt("zone_id"));
                    sb.append("&zoneName=").append(AppConfig.getInstance().getZoneName());
                    sb.append("&userId=").append(AppConfig.getInstance().getUid());
                    sb.append("&houseInfoId=").append(AppConfig.getInstance().getKeyInt("house_id"));
                    sb.append("&token=").append(AppConfig.getInstance().getToken());
                    url = sb.toString();
                }
                // Topic pages always open with the share button and isOuter set, and with
                // "NOTIFICATION" as the type passed to navTo.
                startH5(url, title, item.getBizId(), true, true);
            }
        });

    }


    /**
     * A uid above 0 counts as logged in; such users must still pass isStatus before the page
     * opens, and everyone else gets the login screen.
     */
    private void startH5(String url, String title, int bizId, boolean showShareBtn, boolean isOuter) {
        if (AppConfig.getInstance().getUid() > 0) {
            if (isStatus()) return;
            MainWebViewActivity.navTo(cxt, url, title, bizId, showShareBtn, isOuter, "NOTIFICATION");
        } else {
            Utils.gotoActWithAni(cxt, getLoginIntent());
        }
    }

    // Status 0 asks for certification, status 1 means certification is pending
    private boolean isStatus() {
        // Returning true stops startH5; only statuses above 1 allow the page to open, and negative
        // statuses also block, taking the toast branch.
        if (AppConfig.getInstance().getStatus() <= 1) {
            if (AppConfig.getInstance().getStatus() == 0) {
                DialogConfirm dc = new DialogConfirm(cxt, AppConfig.getInstance().getUid());
                dc.show();
            } else {
                T.showShort("认证中，请耐心等待");
            }
            return true;
        }
        return false;
    }

    /**
     * A bare login intent with no extras; gotoActWithAni starts it.
     */
    private Intent getLoginIntent() {
        Intent i = new Intent(cxt, NewLoginActivity.class);
        return i;
    }


    private void initTitle() {
        setLeftBack();
        setTitle("小区专题");
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is used in onPause so the analytics calls pair up.
        UMengUtils.setUMengActNameResume("小区专题", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("小区专题", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
