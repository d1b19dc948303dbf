/*
 * Shows the user's prepayment records in a pull-to-refresh list, fetched 20 rows per page.
 * onCreate binds the views, sets the title, wires up the refresh view and then loads page 1
 * through initData. A pull-down runs initData again, which replaces the whole list. A pull-up runs
 * loadmore, which asks for the page after mCurrentNum, but only while the server reports another
 * page, and appends those rows. Both paths parse the same response shape and pass the rows, the
 * balance and the log text to one shared PrePaymentAdapter, which initData creates on its first
 * non-empty result.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.os.Bundle;
import android.view.View;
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
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.pay.PrePayment;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.pay.adapter.PrePaymentAdapter;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrepaymentsActivity extends BaseProgressActivity {
    @BindView(R.id.pts_list)
    ListView mListView;
    @BindView(R.id.x_refresh_view)
    XRefreshView mXRefreshView;
    @BindView(R.id.tv_empty_title)
    TextView mTvEmptyTitle;
    @BindView(R.id.li_empty)
    LinearLayout mLiEmpty;

    private ArrayList<PrePayment> mData;
    private PrePaymentAdapter mAdapter;
    /**
     * The page last loaded. It is taken from the server's pageNum after each successful response.
     * It is raised by one before a load-more request and lowered again if that request fails.
     */
    private int mCurrentNum; // 当前页数
    /**
     * A value of 1 means the server reported a further page; any other value makes loadmore do
     * nothing. It is updated from every successful response.
     */
    private int hasNextPage = 0;  //决定是否存在下一页

    /**
     * Read from the data object of each response, replacing the previous value. It is passed to
     * the adapter together with the rows and logText.
     */
    private String advanceMoney; // 预付款金额
    private String logText;

    /**
     * Static, so it outlives this activity; a new instance can restore the time of the last
     * pull-down refresh made in any earlier instance.
     */
    public static long lastRefreshTime;  //刷新数据的最后时间

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepayments);
        // Must follow setContentView so the annotated views exist in the inflated layout;
        // initListView and initData below depend on them.
        ButterKnife.bind(this);
        // cxt is the context handed to every request and to the adapter, so it must be set before
        // initListView and initData run.
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        initTitle();
        initListView();
        initData();
    }


    /**
     * 初始化标题
     */
    private void initTitle() {
        setLeftBack();
        setTitle("预付款");
    }

    /**
     * 初始化列表的刷新与加载
     */
    private void initListView() {
        //第一步先定义获取数据方法
        GetDataInterface getdata = new GetDataInterface() {
            // 刷新
            @Override
            public void refresh() {
                // A pull-down reloads from page 1 rather than the current page, so the list is
                // rebuilt instead of appended to.
                initData();
            }

            // 加载
            @SuppressWarnings("unchecked")
            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // More rows are requested only when the last response reported a further page;
                    // otherwise the call ends with no request and no message.
                    if (hasNextPage == 1) {
                        // Example: after page 1 reports hasNextPage 1, this becomes 2 and page 2
                        // is requested. On success it is then set to the server's pageNum. On
                        // error it goes back to 1, so the next pull-up asks for page 2 again.
                        mCurrentNum++;
                        VolleyManager.RequestGet(StringUtils.urlMigrate("advanceMoney/advanceList.do?pageNum=" + mCurrentNum + "&pageSize=" + 20), "prepayment", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject mJsObj = new JSONObject(result);
                                    String code = mJsObj.optString("code");
                                    if (StringUtils.isResponseOK(code)) {
                                        JSONObject dataObj = mJsObj.optJSONObject("data");
                                        JSONObject logList = dataObj.optJSONObject("logList");
                                        advanceMoney = dataObj.optString("advanceMoney");
                                        logText = dataObj.optString("logText");
                                        JSONArray mJsAry = logList.optJSONArray("data");
                                        Gson gson = new Gson();
                                        ArrayList<PrePayment> data = gson.fromJson(mJsAry.toString(), new TypeToken<List<PrePayment>>() {
                                        }.getType());
                                        hasNextPage = logList.optInt("hasNextPage");
                                        mCurrentNum = logList.optInt("pageNum");
                                        if (data != null && data.size() > 0) {
                                            // Appends to the list built by initData, so initData
                                            // must first have succeeded with rows, since mData and
                                            // mAdapter are only set there.
                                            mData.addAll(data);
                                            // The adapter receives the whole accumulated list, not
                                            // just the new page, along with the latest balance and
                                            // log text.
                                            mAdapter.setData(mData, advanceMoney, logText);
                                        }
                                    }
                                    dismiss();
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
                    // The toast is posted to the UI thread so it shows no matter which thread
                    // calls loadmore.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        };

        //第二步去设定是否开启上拉下拉
        mXRefreshView.setPullRefreshEnable(true);
        // Pull-down refresh and pull-up load-more are both enabled; each gesture reaches the
        // listener set below.
        mXRefreshView.setPullLoadEnable(true);

        //第三步得到上次刷新或者加载的时间毫秒值
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);

        //第四步，禁用下拉刷新时仍可移动头部
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);

        //第五步，设置是否加载后自动调用刷新
        mXRefreshView.setAutoRefresh(false);

        //第六步，监听刷新
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Both gestures hand GetData the same getdata callbacks; the boolean is true for a
                // pull-down and false for load-more.
                new GetData(mXRefreshView, true, getdata).execute();
                // Stored in the static field so the next instance of this screen can restore it.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mXRefreshView, false, getdata).execute();
            }
        });
    }


    /**
     * 获取初始化的Http的数据
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Always asks for page 1 with 20 rows; mCurrentNum is then taken from the response
            // rather than set here.
            VolleyManager.RequestGet(StringUtils.urlMigrate("advanceMoney/advanceList.do?pageNum=" + 1 + "&pageSize=" + 20), "my_prepayment", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject mJsObj = new JSONObject(result);
                        String code = mJsObj.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject dataObj = mJsObj.optJSONObject("data");
                            JSONObject logList = dataObj.optJSONObject("logList");
                            advanceMoney = dataObj.optString("advanceMoney");
                            logText = dataObj.optString("logText");
                            JSONArray mJsAry = logList.optJSONArray("data");
                            Gson gson = new Gson();
                            // Replaces mData outright, dropping any rows appended by earlier
                            // load-more calls.
                            mData = gson.fromJson(mJsAry.toString(), new TypeToken<List<PrePayment>>() {
                            }.getType());
                            hasNextPage = logList.optInt("hasNextPage");
                            mCurrentNum = logList.optInt("pageNum");
                            // An empty first page swaps the list for the empty-state layout and
                            // returns before the adapter is created or fed.
                            if (mData != null && mData.size() <= 0) {
                                mLiEmpty.setVisibility(View.VISIBLE);
                                mXRefreshView.setVisibility(View.GONE);
                                mTvEmptyTitle.setText("没有预付款记录");
                                dismiss();
                                return;
                            } else {
                                // Shows the list again in case an earlier load left the empty
                                // state visible.
                                mLiEmpty.setVisibility(View.GONE);
                                mXRefreshView.setVisibility(View.VISIBLE);
                            }
                            // The adapter is created once and then reused by later refreshes and
                            // load-more calls.
                            if (mAdapter == null) {
                                mAdapter = new PrePaymentAdapter(cxt);
                                mListView.setAdapter(mAdapter);
                            }
                            mAdapter.setData(mData, advanceMoney, logText);
                        }
                        // Reached whether or not the code was OK, but skipped if parsing throws.
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    // Unlike the load-more path, nothing is rolled back here, because the page
                    // state is changed only on success.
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

    protected void onResume() {
        super.onResume();
        // Reports this screen under a fixed name when it becomes visible; onPause reports the
        // matching pause under the same name.
        UMengUtils.setUMengActNameResume("预付款", this);
    }

    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("预付款", this);
    }
}
