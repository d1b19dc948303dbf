/*
 * Shows the records of one business type in a pull-to-refresh list, fetched 20 per page from
 * v2/sunshine/mySunshineData.do; the bizType comes from the fragment's "type" argument. initData
 * fetches page 1 and replaces lists, while loadmore appends the next page only while the server's
 * hasNextPage is 1. The XRefreshView listener drives both through GetData, and both share lists,
 * mCurrentNum, hasNextPage and mAdapter. An item click opens UnifiedDetailActivity with the
 * matching type, bizId and title. When the RxBus event rx_bus_refresh_my_things_list arrives, the
 * row whose evaluate button was last clicked is marked evaluated and the list is redrawn.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.adapter.SunlightAdapter;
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

public class HomeAffairsFragment extends BaseListFragment {

    private View view;
    private XRefreshView mXRefreshView;
    /**
     * One of COMPLAIN, PRAISE, POST_THING or REPAIR as passed by AppraisalCenterActivity; it is
     * sent as bizType and picks the detail screen on click.
     */
    private String type;
    private ListView mListView;
    /**
     * Backing list for the adapter, the click lookups and the RxBus marking; initData replaces it
     * and loadmore appends to it.
     */
    private ArrayList<SunLightEntity> lists;
    /**
     * Server flag copied from each response; loadmore only sends a request when it is 1, and the
     * initial 0 blocks loading more before page 1 arrives.
     */
    private int hasNextPage = 0;
    private SunlightAdapter mAdapter;
    /**
     * Last page number reported by the server; loadmore raises it before requesting and rolls it
     * back if that request fails.
     */
    private int mCurrentNum;
    /**
     * Static, so every instance shares it; it is restored into the refresh header so the shown
     * last-refresh time outlives the fragment.
     */
    public static long lastRefreshTime;
    /**
     * Row of the last evaluation click. The RxBus refresh event marks this row as evaluated. It
     * stays -1 until a click in this tab sets it, so the other tab's fragment ignores the event.
     */
    private int refreshPosition = -1;
    private LinearLayout li_empty;
    private TextView tv_empty_title;
    private Subscription mRefreshSubscription;

    public static HomeAffairsFragment newInstance(String type) {
        HomeAffairsFragment fragment = new HomeAffairsFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        // The type goes into the arguments so it is still there when the fragment manager
        // recreates the fragment; onCreate reads it back.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type becomes empty, so the request carries an empty bizType and no
        // click case matches.
        type = getArguments() != null ? getArguments().getString("type") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in view because onActivityCreated looks up the child views from it.
        return view = inflater.inflate(R.layout.task_listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.cxt = getActivity();
        mListView = (ListView) view.findViewById(R.id.list);
        mXRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        li_empty = (LinearLayout) view.findViewById(R.id.li_empty);
        tv_empty_title = (TextView) view.findViewById(R.id.tv_empty_title);
        initData();
        initListView();

        //投诉刷新广播
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
        }
        mRefreshSubscription = RxBus.getDefault().registOnUiThread("rx_bus_refresh_my_things_list").
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (refreshPosition < 0) {
                            return;
                        }
                        // Only the local flag changes and the list is redrawn; no request is made
                        // here.
                        lists.get(refreshPosition).setHasEvaluate(true);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Always requests page 1 with 20 rows, so a pull-down refresh discards the pages that
            // loadmore added.
            VolleyManager.RequestGet(
                    StringUtils.urlMigrate("v2/sunshine/mySunshineData.do?pageNum=1&pageSize=20&bizType=" + type),
                    "sunlight", new VolleyInterface(cxt) {

                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                    // The response nests the rows in data.data, with hasNextPage
                                    // and pageNum beside them in the outer data object; a missing
                                    // object or array throws inside the try and is only printed.
                                    JSONArray dataArray = jsonObject1.optJSONArray("data");
                                    Gson gson = new Gson();
                                    lists = gson.fromJson(dataArray.toString(), new TypeToken<List<SunLightEntity>>() {
                                    }.getType());
                                    hasNextPage = jsonObject1.optInt("hasNextPage");
                                    mCurrentNum = jsonObject1.optInt("pageNum");

                                    // An empty page hides the refresh view, shows the empty layout
                                    // with its title and returns before the adapter is touched.
                                    if (lists != null && lists.size() <= 0) {
                                        li_empty.setVisibility(View.VISIBLE);
                                        mXRefreshView.setVisibility(View.GONE);
                                        tv_empty_title.setText("没有相关事务");
                                        return;
                                    } else {
                                        li_empty.setVisibility(View.GONE);
                                        mXRefreshView.setVisibility(View.VISIBLE);
                                    }

                                    if (lists != null && lists.size() > 0) {
                                        // The adapter and its evaluate-click listener are created
                                        // once, on the first non-empty page; later loads only pass
                                        // the list through setData.
                                        if (mAdapter == null) {
                                            mAdapter = new SunlightAdapter(cxt);
                                            mListView.setAdapter(mAdapter);

                                            mAdapter.setOnClickPingJiaListener(new SunlightAdapter.OnClickPingJiaListener() {
                                                @Override
                                                public void onClickPingJia(View v, int position) {
                                                    // Only remembers the row; the mark is applied when
                                                    // the RxBus event arrives.
                                                    refreshPosition = position;
                                                }
                                            });
                                        }
                                        mAdapter.setData(lists);
                                    }
                                } else {
                                    // A non-OK code shows the server's msg text and leaves the
                                    // current list unchanged.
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
                    }
            );
        } else {
            // Offline, nothing is requested; the toast is posted to the UI thread so the message
            // shows whichever thread called initData.
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void initListView() {
        GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                // Refresh reuses the page-1 load, so lists, hasNextPage and mCurrentNum are all
                // reset from the response.
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    if (hasNextPage == 1) {
                        // Example: with page 2 loaded, mCurrentNum becomes 3 and requestedNum
                        // keeps 3, so a failure sets mCurrentNum back to 2 and the next pull asks
                        // for page 3 again.
                        mCurrentNum = mCurrentNum + 1;
                        final int requestedNum = mCurrentNum;
                        VolleyManager.RequestGet(
                                StringUtils.urlMigrate("v2/sunshine/mySunshineData.do?pageNum=" + mCurrentNum + "&pageSize=20&bizType=" + type),
                                "zone_announcement", new VolleyInterface(cxt) {

                                    @Override
                                    public void onMySuccess(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                                JSONArray dataArray = jsonObject1.optJSONArray("data");
                                                Gson gson = new Gson();
                                                ArrayList<SunLightEntity> lists2 = gson.fromJson(dataArray.toString(), new TypeToken<List<SunLightEntity>>() {
                                                }.getType());
                                                // On success, both counters come from the server
                                                // rather than from the local increment.
                                                hasNextPage = jsonObject1.optInt("hasNextPage");
                                                mCurrentNum = jsonObject1.optInt("pageNum");

                                                if (lists2 != null && lists2.size() > 0) {
                                                    // Appends in place to the list that the click
                                                    // handler and the RxBus marking index into, then
                                                    // hands it to the adapter again.
                                                    lists.addAll(lists2);
                                                    mAdapter.setData(lists);
                                                }
                                            } else {
                                                T.showShort(jsonObject.optString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A malformed response is treated like a network error
                                            // and undoes this request's page increment.
                                            mCurrentNum = requestedNum - 1;
                                        }
                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {
                                        // A server or network error also undoes the increment, so
                                        // the same page is retried.
                                        mCurrentNum = requestedNum - 1;
                                        T.showShort("服务器开小差");
                                    }
                                }
                        );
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

        // 设置刷新完成以后，headerview固定的时间
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);

        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);

        // No automatic refresh when the view is shown; the first page comes from the initData call
        // in onActivityCreated.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // GetData gets true for a pull-down refresh and false for load-more; the shared
                // lastRefreshTime is updated after each refresh is started.
                GetData getData = new GetData(mXRefreshView, true, getdata);
                getData.execute();
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                GetData getData = new GetData(mXRefreshView, false, getdata);
                getData.execute();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;
                // The clicked position indexes directly into lists, the same list last given to
                // the adapter.
                SunLightEntity sunLightEntity = lists.get(position);
                // Each known type opens UnifiedDetailActivity with that type, the row's bizId and
                // a type-specific title; any other type does nothing.
                switch (type) {
                    case "POST_THING":
                        intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("type", "POST_THING");
                        intent.putExtra("id", sunLightEntity.getBizId());
                        intent.putExtra("title", "报事详情");
                        startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    case "PRAISE":
                        intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("type", "PRAISE");
                        intent.putExtra("id", sunLightEntity.getBizId());
                        intent.putExtra("title", "表扬详情");
                        startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left);
                        break;
                    case "COMPLAIN":
                        intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("type", "COMPLAIN");
                        intent.putExtra("id", sunLightEntity.getBizId());
                        intent.putExtra("title", "投诉详情");
                        startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left);
                        break;
                    case "REPAIR":
                        intent = new Intent(cxt, UnifiedDetailActivity.class);
                        intent.putExtra("type", "REPAIR");
                        intent.putExtra("id", sunLightEntity.getBizId());
                        intent.putExtra("title", "报修详情");
                        startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Ends the RxBus subscription so events no longer reach this fragment once it is
        // destroyed.
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("REPAIR".equals(type) || "COMPLAIN".equals(type) || "PRAISE".equals(type) || "POST_THING".equals(type)) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ("REPAIR".equals(type) || "COMPLAIN".equals(type) || "PRAISE".equals(type) || "POST_THING".equals(type)) {
        }
    }
}
