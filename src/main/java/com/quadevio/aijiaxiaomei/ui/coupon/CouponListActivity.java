/*
 * Shows the user's coupons in pages of 20 from coupon/pageList.do, with pull-to-refresh and
 * load-more. initData fetches page 1 and replaces mData. loadmore asks for the page after
 * mCurrentNum and appends to that same list. Both take hasNextPage and mCurrentNum from the
 * response. Load-more assumes a page-1 load has already filled mData and created mAdapter. An
 * empty first page swaps the list for the empty view.
 */
package com.quadevio.aijiaxiaomei.ui.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.CouponEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListActivity extends BaseActivity {


    /**
     * Static, so the time survives after this activity closes. A later instance passes it to
     * restoreLastRefreshTime.
     */
    public static long lastRefreshTime;
    private CouponAdapter mAdapter;
    /**
     * Page number of the last successful response, as reported by the server in pageNum.
     */
    private int mCurrentNum;
    private ArrayList<CouponEntity> mData;

    @BindView(R.id.pts_list)
    ListView mListView;

    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    @BindView(R.id.li_empty)
    LinearLayout liEmpty;

    /**
     * Load-more does nothing until a response sets this to 1. optInt gives 0 when the key is
     * missing, which also stops paging.
     */
    private int hasNextPage = 0;//默认是0

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        // Must come before initListView, which uses the bound mRefreshView. cxt is assigned next
        // because every request callback below is built with it.
        ButterKnife.bind(this);
        cxt = this;
        StatusBarUtils.setStatusBar(this);//添加沉浸式任务栏
        setSwipeBackEnable(false);

        initTitle();

        initListView();

        // Auto refresh is turned off in initListView, so this call does the first load.
        initData();

    }

    private void initTitle() {
        setTitle("优惠券");
        setLeftBack();
    }

    private void initListView() {

        // Shared by both XRefreshView callbacks through GetData. refresh reloads page 1, and
        // loadmore fetches the next page.
        final GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // With hasNextPage at 0, no request is sent and the page number stays as it
                    // is.
                    if (hasNextPage == 1) {
                        // Advanced before the request. On success it is overwritten by the
                        // server's pageNum. On error it is stepped back.
                        mCurrentNum = mCurrentNum + 1;
                        // Captured so the error handler can tell whether mCurrentNum still holds
                        // this request's page. Example: mCurrentNum 2 becomes 3, requestedNum is
                        // 3, and an error returns it to 2 so the next load-more asks for page 3
                        // again.
                        final int requestedNum = mCurrentNum;
                        String loadUrl = "coupon/pageList.do?pageNum=" + mCurrentNum + "&pageSize=20";
                        VolleyManager.RequestGet(StringUtils.urlMigrate(loadUrl), "bag_list_more", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String str = jsonObject.optString("code");
                                    if (StringUtils.isResponseOK(str)) {

                                        JSONObject dataObj = jsonObject.optJSONObject("data");
                                        // Page responses nest the array under data.data, beside
                                        // hasNextPage and pageNum. If any of this is missing, the
                                        // exception is caught below and the list is left
                                        // unchanged.
                                        JSONArray jsonArray = dataObj.optJSONArray("data");
                                        ArrayList<CouponEntity> mloadData = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CouponEntity>>() {
                                        }.getType());

                                        hasNextPage = dataObj.optInt("hasNextPage");//1代表有
                                        mCurrentNum = dataObj.optInt("pageNum");

                                        // An empty page adds nothing, but hasNextPage and
                                        // mCurrentNum have already been updated from the response.
                                        if (mloadData != null && mloadData.size() > 0) {
                                            mData.addAll(mloadData);
                                            mAdapter.setData(mData);
                                        }
                                    } else {
                                        T.showShort(jsonObject.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                // Steps back only if nothing has changed mCurrentNum since this
                                // request advanced it.
                                if (mCurrentNum == requestedNum) {
                                    mCurrentNum = requestedNum - 1;
                                }
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                } else {
                    // The offline message is posted to the UI thread with runOnUiThread.
                    CouponListActivity.this.runOnUiThread(new Runnable() {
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
        // Shows the time kept in the static field from an earlier visit.
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);//是否在下拉的时候，禁止下拉框能跟着滑动
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Refresh passes true and load-more passes false to GetData, with the same getdata
                // callbacks. The refresh time is saved after each pull.
                new GetData(mRefreshView, true, getdata).execute();
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mRefreshView, false, getdata).execute();
            }
        });
    }

    /**
     * Always asks for page 1 and replaces mData with a new list, so later load-more calls append
     * to the fresh results. hasNextPage and mCurrentNum are reset from this response.
     */
    public void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            final String baseUrl = "coupon/pageList.do?pageNum=1&pageSize=20";
            VolleyManager.RequestGet(StringUtils.urlMigrate(baseUrl), "my_express", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String str = jsonObject.optString("code");
                        if (StringUtils.isResponseOK(str)) {

                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            JSONArray jsonArray = dataObj.optJSONArray("data");
                            mData = new Gson().fromJson(jsonArray.toString(),
                                    new TypeToken<List<CouponEntity>>() {
                                    }.getType());
                            hasNextPage = dataObj.optInt("hasNextPage");//1代表有
                            mCurrentNum = dataObj.optInt("pageNum");

                            // An empty first page hides the refresh view and shows liEmpty, then
                            // returns before the adapter is touched. A null list skips this check.
                            if (mData != null && mData.size() <= 0) {
                                liEmpty.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                                return;
                            }

                            // Undoes an earlier empty state after a refresh that now returns
                            // coupons.
                            liEmpty.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.VISIBLE);
                            if (mData != null && mData.size() > 0) {
                                // The adapter is created and attached once. Later refreshes only
                                // pass it the new list.
                                if (mAdapter == null) {
                                    mAdapter = new CouponAdapter(cxt);
                                    mListView.setAdapter(mAdapter);
                                }
                                mAdapter.setData(mData);
                            }
                        } else {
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
            CouponListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

}
