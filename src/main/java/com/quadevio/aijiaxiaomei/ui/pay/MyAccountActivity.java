/*
 * Shows the user's bills grouped by product type in a pull-to-refresh list, with an empty-state
 * panel when the server returns no groups. Every load goes through init(), which is started by the
 * first onResume, a pull-down, the base activity's push hook and any String event on the
 * pay_success bus topic. init() fetches the grouped bills, turns them into AccountEntity rows and
 * appends one extra rule row when the response carries a rule URL. Tapping a row opens either that
 * rule page in a web view or the bill list for one product type. The static refresh flag and
 * lastRefreshTime are shared by every instance of the screen.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.pay.AccountEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.pay.adapter.AccountAdapter;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class MyAccountActivity extends BaseProgressActivity {

    @BindView(R.id.pts_list)
    ListView mListView;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.li_empty)
    LinearLayout liEmpty;
    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    /**
     * Registered in initViews for the "cn.itianluo.pushsend" broadcast and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private BaseReceive baseReceive;
    private AccountAdapter mAdapter;
    /**
     * Replaced as a whole on each non-empty response. Item clicks index into it by position, so it
     * must be the same list the adapter was given.
     */
    private List<AccountEntity> mListData;
    /**
     * Rule page URL from the last successful response. When it is non-empty it becomes the extra
     * type-1 row at the end of mListData.
     */
    private String ruleUrl;
    /**
     * Kept so onDestroy can end the pay_success subscription; otherwise events would keep calling
     * init() on a destroyed screen.
     */
    private Subscription paySuccessSubscription;
    /**
     * Static, so it is shared across instances. onCreate sets it and onResume loads once and
     * clears it, so later resumes do not reload unless it is set to true again.
     */
    public static boolean refresh;
    /**
     * A new dialog is created on every reShowQuick call; the field holds only the latest one.
     */
    protected ProgressDialog progressDialog;
    private int uid = 0;
    /**
     * Static, so the header's last-refresh time outlives this activity and is restored by
     * initViews the next time the screen opens.
     */
    public static long lastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        ButterKnife.bind(this);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        uid = AppController.uid;
        refresh = true;// 是否刷新
        // No return follows finishwithAnim(), so even without a user id the title, views, receiver
        // and subscription are still set up, which keeps the unregister in onDestroy balanced.
        if (uid == 0) {
            finishwithAnim();
        }
        initTitle();
        initViews();
        bindRx();
    }

    private void initTitle() {
        setTitle("账单列表");
        setLeftBack();
        setRight("去缴费", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(cxt, PaymentLifeActivityNew.class);
                startActivity(it);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void bindRx() {
        // Delivery is on the UI thread, so init() can touch views directly. Only String payloads
        // pass the filter, so the cast after it cannot fail.
        paySuccessSubscription = RxBus.getDefault().registOnUiThread("pay_success")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        if (o instanceof String) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).cast(String.class)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        init();
                    }
                });
    }

    private void initViews() {
        // Only pull-down refresh is enabled; load-more is off, so the list always holds the full
        // set from a single request.
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(false);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setMoveFootWhenDisablePullLoadMore(false);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Loading runs through GetDataTask so the 500 ms delay and the stopRefresh in
                // onPostExecute happen off and on the UI thread respectively.
                new GetDataTask().execute();
            }
        });
        baseReceive = new BaseReceive();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("cn.itianluo.pushsend");
        registerReceiver(baseReceive, myIntentFilter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AccountEntity entity = mListData.get(i);
                // Type 1 marks the rule row that init() appends. All other rows are bill groups
                // keyed by entity.id.
                if (entity.type == 1) {//规章制度
                    if (StringUtils.isNotEmpty(entity.url)) {
                        String requestUrl = entity.url;
                        // Zone, user, house and token query parameters are appended only when
                        // StringUtils.needAddParam says the URL takes them. Each is joined with
                        // "&", which assumes the URL already has a query part.
                        if (StringUtils.needAddParam(requestUrl)) {
                            requestUrl += "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id");
                            requestUrl += "&zoneName=" + AppConfig.getInstance().getZoneName();
                            requestUrl += "&userId=" + AppConfig.getInstance().getUid();
                            requestUrl += "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id");
                            requestUrl += "&token=" + AppConfig.getInstance().getToken();
                        }
                        MainWebViewActivity.navTo(cxt, requestUrl, "收费规则", 0,
                                false, false, "");
                    }
                } else {
                    Intent intent = new Intent(cxt, MyAccountOneTypeActivity.class);
                    // The group's id is sent as "productTypeId", which MyAccountOneTypeActivity
                    // reads to show bills of that one type.
                    intent.putExtra("productTypeId", entity.id);
                    cxt.startActivity(intent);

                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });
    }

    private void init() {
        // With no connection no request is sent; the else branch only ends the pull-down spinner
        // and records the time.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("money/billGroupByProductType.do?"),
                    "history_orders",
                    new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                    JSONObject regData = new JSONObject(jsonObject.getString("data"));
                                    ruleUrl = regData.optString("ruleUrl");
                                    JSONArray list = regData.optJSONArray("billGroupByProductTypeList");
                                    // Example: three groups and a non-empty ruleUrl give four
                                    // rows, the last being the rule row with type 1. Zero groups
                                    // show the empty panel and leave mListData as it was.
                                    if (list != null && list.length() > 0) {
                                        mRefreshView.setVisibility(View.VISIBLE);
                                        liEmpty.setVisibility(View.GONE);
                                        Gson gson = new Gson();
                                        mListData = gson.fromJson(list.toString(), new TypeToken<List<AccountEntity>>() {
                                        }.getType());
                                        if (StringUtils.isNotEmpty(ruleUrl)) {
                                            AccountEntity accountEntity = new AccountEntity();
                                            accountEntity.url = ruleUrl;
                                            accountEntity.type = 1;
                                            if (mListData != null) {
                                                mListData.add(accountEntity);
                                            }
                                        }
                                    } else {
                                        dismiss();
                                        mRefreshView.setVisibility(View.GONE);
                                        liEmpty.setVisibility(View.VISIBLE);
                                        tvEmptyTitle.setText("没有此类账单");
                                    }
                                    if (mListData != null && mListData.size() > 0) {
                                        // The adapter is created once and bound to the ListView;
                                        // later loads only hand it the new list through setData.
                                        if (mAdapter == null) {
                                            mAdapter = new AccountAdapter(cxt, mListData);
                                            mListView.setAdapter(mAdapter);
                                        }
                                        mAdapter.setData(mListData);
                                    }
                                    dismiss();
                                } else {//返回错误
                                    // A non-OK code puts the server's msg both into the base
                                    // failed state and into a toast.
                                    setFailed(jsonObject.optString("msg"));
                                    T.showShort(jsonObject.optString("msg"));
                                }
                            } catch (Exception e) {
                                setFailed();
                                T.showShort(e.toString());
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            setFailed();
                            T.showShort("服务器开小差");
                        }
                    });
        } else {
            // init() is also reached from GetDataTask's background thread, so the toast and view
            // calls are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                    mRefreshView.stopRefresh();
                    lastRefreshTime = mRefreshView.getLastRefreshTime();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtils.setUMengActNameResume("账单列表", this);
        // uid is re-read from AppConfig on every resume, but a load happens only while the refresh
        // flag is set.
        uid = AppConfig.getInstance().getUid();
        if (refresh) {
            init();
            refresh = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("账单列表", this);
    }

    @Override
    protected void Dopush() {
        super.Dopush();
        init();
    }

    @Override
    protected void reShowQuick() {
        // Neither a back press nor a touch outside closes the dialog, so it stays until the code
        // dismisses it.
        progressDialog = new ProgressDialog(cxt);
        progressDialog.setMessage("请稍后");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(baseReceive);
        if (paySuccessSubscription != null && !paySuccessSubscription.isUnsubscribed()) {
            paySuccessSubscription.unsubscribe();
        }
    }

    public static void navTo(Context cxt) {
        Intent it = new Intent(cxt, MyAccountActivity.class);
        cxt.startActivity(it);
    }

    /**
     * Runs init() after a 500 ms pause, then stops the pull-down header and saves its time into
     * the static lastRefreshTime.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // An interrupted sleep is ignored, so the load still runs, only sooner.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            init();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs once init() has returned; for the network path that is after the request was
            // handed to VolleyManager.
            mRefreshView.stopRefresh();
            lastRefreshTime = mRefreshView.getLastRefreshTime();
        }
    }
}
