/*
 * Shows a paged feed from the protect endpoint in a RecyclerView wrapped by an XRefreshView. It
 * renders the cached response stored under "NeibGuard" first and then the first network page.
 * parseJsonData handles both the cache and page one: it replaces mListData, records the paging
 * state, switches the empty placeholder and builds a new adapter. Pull-down refresh reloads page
 * one, re-fetches the tab list and posts a banner refresh event. Load-more appends later pages
 * into the same JSONArray the adapter holds. Scroll position and three RxBus events decide whether
 * the refresh view may intercept touches, and the subscriptions are released in onDestroy.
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
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.ui.neib.adapter.NeibHomeLandAdpater;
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

public class NeibGuardFragment extends BaseListFragment {

    private RecyclerView mListView;
    private View view;
    private NeibHomeLandAdpater mAdapter;
    /**
     * Shared with the adapter built in parseJsonData, so rows appended by load-more appear after
     * notifyDataSetChanged without creating a new adapter.
     */
    private JSONArray mListData;
    /**
     * A value of 1 means the server reported another page; loadmore sends a request only in that
     * case.
     */
    private int hasNextPage = 0;
    /**
     * Last page number loaded. Load-more increments it before its request and restores it on any
     * failure.
     */
    private int mCurrentNum;
    /**
     * Collected here so onDestroy can unsubscribe every RxBus handler.
     */
    private List<Subscription> subsEvent = new ArrayList<>();

    private XRefreshView mXRefreshView;
    private LinearLayout li_empty;
    private TextView tv_empty_title;


    /**
     * Static so the last refresh time outlives this instance: initListView restores it into the
     * header, and each pull-down refresh updates it.
     */
    public static long lastRefreshTime;

    public static NeibGuardFragment newInstance() {
       return new NeibGuardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.task_listview_sunlight, container, false);
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cxt must be set before initData runs, which passes it to VolleyInterface and calls
        // runOnUiThread on it.
        cxt = getActivity();
        mListView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(cxt);
        mListView.setLayoutManager(layoutManager);
        mXRefreshView = (XRefreshView)view.findViewById(R.id.x_refresh_view);
        //空数据提示
        li_empty = (LinearLayout)view.findViewById(R.id.li_empty);
        tv_empty_title = (TextView)view.findViewById(R.id.tv_empty_title);

        // The cached response is drawn before the network answers. A parse failure is only
        // printed, and the list stays unset until initData's response arrives.
        String result = AppConfig.getInstance().getKeyValue("NeibGuard");
        if (StringUtils.isNotEmpty(result)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                //数据处理
                parseJsonData(jsonObject);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // initData is asynchronous; when its response arrives, parseJsonData replaces whatever
        // adapter the cache produced.
        initData();
        initListView();

        //接受设置刷新可用
        subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_open")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        mXRefreshView.disallowInterceptTouchEvent(false);
                    }
                }));
        //接受设置刷新关闭
        subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_close")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Touches are handed to the refresh view only at the bottom of the list,
                        // matching the scroll listener, so the pull-up gesture stays available
                        // there.
                        if (isSlideToBottom(mListView) ){ //滑到底部
                            mXRefreshView.disallowInterceptTouchEvent(false);
                        }else
                            mXRefreshView.disallowInterceptTouchEvent(true);
                    }
                }));
        //接受设置刷新不可用
        subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_disable")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // This event can arrive before onActivityCreated has run, hence the null
                        // check, which the other two handlers lack.
                        if (mXRefreshView!=null)
                            mXRefreshView.disallowInterceptTouchEvent(true);
                    }
                }));
    }

    private void initData(){
        if (AppController.getInstance().isNetworkConnected()){
            // Always requests page 1 with 20 items; refresh reuses this method.
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/protect.do?pageNum=1&pageSize=20"), "sunlight",new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // Only successful responses are cached, so a failed one never replaces the
                        // last good page shown on the next start.
                        if (StringUtils.isResponseOK(jsonObject.optString("code"))){
                            //写入缓存
                            AppConfig.getInstance().setKeyValue("NeibGuard",result);
                            //数据处理
                            parseJsonData(jsonObject);

                        }else {
                            T.showShort(jsonObject.optString("msg"));
                        }
                    }catch (Exception e ){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // A failed request leaves the displayed list and the cache unchanged.
                    T.showShort("服务器开小差");
                }
            });
        }else{
            // The toast is posted to the UI thread because initData can be reached from the
            // refresh callback.
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    private void parseJsonData(JSONObject jsonObject){
        // Example: {"data":{"data":[a,b],"hasNextPage":1,"pageNum":1}} gives a two-item list,
        // hasNextPage 1 and mCurrentNum 1.
        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
        mListData = jsonObject1.optJSONArray("data");
        hasNextPage = jsonObject1.optInt("hasNextPage");
        mCurrentNum = jsonObject1.optInt("pageNum");
        //数据没有时
        if (mListData!=null&&mListData.length()<=0){
            li_empty.setVisibility(View.VISIBLE);
            mXRefreshView.setVisibility(View.GONE);
            tv_empty_title.setText("没有相关专题");
            return;
        }else {
            li_empty.setVisibility(View.GONE);
            mXRefreshView.setVisibility(View.VISIBLE);
        }

        if (mListData == null || mListData.length() == 0)

            return;
        // A fresh adapter on every call means refresh replaces the rows instead of appending to
        // them.
        mAdapter = new NeibHomeLandAdpater(mListData, cxt);
        mListView.setAdapter(mAdapter);
    }

    private void initTagAndTab(){
        if (AppController.getInstance().isNetworkConnected()){
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/tabs.do?"), "tab_tag",new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    if (StringUtils.isEmpty(result))
                        return;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            String strTab = "";
                            String strTag = "";
                            // Example: entries {name "A", types "x"} and {name "B", types "y"}
                            // give strTab "A,B," and strTag "x/y/", each with a trailing
                            // separator.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = (JSONObject) jsonArray.opt(i);
                                strTab += jsonObject1.optString("name")+",";
                                strTag += jsonObject1.optString("types")+"/";
                            }
                            //若本地tab与获取的tab不同，则进行保存
                            if (!AppConfig.getInstance().getTab().equals(strTab)){
                                AppConfig.getInstance().setTab(strTab);
                                AppConfig.getInstance().setTag(strTag);
                                //发送刷新邻里tab的Rxbus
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
            });
        }else{
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    private void initListView(){
        GetDataInterface getData = new GetDataInterface() {

            @Override
            public void refresh() {
                // Refresh reloads page one, checks the tabs and asks the banner to reload through
                // RxBus.
                initData();
                initTagAndTab();
                RxBus.getDefault().postEvent("rx_bus_refresh_circle_banner");

            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()){
                    // When there is no next page, nothing is requested and no message is shown.
                    if (hasNextPage == 1) {
                        mCurrentNum++;
                        // Captured so every failure path can roll mCurrentNum back. Example: from
                        // 2 it requests page 3; on error it returns to 2, so the next load-more
                        // asks for page 3 again.
                        final int requestedNum = mCurrentNum;

                        VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/protect.do?pageNum="+mCurrentNum+"&pageSize=20"), "zone_announcement",new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    if (StringUtils.isResponseOK(jsonObject.optString("code"))){

                                        JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                        JSONArray jsonArray = jsonObject1.optJSONArray("data");
                                        // On success the server's own paging values overwrite the
                                        // local ones.
                                        hasNextPage = jsonObject1.optInt("hasNextPage");
                                        mCurrentNum = jsonObject1.optInt("pageNum");

                                        // Items are appended one by one into mListData, the array
                                        // the adapter already holds.
                                        int currentPos = jsonArray.length();

                                        for (int i = 0; i < currentPos; i++) {
                                            JSONObject object = (JSONObject)jsonArray.get(i);
                                            mListData.put(object);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }else {
                                        // A rejected response restores the previous page number as
                                        // well, so the page can be requested again.
                                        mCurrentNum = requestedNum - 1;
                                        T.showShort(jsonObject.optString("msg"));
                                    }

                                }catch (Exception e){
                                    e.printStackTrace();
                                    mCurrentNum = requestedNum - 1;
                                }

                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                mCurrentNum = requestedNum - 1;
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                }else{
                    cxt.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        };

        // Both pull directions are enabled; touch interception is then adjusted by the scroll
        // listener and the RxBus events.
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // Automatic refresh is off because the first load already comes from the cache and
        // initData.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            //下拉松开后回调此方法

            @Override
            public void onRefresh(boolean isPullDown) {

                // 刷新数据
                new GetData(mXRefreshView, true, getData).execute();
                // Stored in the static field so a later instance restores the same time.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }
            //上拉加载更多松开之后的回调
            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mXRefreshView, false, getData).execute();
            }
        });

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // At the bottom the refresh view may intercept for load-more; elsewhere the
                // RecyclerView keeps touches to scroll.
                if (isSlideToBottom(recyclerView)){ //滑到底部
                    mXRefreshView.disallowInterceptTouchEvent(false);
                }else{
                    mXRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops the RxBus handlers from touching mXRefreshView and mListView after
        // the fragment is destroyed.
        for (Subscription sub : subsEvent) {
            sub.unsubscribe();
        }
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
     * The list is at the bottom when visible extent plus scroll offset reaches the total range.
     * Example: extent 800 plus offset 1200 against range 2000 gives true. A list shorter than its
     * view has offset 0 and extent at least range, so it also counts as at the bottom; a null view
     * gives false.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;

        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >=  recyclerView.computeVerticalScrollRange())
            return true;

        return false;
    }
}
