/*
 * Shows community notices in a ListView that supports pull-to-refresh and load-more. initData
 * fetches page 1 of type NOTICE, 20 per page, and replaces the list, while loadmore bumps
 * mCurrentNum and appends the next page. Both overwrite hasNextPage and mCurrentNum from the
 * server reply, and load-more asks for a page only while hasNextPage is 1. Tapping a row opens the
 * notice in MainWebViewActivity. User and house parameters are added to the URL when needed, and
 * the page opens only for a logged-in user whose status is above 1.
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
import com.quadevio.aijiaxiaomei.ui.main.adapter.SecondAnnounceAdapter;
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

public class ZoneAnnouncementActivity extends BaseActivity {
    private SecondAnnounceAdapter announceAdapter;
    /**
     * Holds the items that back the adapter. Refresh replaces the list, load-more appends to it,
     * and the click handler indexes it by row position.
     */
    private ArrayList<SecondMainEntity> lists;
    /**
     * Static, so the last pull-to-refresh time outlives this activity and is restored into the
     * header on the next visit.
     */
    public static long lastRefreshTime;
    @BindView(R.id.pts_list)
    ListView mListView;
    @BindView(R.id.x_refresh_view)
    XRefreshView mXRefreshView;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.li_empty)
    LinearLayout liEmpty;
    /**
     * The page number last reported by the server; load-more asks for this number plus one.
     */
    private int mCurrentNum;
    /**
     * The server's hasNextPage value; 1 means more pages exist. It starts at 0, so load-more
     * requests nothing before the first page arrives.
     */
    private int hasNextPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_announcement);
        // Must run before initListView and initData, since both use the bound views.
        ButterKnife.bind(this);
        this.cxt = this;
        StatusBarUtils.setStatusBar(this);
        initTitle();
        initListView();
        initData();
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Always page 1, so pull-to-refresh restarts paging from the top.
            String url = StringUtils.urlMigrate("consumerHome/notification.do?pageNum=1&pageSize=20&type=NOTICE");
            VolleyManager.RequestGet(url, "zone_announcement", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (StringUtils.isResponseOK(object.optString("code"))) {
                            JSONObject data = object.optJSONObject("data");
                            JSONArray array = data.optJSONArray("data");
                            // The inner "data" array is parsed by Gson into a new list that
                            // replaces the old one.
                            lists = (ArrayList<SecondMainEntity>) new Gson().fromJson(array.toString(), new TypeToken<List<SecondMainEntity>>() {
                            }.getType());
                            hasNextPage = data.optInt("hasNextPage");
                            mCurrentNum = data.optInt("pageNum");
                            // An empty page shows the empty layout and hides the list. A null
                            // parse result falls into the else branch and leaves the adapter as it
                            // was.
                            if (lists != null && lists.size() <= 0) {
                                liEmpty.setVisibility(View.VISIBLE);
                                mXRefreshView.setVisibility(View.GONE);
                                tvEmptyTitle.setText("没有相关专题");
                            } else {
                                liEmpty.setVisibility(View.GONE);
                                mXRefreshView.setVisibility(View.VISIBLE);
                                if (lists != null && lists.size() > 0) {
                                    // The adapter is created once, on the first non-empty page,
                                    // and reused for later refreshes and appends.
                                    if (announceAdapter == null) {
                                        announceAdapter = new SecondAnnounceAdapter(cxt);
                                        mListView.setAdapter(announceAdapter);
                                    }
                                    announceAdapter.setData(lists);
                                }
                            }
                        } else {
                            T.showShort(object.optString("msg"));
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
            // Toasts are posted on the UI thread, since this method is also reached through
            // GetData's refresh callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void initListView() {
        // Gives GetData the code to run: refresh reloads page 1 and loadmore fetches the next
        // page.
        final GetDataInterface getdata = new GetDataInterface() {
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // When the server reported no further page, nothing is requested.
                    if (hasNextPage == 1) {
                        // The page number is bumped before the request. For example, page 1
                        // becomes a request for page 2, and an error sets it back to 1 so the next
                        // load-more asks for 2 again.
                        mCurrentNum++;
                        String url = StringUtils.urlMigrate("consumerHome/notification.do?pageNum=" + mCurrentNum + "&pageSize=20&type=NOTICE");
                        VolleyManager.RequestGet(url, "zone_announcement", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    if (StringUtils.isResponseOK(object.optString("code"))) {
                                        JSONObject data = object.optJSONObject("data");
                                        JSONArray array = data.optJSONArray("data");
                                        ArrayList<SecondMainEntity> lists1 = (ArrayList<SecondMainEntity>)
                                                new Gson()
                                                        .fromJson(array.toString(),
                                                                new TypeToken<List<SecondMainEntity>>() {
                                                                }.getType());
                                        hasNextPage = data.optInt("hasNextPage");
                                        // On success the server's pageNum replaces the local
                                        // count, so both stay in step.
                                        mCurrentNum = data.optInt("pageNum");
                                        if (lists1 != null && lists1.size() > 0) {
                                            // Appends to the same list the click handler reads, so
                                            // row positions keep matching their items.
                                            lists.addAll(lists1);
                                            announceAdapter.setData(lists);
                                        }
                                    } else {
                                        T.showShort(object.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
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

        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        // Restores the static time saved by onRefresh, so the header can show when the list was
        // last refreshed.
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // The boolean is true for pull-to-refresh and false for load-more; getdata
                // supplies the body GetData runs.
                GetData g = new GetData(mXRefreshView, true, getdata);
                g.execute();
                // Saved to the static field so the next instance restores it.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                GetData g = new GetData(mXRefreshView, false, getdata);
                g.execute();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes lists directly, since the shown code adds no header
                // rows to the ListView.
                SecondMainEntity entity = lists.get(position);
                String url;
                if (StringUtils.needAddParam(entity.getNotificationUrl())) {
                    // Parameters are joined with '&', so this branch assumes the URL already has a
                    // query, for example "...?id=5" becomes "...?id=5&zoneId=...".
                    url = entity.getNotificationUrl() +
                            "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") +
                            "&zoneName=" + AppConfig.getInstance().getZoneName() +
                            "&userId=" + AppConfig.getInstance().getUid() +
                            "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id") +
                            "&token=" + AppConfig.getInstance().getToken();

                } else {
                    url = entity.getNotificationUrl();
                }
                // The notice content is used as the page title, and the bizId and both flags go to
                // MainWebViewActivity with the NOTIFICATION source tag.
                startH5(url, entity.getContent(), entity.getBizId(), true, true);
            }
        });
    }

    private void initTitle() {
        setLeftBack();
        setTitle("小区公告");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("小区公告", ZoneAnnouncementActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("小区公告", ZoneAnnouncementActivity.this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 跳链H5
     */
    private void startH5(String url, String title, int biz_id, boolean isHide, boolean isRot) {
        // A user with no uid is sent to the login screen instead of the notice.
        if (AppConfig.getInstance().getUid() > 0) {
            // Stops when isStatus has already shown a dialog or toast.
            if (isStatus()) return;
            MainWebViewActivity.navTo(cxt, url, title, biz_id, isHide, isRot, "NOTIFICATION");

        } else {
            Utils.gotoActWithAni(cxt, getLoginIntent());
        }
    }

    /**
     * Returns true, blocking the caller, for any status up to 1. Status 0 opens DialogConfirm with
     * the uid, any other value up to 1 (including negatives) shows a pending toast, and 2 or more
     * returns false.
     */
    private boolean isStatus() {
        if (AppConfig.getInstance().getStatus() <= 1) {
            if (AppConfig.getInstance().getStatus() == 0) {
                new DialogConfirm(cxt, AppConfig.getInstance().getUid()).show();
            } else {
                T.showShort("认证中，请耐心等待");
            }
            return true;
        }
        return false;
    }

    private Intent getLoginIntent() {
        return new Intent(cxt, NewLoginActivity.class);
    }

}
