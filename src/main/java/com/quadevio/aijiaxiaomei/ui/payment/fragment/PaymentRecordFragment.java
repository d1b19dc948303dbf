/*
 * Loads the current house's payment records page by page and shows them in a RecyclerView inside a
 * pull-to-refresh view. initView fetches page 1, then sets up the refresh view and adapter.
 * Pulling down resets pageNum to 1 and fetches again. Pulling up fetches the next page, but only
 * while the last parsed page reported more pages. The listener and the response callbacks share
 * pageNum: it decides whether a result replaces paymentDataBeans or is appended to it, and each
 * failure branch steps it back by one so the next load-more asks for the same page. Tapping a row
 * asks the hosting PaymentRecordActivity to open that payment's detail.
 */
package com.quadevio.aijiaxiaomei.ui.payment.fragment;

import android.util.Log;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentRecordActivity;
import com.quadevio.aijiaxiaomei.ui.payment.adapter.PaymentRecordAdapter;
import com.quadevio.aijiaxiaomei.ui.payment.adapter.RecordChildAdapter;
import com.quadevio.aijiaxiaomei.ui.payment.bean.PaymentDataBean;
import com.quadevio.aijiaxiaomei.ui.payment.bean.PaymentResultBean;
import com.quadevio.aijiaxiaomei.ui.payment.view.RecyclerViewItemDecoration;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费记录页面
 */
public class PaymentRecordFragment extends BaseFragment implements RecordChildAdapter.OnChildClickListener {
    private static final String TAG = "PaymentRecordFragment";
    /**
     * Sent as pageSize on every request, so each page holds at most 20 records.
     */
    private static final Integer pageSize = 20;
    @BindView(R.id.payment_list)
    RecyclerView paymentList;
    @BindView(R.id.x_refresh_view)
    XRefreshView xRefreshView;
    /**
     * 1-based index of the page most recently requested; it is moved forward before a load-more
     * request and moved back if that request fails.
     */
    private Integer pageNum = 1;
    /**
     * Saved after each pull-down and passed back to restoreLastRefreshTime when the refresh view
     * is set up.
     */
    private long lastRefreshTime;
    private PaymentRecordAdapter mAdapter;
    /**
     * Backing list given to mAdapter; it is changed in place with clear and addAll, so the adapter
     * always sees the same list object.
     */
    private List<PaymentDataBean> paymentDataBeans = new ArrayList<>();
    /**
     * Last successfully parsed page. Its hasNextPage flag gates load-more; while it is still null,
     * a pull-up just stops the footer.
     */
    private PaymentResultBean mData;


    @Override
    public int getContentViewId() {
        return R.layout.fragment_payment_record;
    }

    @Override
    public void initView() {
        // Fetching starts before initViewByData creates mAdapter, which the success callback then
        // uses to refresh the list.
        initData();
        initViewByData();
    }

    private void initViewByData() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.restoreLastRefreshTime(lastRefreshTime);
        xRefreshView.setMoveHeadWhenDisablePullRefresh(false);
        // Auto refresh is off, so page 1 comes only from the explicit initData call in initView.
        xRefreshView.setAutoRefresh(false);

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                {
                    // Pull-down always restarts from page 1, so the success handler replaces the
                    // list instead of appending to it.
                    pageNum = 1;
                    initData();
                    lastRefreshTime = xRefreshView.getLastRefreshTime();
                }

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Any non-zero hasNextPage counts as having more pages. Example: page 1 returns
                // hasNextPage 1, so pageNum becomes 2 and the rows that come back are appended.
                if (mData != null && mData.getHasNextPage() != 0) {
                    //上拉加载更多,不调用refresh，只在该方法加载更多数据
                    pageNum++;
                    initData();
                } else {
                    xRefreshView.stopLoadMore(true);
                }
            }
        });

        // This fragment is passed as the adapter's OnChildClickListener, so row taps come back to
        // onChildClick.
        mAdapter = new PaymentRecordAdapter(mActivity, paymentDataBeans,this);
        paymentList.setAdapter(mAdapter);
        paymentList.addItemDecoration(new RecyclerViewItemDecoration(RecyclerView.VERTICAL));
        mAdapter.notifyDataSetChanged();

    }


    /**
     * 获得缴费记录
     */
    private void initData() {
        // The query is scoped to the current zone, with the selected house id as the charge
        // object.
        if (AppController.getInstance().isNetworkConnected()) {
            Map<String, String> map = new ArrayMap<>();
            map.put("pageNum", String.valueOf(pageNum));
            map.put("pageSize", String.valueOf(pageSize));
            map.put("zoneId", AppController.zid + "");
            map.put("chargeObjectType", "HOUSE_INFO");
            map.put("chargeObjectValue", AppConfig.getInstance().getHouseId() + "");
            VolleyManager.RequestPost(StringUtils.urlMigrate("finance/payment/bList.do"), "payment_record"
                    , map, new VolleyInterface(mActivity) {
                        @Override
                        public void onMySuccess(String response) {
                            Log.d(TAG, "response:" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("code").equals("111111")) {
                                    Type type = new TypeToken<Result<PaymentResultBean>>() {
                                    }.getType();
                                    Result<PaymentResultBean> result = new Gson().fromJson(response, type);
                                    // Replaced on each successful page, so hasNextPage always
                                    // reflects the latest page loaded.
                                    mData = result.data;

                                    //实行分页，因此，此处pageNum也表示当前数据所处页面，根据页面来判断加载方式。

                                    if (pageNum == 1) {
                                        // Page 1, from the first load or a pull-down, replaces the
                                        // whole list; later pages are added below the rows already
                                        // shown.
                                        paymentDataBeans.clear();
                                        paymentDataBeans.addAll(mData.getData());
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        paymentDataBeans.addAll(mData.getData());
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    T.showShort(jsonObject.getString("msg"));
                                    // The server's message is shown, and the page number rolls
                                    // back but never below 1. Example: if page 3 fails, pageNum
                                    // drops to 2, and the next pull-up asks for page 3 again.
                                    if (pageNum > 1) pageNum--;
                                }
                            } catch (JSONException e) {
                                if (pageNum > 1) pageNum--;
                                e.printStackTrace();
                            }
                            // Runs after success and after a handled failure, ending both the
                            // refresh header and the load-more footer.
                            setStopLoading();

                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            if (pageNum > 1) pageNum--;
                            setStopLoading();
                            T.showShort("服务器开小差");
                        }
                    });
        } else {
            // With no network, the page number rolls back the same way, and the toast and the stop
            // run on the UI thread.
            if (pageNum > 1) pageNum--;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                    setStopLoading();
                }
            });
        }
    }

    /**
     * Stops both indicators, because the callbacks do not track whether a pull-down or a pull-up
     * started the request.
     */
    private void setStopLoading() {
        xRefreshView.stopRefresh(true);
        xRefreshView.stopLoadMore();
    }

    /**
     * child childView 点击事件，跳转缴费详情
     */
    @Override
    public void onChildClick(View childView, int groupPosition, int childPosition) {
        // The cast requires the host to be PaymentRecordActivity; any other host throws
        // ClassCastException.
        PaymentRecordActivity activity = (PaymentRecordActivity) getActivity();
        // childPosition indexes paymentDataBeans and groupPosition indexes that record's
        // getPaymentList(); the id of the entry found is passed to the activity.
        activity.change2PaymentRecordDetail(paymentDataBeans.get(childPosition).getPaymentList().get(groupPosition).getId());
    }
}
