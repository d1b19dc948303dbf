/*
 * Shows a paged list of activities with pull-to-refresh and automatic load-more, and opens a
 * detail screen when an item is tapped. The presenter delivers each page to getActiviListByPage.
 * That method updates paging state, fills the adapter, and starts or retargets one background
 * DownCountRunnable. Every second that worker decrements each item's remaining seconds, rewrites
 * its countdown text, and posts an RxBus event. The activity's subscription answers each event by
 * asking the adapter to redraw the times. A "pay_success" String event closes the screen.
 * onDestroy releases the presenter, unsubscribes both events, and raises the stop flag.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviListItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.ui.activi.adapter.ActiviListAdapter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.ActiviListPersenter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviListView;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 活动列表
 */

public class ActiviListActivity extends BaseActivity implements ActiviListView {
    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    @BindView(R.id.list_view)
    ListView mListView;

    private ActiviListAdapter mListAdapter;
    private ActiviListPersenter mListPersenter;

    /**
     * Holds the page number from the last response. Load-more asks for pageNum + 1, and the
     * response then overwrites this value.
     */
    private int pageNum = 1;
    /**
     * True only when the last response had hasNextPage == 1. It gates onLoadMore and turns the
     * refresh view's load-more on or off.
     */
    private boolean hasNextPage = false;

    /**
     * The single countdown worker. It is created on the first non-empty page and afterwards only
     * handed the adapter's current list. The worker nulls this field itself when its loop ends.
     */
    private DownCountRunnable mCountRunnable;

