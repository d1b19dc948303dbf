/*
 * Shows a paged list of marketing activities. It first fills the list from a cached JSON response
 * and then from the network. Every page, whether cached, refreshed or loaded more, goes through
 * getActiviListByPage. That method resets the list on page 1, appends later pages, toggles the
 * empty view, and starts or re-points a single DownCountRunnable. The runnable decrements each
 * item's remaining seconds once a second and posts a bus event, which the fragment's subscription
 * turns into notifyTime on the adapter. Scroll position and three bus events decide whether
 * XRefreshView may intercept touches. onDestroy cancels the subscriptions and ends the countdown
 * loop through the shared hasStopThread flag.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviListItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.entitys.neibcircle.NeiActEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.ui.neib.adapter.NeiActFragmentAdapter;
import com.quadevio.aijiaxiaomei.ui.neib.adapter.NeibActiviListAdapter;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 精彩活动
 */

public class NeibExcitedAcFragment extends BaseListFragment {

    private NeiActFragmentAdapter mAdapter;
    private XRefreshView mXRefreshView;
    /**
     * Static, so it outlives each fragment instance. It is restored into the refresh header in
     * initListView and updated after every pull refresh, so a new instance still shows the
     * previous refresh time.
     */
    public static long lastRefreshTime = 0;
    private RecyclerView mListView;
    /**
     * Shown in place of the refresh view only when page 1 comes back with no items.
     */
    private LinearLayout li_empty;
    private TextView tv_empty_title;
    /**
     * Root view from onCreateView. onActivityCreated finds every child through it, so it relies on
     * onCreateView having run first.
     */
    private View view;

    /**
     * Set from the response flag, where 1 means true and anything else false. It gates the
     * load-more request and the refresh view's load-more switches.
     */
    private boolean hasNextPage = false;
    /**
     * Page number of the last page received, taken from the response. Load-more asks for pageNum +
     * 1.
     */
    private int pageNum;
    //列表倒计时
    private DownCountRunnable mCountRunnable;
    /**
     * Written on the UI thread and read by the countdown thread. True ends the countdown loop at
     * its next check.
     */
    private boolean hasStopThread = false;
    private NeibActiviListAdapter mListAdapter;
    /**
     * Holds the four bus subscriptions made in onActivityCreated, so onDestroy can cancel them.
     */
    private List<Subscription> eventList;
    private ArrayList<NeiActEntity> lists;

