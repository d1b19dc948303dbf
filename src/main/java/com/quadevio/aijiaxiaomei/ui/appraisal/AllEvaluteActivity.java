/*
 * Loads the current user's records that still await an evaluation, twenty per page, and shows them
 * in a pull-to-refresh list with an empty-state panel when nothing comes back. `initData` always
 * fetches page 1 and replaces `lists`, while the load-more callback appends later pages as long as
 * the server reports another page. Both paths read `hasNextPage` and `mCurrentNum`, and both hand
 * the same `lists` to the adapter. Tapping an item's evaluate control records its position, so
 * that a later bus event can drop that row. Tapping an item opens a detail screen chosen by its
 * business type.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.sunlight.SunLightEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.adapter.SunlightAdapter;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class AllEvaluteActivity extends BaseActivity {

    private ListView mListView;
    private SunlightAdapter mAdapter;
    private ArrayList<SunLightEntity> lists;
    private LinearLayout li_empty;
    private TextView tv_empty_title;
    /**
     * The server's flag for another page; load-more only fires a request when it equals 1.
     */
    private int hasNextPage = 0;
    /**
     * Number of the last page loaded, taken from the server's `pageNum` after each success, so
     * page 1 sets it to 1.
     */
    private int mCurrentNum;
    private XRefreshView mXRefreshView;
    /**
     * Static, so the last pull-refresh time outlives this activity instance and is restored into
     * the refresh view the next time the screen opens.
     */
    public static long lastRefreshTime;
    /**
     * Index into `lists` of the row whose evaluate control was tapped last; the bus callback
     * removes that row.
     */
    private int refreshPosition;
    /**
     * Kept so `onDestroy` can unsubscribe from the bus.
     */
    private Subscription mRefreshSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_evalute_layout);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setLeftBack();
        setTitle("未评价");
        mListView = (ListView) findViewById(R.id.list);
        mXRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
        li_empty = (LinearLayout) findViewById(R.id.li_empty);
        tv_empty_title = (TextView) findViewById(R.id.tv_empty_title);
        initData();
        initListView();
        // On the refresh event, the row at `refreshPosition` is removed and the adapter is told to
        // redraw. This assumes a tap has set the position and that `lists` has been loaded.
        mRefreshSubscription = RxBus.getDefault().registOnUiThread("rx_bus_refresh_my_things_list").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object obj) {
                SunLightEntity sunLightEntity = lists.get(refreshPosition);
                // `remove(Object)` drops the first element equal to that entity, not an index.
                lists.remove(sunLightEntity);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Always requests page 1 with size 20, and `refresh()` calls this method too. So a
            // pull-down discards any appended pages and resets `mCurrentNum` from the response.
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/sunshine/myRepairEvaList.do?pageNum=1&pageSize=20"), "sunlight", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject object = jsonObject.optJSONObject("data");
                            JSONArray array = object.optJSONArray("data");
                            Gson dataGson = new Gson();
                            // Gson fills the list through the generic `TypeToken`; a missing
                            // `data` array makes `array.toString()` throw, which the catch below
                            // absorbs.
                            lists = dataGson.fromJson(array.toString(), new TypeToken<List<SunLightEntity>>() {
                            }.getType());
                            hasNextPage = object.optInt("hasNextPage");
                            mCurrentNum = object.optInt("pageNum");
                            // An empty list shows the empty panel and hides the list. A null list
                            // falls to the else branch, which shows the list but skips the adapter
                            // update.
                            if (lists != null && lists.size() <= 0) {
                                li_empty.setVisibility(View.VISIBLE);
                                mXRefreshView.setVisibility(View.GONE);
                                tv_empty_title.setText("没有相关事务");
                            } else {
                                li_empty.setVisibility(View.GONE);
                                mXRefreshView.setVisibility(View.VISIBLE);
                                if (lists != null && lists.size() > 0) {
                                    // The adapter and its tap listener are created once and reused
                                    // on every later refresh.
                                    if (mAdapter == null) {
                                        mAdapter = new SunlightAdapter(cxt);
                                        mListView.setAdapter(mAdapter);
                                        mAdapter.setOnClickPingJiaListener(new SunlightAdapter.OnClickPingJiaListener() {
                                            @Override
                                            public void onClickPingJia(View view, int position) {
                                                // Only records the position; removal waits for the
                                                // bus event.
                                                refreshPosition = position;
                                            }
                                        });
                                    }
                                    mAdapter.setData(lists);
                                }
                            }

                        } else {
                            // A non-OK code leaves the current list untouched and shows the
                            // server's `msg`.
                            T.showShort(jsonObject.optString("msg"));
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
            // The toast is posted to the UI thread.
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void initListView() {
        // Callbacks that `GetData` drives for pull-down and pull-up: `refresh` reloads page 1, and
        // `loadmore` fetches the next page.
        GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // When no further page exists, pull-up sends no request at all.
                    if (hasNextPage == 1) {
                        // Moved forward before the request and moved back on failure. For example,
                        // after page 1 with `hasNextPage` = 1 this asks for `pageNum=2`; an error
                        // response returns the counter to 1, so the next pull-up retries page 2.
                        mCurrentNum++;
                        VolleyManager.RequestGet(StringUtils.urlMigrate("v2/sunshine/myRepairEvaList.do?pageNum=" + mCurrentNum + "&pageSize=20"), "zone_announcement", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    if (StringUtils.isResponseOK(code)) {
                                        JSONObject object = jsonObject.optJSONObject("data");
                                        JSONArray array = object.optJSONArray("data");
                                        Gson dataGson = new Gson();
                                        ArrayList<SunLightEntity> list_data = dataGson.fromJson(array.toString(), new TypeToken<List<SunLightEntity>>() {
                                        }.getType());
                                        hasNextPage = object.optInt("hasNextPage");
                                        // Replaced by the page number the server echoes back,
                                        // which keeps the counter in step with what was actually
                                        // loaded.
                                        mCurrentNum = object.optInt("pageNum");
                                        if (list_data != null && list_data.size() > 0) {
                                            // New rows are appended to the existing list, not
                                            // swapped in, so the earlier pages stay visible.
                                            lists.addAll(list_data);
                                            mAdapter.setData(lists);
                                        }
                                    } else {
                                        mCurrentNum--;
                                        T.showShort(jsonObject.optString("msg"));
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
                    cxt.runOnUiThread(new Runnable() {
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
        // Restores the static timestamp into the refresh view.
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // The second argument is `true` here and `false` in `onLoadMore`, with the same
                // `getdata` callbacks in both.
                new GetData(mXRefreshView, true, getdata).execute();
                // Saved into the static field so the next instance can restore it.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isPullDown) {
                new GetData(mXRefreshView, false, getdata).execute();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // `position` indexes `lists` directly, because no header views are added to this
                // `ListView`.
                SunLightEntity sunLightEntity = lists.get(position);
                String b = sunLightEntity.getBizType();
                // Each known type opens the same detail activity with its own type key, the item's
                // business id and a title; any other type ignores the tap.
                switch (b) {

                    case "REPAIR":
                        Intent intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("type", "REPAIR");
                        intent.putExtra("id", sunLightEntity.getBizId());
                        intent.putExtra("title", "报修详情");
                        startActivity(intent);
                        // Slide-in-from-right transition for the opened screen.
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case "PRAISE":
                        intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("type", "PRAISE");
                        intent.putExtra("id", sunLightEntity.getBizId());
                        intent.putExtra("title", "表扬详情");
                        startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case "COMPLAIN":
                        intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("type", "COMPLAIN");
                        intent.putExtra("id", sunLightEntity.getBizId());
                        intent.putExtra("title", "投诉详情");
                        startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case "POST_THING":
                        intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("type", "POST_THING");
                        intent.putExtra("id", sunLightEntity.getBizId());
                        intent.putExtra("title", "报事详情");
                        startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the bus from calling into this activity after it is destroyed.
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