    /**
     * 这里利用这个线程 发出一个倒计时**/
    private boolean hasStopThread = false;
    /**
     * Keeps both RxBus subscriptions so onDestroy can unsubscribe them.
     */
    private List<Subscription> eventList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activi_list);
        // cxt must be set before initView, whose item click handler builds its Intent from it;
        // onDestroy nulls it.
        cxt = this;
        // Binding has to happen before initView, which uses mRefreshView and mListView.
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(true);
        setTitle("精彩活动");
        setLeftBack();
        initView();
        bindEvent();
    }

    private void bindEvent() {
        // Only String payloads on "pay_success" pass the filter and cast, and any one of them
        // finishes the activity.
        Subscription rxBus_pay_success = RxBus.getDefault().registOnUiThread("pay_success")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return o instanceof String;
                    }
                }).cast(String.class).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String event) {
                //支付完成
                finish();
            }
        });

        eventList = new ArrayList<>(1);
        eventList.add(rxBus_pay_success);
        // Each tick posted by DownCountRunnable lands here, and the adapter redraws the countdown
        // text of the shared items.
        Subscription rxBus_refresh_time = RxBus.getDefault().registOnUiThread("rx_bus_refresh_titck_activi_list")
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (mListAdapter != null) mListAdapter.notifyTime();
                    }
                });
        eventList.add(rxBus_refresh_time);
    }

    /**
     * Tells the next page response whether to clear the adapter first (refresh) or keep existing
     * rows (load-more).
     */
    private boolean isRefresh = true;

    private void initView() {
        mListPersenter = new ActiviListPersenter(this, this);
        mListAdapter = new ActiviListAdapter(this);
        mListView.setAdapter(mListAdapter);

        mRefreshView.setPullRefreshEnable(true);
        // lastRefreshTime is the value showLoading saves from the refresh view.
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoLoadMore(true);
        // The first page is requested with isRefresh already true, so its result clears the
        // adapter.
        mListPersenter.getActiviLisgByPage(pageNum);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                isRefresh = true;
                pageNum = 1;
                mListPersenter.getActiviLisgByPage(pageNum);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Requests pageNum + 1 only if the last response reported another page. pageNum
                // itself changes only when a response arrives, so a failed load keeps it.
                if (hasNextPage) {
                    isRefresh = false;
                    mListPersenter.getActiviLisgByPage(pageNum + 1);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActiviListItemVO item = mListAdapter.getItem(position);
                // Opens the detail screen with the item's id under "act_detail_id"; a null item is
                // ignored.
                if (item != null) {
                    Intent intent = new Intent(cxt, ActiviDetailActivity.class);
                    intent.putExtra("act_detail_id", item.id);
                    Utils.gotoActWithAni(cxt, intent);
                }
            }
        });
    }

    @Override
    public void getActiviListByPage(Page<ActiviListItemVO> page) {
        // For example, a response with pageNum 3 and hasNextPage 1 sets pageNum to 3 and keeps
        // load-more on. hasNextPage 0 turns off both auto and pull load-more.
        pageNum = page.pageNum;
        hasNextPage = page.hasNextPage == 1;
        mRefreshView.setAutoLoadMore(hasNextPage);
        mRefreshView.setPullLoadEnable(hasNextPage);
        if (mListAdapter != null) {
            if (isRefresh) mListAdapter.clear();
            // The stop flag is raised here and lowered only when this page has data, so an empty
            // response ends the countdown loop after its current pass.
            hasStopThread = true;
        }
        if (page.data != null && page.data.size() > 0) {
            mListAdapter.setListData(page.data);
            hasStopThread = false;

            // A null worker means none has started or the last one finished, so a new one is
            // launched. Otherwise the running loop just switches to the adapter's list.
            if (mCountRunnable == null) {
                mCountRunnable = new DownCountRunnable(mListAdapter.getListData());
                ThreadUtil.executeMore(mCountRunnable);
            } else {
                mCountRunnable.setList(mListAdapter.getListData());
            }
        } else if (pageNum == 1) {
            View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
            TextView tv_title = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            tv_title.setText("当前没有活动了....");
            mListView.setEmptyView(emptyView);
        }

    }

    @Override
    public void showLoading() {
        // Records the refresh view's last refresh time before a load, for restoreLastRefreshTime
        // in initView.
        lastRefreshTime = mRefreshView.getLastRefreshTime();
    }

    @Override
    public void hideLoading() {
        // Both animations stop because either a refresh or a load-more may be in progress.
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
    }

    @Override
    public void showError(String errorMsg) {
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
        T.showShort(errorMsg);
        L.e(errorMsg);
    }

    @Override
    protected void onDestroy() {
        // The presenter and subscriptions are released first. Raising hasStopThread then lets the
        // countdown loop exit after its current sleep.
        if (mListPersenter != null) {
            mListPersenter.onDestroy();
        }
        if (eventList != null && eventList.size() > 0) {
            for (Subscription s : eventList) {
                s.unsubscribe();
            }
        }
        hasStopThread = true;
        ThreadUtil.close();
        cxt = null;
        super.onDestroy();
    }

    /**
     * Runs on a ThreadUtil thread, reads the outer hasStopThread on each pass, and changes the
     * same item objects the adapter displays.
     */
    public class DownCountRunnable implements Runnable {
        private List<ActiviListItemVO> mList;

        public DownCountRunnable(List<ActiviListItemVO> list) {
            this.mList = list;
        }

        public void setList(List<ActiviListItemVO> list) {
            this.mList = list;
        }

        @Override
        public void run() {
            // The flag is checked only between one-second sleeps, so stopping takes effect up to a
            // second later.
            while (!hasStopThread) {
                try {
                    Thread.sleep(1000);
                    int size = mList.size();
                    for (int i = 0; i < size; i++) {
                        // For example, distanceOverTime 3725 drops to 3724, giving hour 1, min
                        // 124/60 = 2 and second 124%60 = 4, which is 1小时2分钟4秒.
                        mList.get(i).distanceOverTime--;
                        if (mList.get(i).distanceOverTime > 0) {
                            int hour = mList.get(i).distanceOverTime / 3600;
                            int min = (mList.get(i).distanceOverTime % 3600) / 60;
                            int second = (mList.get(i).distanceOverTime % 3600) % 60;
                            mList.get(i).needShowDistanceOverTime = true;
                            mList.get(i).calculateTime = "距离结束:" + hour + "小时" + min + "分钟" + second + "秒";
                        } else {
                            mList.get(i).needShowDistanceOverTime = false;
                            mList.get(i).calculateTime = "活动结束";
                        }
                    }
                    // One event is posted after all items are updated, so the UI redraws once per
                    // second.
                    RxBus.getDefault().postEvent("rx_bus_refresh_titck_activi_list");
                } catch (InterruptedException e) {
                    L.e("倒计时线程出错:" + e.getMessage());
                }
            }
            // Clears the outer reference only if it still points to this worker, so the next
            // non-empty page starts a fresh one.
            if (mCountRunnable == this) mCountRunnable = null;
        }
    }
}