    public static NeibExcitedAcFragment newInstance() {
        NeibExcitedAcFragment fragment = new NeibExcitedAcFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.task_listview_sunlight, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cxt is used both as the Context for adapters and callbacks and for runOnUiThread toasts.
        // onDestroy sets it back to null.
        cxt = getActivity();
        mListView = view.findViewById(R.id.list);
        //创建默认的线性LayoutManager
        LinearLayoutManager manager = new LinearLayoutManager(cxt);
        //设置布局管理器
        mListView.setLayoutManager(manager);
        mListAdapter = new NeibActiviListAdapter(cxt);
        mListView.setAdapter(mListAdapter);
        mXRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        li_empty = (LinearLayout) view.findViewById(R.id.li_empty);
        tv_empty_title = (TextView) view.findViewById(R.id.tv_empty_title);
        //缓存
        String cacheAData = AppConfig.getInstance().getKeyValue("neib_excited_act_fragment_data");
        if (StringUtils.isNotEmpty(cacheAData)){
            try {
                // TypeToken keeps the nested generic type, so Gson can build
                // Result<Page<ActiviListItemVO>> instead of plain maps.
                Type type = new TypeToken<Result<Page<ActiviListItemVO>>>() {}.getType();
                Result<Page<ActiviListItemVO>> parse = (Result<Page<ActiviListItemVO>>) GsonUtils.parse(cacheAData, type);
                if (StringUtils.isResponseOK(parse.code)){
                    Page<ActiviListItemVO> feed = parse.data;
                    getActiviListByPage(feed);
                }else {
                    T.showShort(parse.msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The network page 1 arrives later and clears whatever the cache put in the adapter, since
        // getActiviListByPage clears on page 1.
        initData();
        initListView();
        //开启父布局滑动拦截
        Subscription openSubscription = RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_open").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                mXRefreshView.disallowInterceptTouchEvent(false);
            }
        });
        //关闭父布局滑动拦截(滑动到最底端时则开启拦截)
        Subscription closeSubscription = RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_close").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Same rule as the scroll listener in initListView. At the bottom the refresh view
                // may intercept touches; anywhere else the list keeps them.
                if (isSlideToBottom(mListView)){
                    mXRefreshView.disallowInterceptTouchEvent(false);
                }else {
                    mXRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        });
        //关闭父布局滑动拦截
        Subscription disableSubscription = RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_disable").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if(mXRefreshView!=null){
                    mXRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        });
        //倒计时每秒刷新列表时间
        eventList = new ArrayList<>(1);
        // All bus subscriptions are kept in eventList, and onDestroy cancels them.
        Subscription listSubscription = RxBus.getDefault().registOnUiThread("rx_bus_refresh_titck_activi_list").subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (mListAdapter!=null){
                    mListAdapter.notifyTime();
                }
            }
        });
        eventList.add(listSubscription);
        eventList.add(openSubscription);
        eventList.add(closeSubscription);
        eventList.add(disableSubscription);
    }

    /**
     * Always requests page 1 with 20 items, under the request tag "neib_act". Refresh calls this
     * too, so a refresh always starts the list over.
     */
    private void initData() {
        if(AppController.getInstance().isNetworkConnected()) {
            VolleyInterface dataCallBack = new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String json) {
                    try {
                        Type type = new TypeToken<Result<Page<ActiviListItemVO>>>() {}.getType();
                        Result<Page<ActiviListItemVO>> parse = (Result<Page<ActiviListItemVO>>) GsonUtils.parse(json, type);
                        if (StringUtils.isResponseOK(parse.code)){
                            //缓存数据
                            AppConfig.getInstance().setKeyValue("neib_excited_act_fragment_data", json);
                            Page<ActiviListItemVO> feed = parse.data;
                            getActiviListByPage(feed);
                        }else {
                            T.showShort(parse.msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // A failed request only shows a toast. The list keeps the items it already
                    // had.
                    T.showShort("服务器开小差");
                }
            };
            // 请求数据
            VolleyManager.RequestGet(StringUtils.urlMigrate("marketingActivity/pageList.do?" + "pageNum=" + 1 + "&pageSize=" + 20), "neib_act", dataCallBack);
        }else {
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }

    }

    /**
     * 数据更新
     * @param feed
     */
    public void getActiviListByPage(Page<ActiviListItemVO> feed){
        // The page number comes from the response, not from the request. This is how loadmore
        // learns which page to ask for next.
        this.pageNum = feed.pageNum;
        this.hasNextPage = feed.hasNextPage == 1;
        // Both load-more switches follow the flag, so on the last page the footer stops loading.
        mXRefreshView.setAutoLoadMore(hasNextPage);
        mXRefreshView.setPullLoadEnable(hasNextPage);
        if (mListAdapter != null && pageNum == 1){
            mListAdapter.clear();
            // Page 1 replaces the list, and setListData appends load-more pages. The countdown
            // loop is told to stop here and is re-enabled below only if the new page has items.
            // If the page is empty, the flag stays true.
            hasStopThread = true;//停止轮询
            // Dropping the reference makes the old runnable's loop condition, mCountRunnable ==
            // this, false. A fresh runnable is created below for the new page.
            mCountRunnable = null;
        }
        if (feed.data != null && feed.data.size()>0){
            li_empty.setVisibility(View.GONE);
            mXRefreshView.setVisibility(View.VISIBLE);
            mListAdapter.setListData(feed.data);
            // Resetting the flag does not revive the old loop, because that loop also requires
            // mCountRunnable == this. After a refresh while ticking, the old thread exits when it
            // wakes and the new one takes over.
            hasStopThread = false;
            // Only one countdown thread runs at a time. Later pages just swap in the adapter's
            // new list, so no second thread ticks the same items.
            if (mCountRunnable == null){
                // The runnable mutates the items of the list getListData returns, so those items
                // carry the countdown text the tick refreshes.
                mCountRunnable = new DownCountRunnable(mListAdapter.getListData());
                ThreadUtil.executeMore(mCountRunnable);
            }else {
                mCountRunnable.setList(mListAdapter.getListData());
            }
        }else {
            // The empty view appears only for page 1. An empty later page leaves the shown items
            // as they are with no empty message.
            if (pageNum == 1){
                li_empty.setVisibility(View.VISIBLE);
                mXRefreshView.setVisibility(View.GONE);
                tv_empty_title.setText("没有相关专题");
            }
        }
    }


    /**
     * 标签数据初始化
     */
    private void initTagAndTab() {
        if(AppController.getInstance().isNetworkConnected()) {
            VolleyInterface dataCallBack = new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String json) {
                    // An empty body is ignored silently, with no toast and no change.
                    if (StringUtils.isEmpty(json)){
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(json);
                        String code = object.optString("code");
                        if (StringUtils.isResponseOK(code)){
                            JSONArray data = object.optJSONArray("data");
                            String tabs = "";
                            String tags = "";
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = (JSONObject) data.opt(i);
                                String name = obj.optString("name");
                                String types = obj.optString("types");
                                tabs = tabs+name+",";
                                tags = tags+types+"/";
                            }
                            //改变了的话 才开启广播
                            if (!AppConfig.getInstance().getTab().equals(tabs)){
                                AppConfig.getInstance().setTab(tabs);
                                AppConfig.getInstance().setTag(tags);
                                RxBus.getDefault().postEvent("rx_bus_refresh_tab");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            };
            // 请求数据
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/tabs.do?"), "tab_tag", dataCallBack);
        }else {
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void initListView() {
        //做数据初始化
        final GetDataInterface getdata = new GetDataInterface() {

            // Besides reloading page 1, refresh also reloads the tabs and posts an event asking
            // the banner to reload.
            @Override
            public void refresh() {
                // initData requests page 1 regardless, and the response's pageNum overwrites this
                // value anyway.
                pageNum = 1;
                initData();
                //刷新分类
                initTagAndTab();
                //刷新广告和banner
                RxBus.getDefault().postEvent("rx_bus_refresh_circle_banner");
            }

            @Override
            public void loadmore() {
                if(AppController.getInstance().isNetworkConnected()) {
                    // With no next page no request is sent, and the load-more callback simply
                    // returns.
                    if (hasNextPage) {
                        // The next page is requested, and pageNum is overwritten by the page
                        // number in the response once that arrives.
                        VolleyInterface dataCallBack = new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String json) {
                                try {
                                    Type type = new TypeToken<Result<Page<ActiviListItemVO>>>() {}.getType();
                                    Result<Page<ActiviListItemVO>> parse = (Result<Page<ActiviListItemVO>>) GsonUtils.parse(json, type);
                                    if (StringUtils.isResponseOK(parse.code)){
                                        Page<ActiviListItemVO> feed = parse.data;
                                        getActiviListByPage(feed);
                                    }else {
                                        T.showShort(parse.msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                T.showShort("服务器开小差");
                            }
                        };
                        // 请求数据
                        VolleyManager.RequestGet(StringUtils.urlMigrate("marketingActivity/pageList.do?" + "pageNum=" + (pageNum + 1) + "&pageSize=" + 20), "zone_announcement", dataCallBack);
                    }
                }else {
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
        // This runs after the cached page was applied, so it overrides that page's hasNextPage. It
        // stays true until a network page calls getActiviListByPage again.
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // No automatic refresh at start, because initData already loads page 1.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Both listeners run the same GetDataInterface. The boolean picks refresh here and
                // load-more in onLoadMore.
                GetData pullTask = new GetData(mXRefreshView, true, getdata);
                pullTask.execute();
                // Saved into the static field, so the next fragment instance can restore it.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                GetData pullTask = new GetData(mXRefreshView, false, getdata);
                pullTask.execute();
            }

        });

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At the bottom the refresh view may intercept touches; anywhere else the list
                // keeps them. The close event applies the same rule.
                if (isSlideToBottom(recyclerView)){
                    mXRefreshView.disallowInterceptTouchEvent(false);
                }else {
                    mXRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops the tick and interception handlers from touching the adapter and views
        // after destroy.
        if (eventList!=null && eventList.size()>0){
            for(Subscription subscription:eventList){
                subscription.unsubscribe();
            }
        }
        // The countdown thread sees this only after its current sleep, so it can run up to one
        // more tick.
        hasStopThread = true;
        ThreadUtil.close();
        cxt = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Inner class, not static, because its loop reads the fragment's hasStopThread and
     * mCountRunnable on every pass.
     */
    public class DownCountRunnable implements Runnable {
        private List<ActiviListItemVO> mList;

        public DownCountRunnable(List<ActiviListItemVO> mList) {
            this.mList = mList;
        }
        /**
         * Used for load-more pages. The new list is picked up at the next tick, after the current
         * one finishes.
         */
        public void setList(List<ActiviListItemVO> mList) {
            this.mList = mList;
        }
        @Override
        public void run() {
            // Runs once per second until hasStopThread is set, by onDestroy or when
            // getActiviListByPage clears the list, or until a newer runnable replaces this one.
            // Each tick rewrites every item's countdown text
            // and then posts the tick event, which the fragment turns into
            // mListAdapter.notifyTime() on the UI thread.
            while (!hasStopThread && mCountRunnable == this){
                try {
                    Thread.sleep(1000);//睡眠时间为1秒
                    // Size is read once per tick, so the loop walks the list as it was at the
                    // start of that tick.
                    int size = mList.size();
                    for (int i = 0; i < size; i++) {
                        // The decrement comes before the check. For example, 3725 becomes 3724,
                        // giving h=1, m=124/60=2, s=124%60=4, and the text "距离结束:1小时2分钟4秒". An
                        // item with 1 second left reaches 0 and shows "活动结束".
                        mList.get(i).distanceOverTime --;
                        if (mList.get(i).distanceOverTime > 0){
                            int h = mList.get(i).distanceOverTime / 3600 ;
                            int m = mList.get(i).distanceOverTime % 3600 / 60;
                            int s = mList.get(i).distanceOverTime % 3600 %  60;
                            mList.get(i).needShowDistanceOverTime = true;
                            mList.get(i).calculateTime = "距离结束:"+h+"小时"+m+"分钟"+s+"秒";
                        }else {
                            // The value keeps dropping below zero on later ticks, but the text
                            // stays at the ended state.
                            mList.get(i).needShowDistanceOverTime = false;
                            mList.get(i).calculateTime = "活动结束";
                        }
                    }
                    //通知刷新
                    RxBus.getDefault().postEvent("rx_bus_refresh_titck_activi_list");
                } catch (InterruptedException e) {
                    // An interruption is only logged, and the loop goes on while its condition
                    // holds.
                    L.e("倒计时线程出错:"+e.getMessage());
                }
            }
        }
    }
    /**
     * 判断recycleview是否滑动到底部的方法
     * @param recyclerView
     * @return
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }
}
