/*
 * Shows a paged list of bills for one product type, taken from the "productTypeId" intent extra.
 * Pull-down refresh resets currentPage to 1, and pull-up load increments it while hasNextPage
 * holds. Both gestures hand GetData a GetDataInterface whose refresh and loadmore set the page and
 * then call initData. initData fetches one page and either replaces or extends mListData, which a
 * single lazily created AccountAdapter displays. A failed or refused request rolls the page
 * counter back, so the next load asks for the same page again. Tapping a row opens the bill detail
 * screen, and the title bar's right button opens the payment screen.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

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
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.pay.AccountEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.pay.adapter.AccountAdapter;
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

/**
 * 账单列表
 */
public class MyAccountOneTypeActivity extends BaseProgressActivity {

    @BindView(R.id.pts_list)
    ListView mListView;
    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.li_empty)
    LinearLayout liEmpty;
    private AccountAdapter mAdapter;

    /**
     * Page requested by initData. On success the server's pageNum overwrites it, and on failure
     * rollbackPage lowers it, but never below 1.
     */
    private int currentPage = 1;
    /**
     * Updated from the response's "hasNextPage" field, where only the value 1 counts as true.
     * While false, loadmore sends no request and leaves currentPage unchanged.
     */
    private boolean hasNextPage = true;    // 初始默认还有下一页
    private int pageSize = 20;
    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    /**
     * Static, so the last refresh time outlives this activity instance and is restored into the
     * refresh header the next time the screen opens.
     */
    public static long lastRefreshTime;
    /**
     * The same list instance is given to AccountAdapter and used by the item click listener, so a
     * row position indexes straight into it.
     */
    private List<AccountEntity> mListData = new ArrayList<>();

    /**
     * Stays 0 when the extra is missing and is sent as the productTypeId query parameter.
     */
    private int productTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_one_type);
        ButterKnife.bind(this);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        if (getIntent() != null) {
            productTypeId = getIntent().getIntExtra("productTypeId", 0);
        }
        initTitle();
        initViews();
        // Loads page 1 immediately, because setAutoRefresh(false) stops the refresh view from
        // starting a load on its own.
        initData();
    }

    private void initTitle() {
        setTitle("账单列表");
        setLeftBack();
        setRight("去缴费", new View.OnClickListener()   {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(cxt, PaymentLifeActivityNew.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void initViews() {
        GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                // Going back to page 1 makes the success handler clear mListData before adding
                // rows, instead of appending them.
                currentPage = 1;
                initData();
            }

            @Override
            public void loadmore() {
                if (hasNextPage) {
                    currentPage++;
                    initData();
                }
            }
        };

        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mRefreshView, true, getdata).execute();
                // Read after starting the refresh, so the static value follows the header's latest
                // time.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mRefreshView, false, getdata).execute();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the click position directly as an index into mListData and passes that
                // entity's id in the "id" extra.
                AccountEntity entity = mListData.get(i);
                Intent intent = new Intent(cxt, MyAccountDetailActivity.class);
                intent.putExtra("id",entity.id);
                cxt.startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // For example, page 2 of product type 3 requests
            // "...pageNum=2&pageSize=20&productTypeId=3".
            String url = StringUtils.urlMigrate("money/billListOfProductTypePage.do?&pageNum=" + currentPage + "&pageSize=" + pageSize + "&productTypeId=" + productTypeId);

            VolleyManager.RequestGet(url, "history_orders", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jObj = new JSONObject(result);
                        if (StringUtils.isResponseOK(jObj.optString("code"))) {
                            JSONObject jsonData = new JSONObject(jObj.getString("data"));
                            // Adopts the page number the server reports, so the clear-or-append
                            // choice below depends on the response and not on the local counter.
                            currentPage = jsonData.optInt("pageNum");
                            hasNextPage = jsonData.optInt("hasNextPage") == 1;
                            JSONArray array = jsonData.optJSONArray("data");
                            // An empty or missing "data" array hides the list and shows the empty
                            // view with its message, whichever page was asked for.
                            if (array != null && array.length() > 0) {
                                mRefreshView.setVisibility(View.VISIBLE);
                                liEmpty.setVisibility(View.GONE);
                                List<AccountEntity> list = new Gson().fromJson(array.toString(), new TypeToken<List<AccountEntity>>() {
                                }.getType());
                                // 当前页为第一页(下拉刷新)时，清除列表数据。
                                if (currentPage == 1) {
                                    mListData.clear();
                                    mListData.addAll(list);
                                } else {
                                    mListData.addAll(list);
                                }
                                // The adapter is created on the first non-empty result and reused
                                // afterwards, and setData hands it the updated list each time.
                                if (mListData != null && mListData.size() > 0) {
                                    if (mAdapter == null) {
                                        mAdapter = new AccountAdapter(cxt, mListData);
                                        mListView.setAdapter(mAdapter);
                                    }
                                    mAdapter.setData(mListData);
                                }
                            } else {
                                dismiss();
                                mRefreshView.setVisibility(View.GONE);
                                liEmpty.setVisibility(View.VISIBLE);
                                tvEmptyTitle.setText("没有此类账单");
                            }
                            dismiss();
                        } else {
                            // A non-OK code undoes the page step and shows the server's "msg" text
                            // as a toast.
                            rollbackPage();
                            setFailed(jObj.optString("msg"));
                            T.showShort(jObj.optString("msg"));
                        }
                    } catch (Exception e) {
                        // A parse failure also undoes the page step, and the exception text is
                        // shown as a toast.
                        rollbackPage();
                        setFailed();
                        T.showShort(e.toString());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    rollbackPage();
                    setFailed();
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // 没有网络
            rollbackPage();
            // The toast is posted through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Undoes the increment made by loadmore. For example, a load that moves currentPage from 2 to
     * 3 and then fails leaves it at 2, so the next load asks for page 3 again. At 1 the counter
     * stays at 1.
     */
    private void rollbackPage() {
        if (currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause report the same screen name to UMeng, so both calls of the pair match.
        UMengUtils.setUMengActNameResume("账单列表", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("账单列表", this);
    }

}
