/*
 * Shows the user's activity orders one page at a time. Requests go out through
 * ActiviOrderListPersenter, and pages, loading state and errors come back through the
 * ActiviOrderListView callbacks. The first page is requested from onCreate, on pull-down, and
 * whenever the RxBus refresh event fires; load-more asks for pageNum + 1 only when the last page
 * reported another one. Row buttons open the evaluation screen, cancel through the presenter, or
 * start payment by fetching pay parameters from the server and passing them to the WeChat SDK or
 * ZFBPayUtils. pageNum and hasNextPage are written only by getOrderListByPage and clearAndRefresh,
 * and are read by the load-more listener.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.third.alipay.ZFBPayUtils;
import com.quadevio.aijiaxiaomei.ui.activi.adapter.MyActOrderAdapter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.ActiviOrderListPersenter;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviOrderListView;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.publish.AppraiseOwnerActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class ActiviMyOrderListActivity extends BaseActivity implements ActiviOrderListView{
    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    @BindView(R.id.list_view)
    ListView mListView;
    private LinearLayout li_empty;
    private TextView tv_empty_title;
    private MyActOrderAdapter mOrderAdapter;
    private ActiviOrderListPersenter mListPersenter;
    /**
     * Last page number the server reported. It is reset to 1 on refresh.
     */
    private int pageNum = 1;
    private boolean hasNextPage = false;
    /**
     * Kept so onDestroy can unsubscribe from the bus.
     */
    private Subscription event;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activi_list);
        cxt = this;
        // Must run before initView, which uses mListView and mRefreshView from these bindings.
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(true);
        setTitle("活动记录");
        setLeftBack();
        // Created before initView because initView sends the first page request through it.
        mListPersenter = new ActiviOrderListPersenter(this,this);
        initView();
        bindEvent();
    }

    private void bindEvent() {
        // Any post under this key empties the list and reloads page 1. It is delivered on the UI
        // thread, so the adapter is only touched there.
        event = RxBus.getDefault()
                .registOnUiThread("rx_bus_refresh_act_order_list_event")
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        clearAndRefresh();
                    }
                });
    }

    private void initView(){
        li_empty = (LinearLayout) findViewById(R.id.li_empty);
        tv_empty_title = (TextView) findViewById(R.id.tv_empty_title);
        mOrderAdapter = new MyActOrderAdapter(this);
        mListView.setAdapter(mOrderAdapter);
        mRefreshView.setPullRefreshEnable(true);
        // lastRefreshTime is the value captured in showLoading.
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoLoadMore(true);
        mListPersenter.getActiviOrderLisgByPage(pageNum);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                clearAndRefresh();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Load-more does nothing on the last page; pageNum only advances when the next
                // page's response arrives.
                if (hasNextPage) {
                    mListPersenter.getActiviOrderLisgByPage(pageNum + 1);
                }
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose getItem returns null are ignored.
                ActOrderVO vo = mOrderAdapter.getItem(position);
                if (vo != null) {
                    Intent intent = new Intent(cxt, ActiviOrderDetailActivity.class);
                    intent.putExtra("order_id", vo.orderId);
                    Utils.gotoActWithAni(cxt, intent);
                }
            }
        });
        mOrderAdapter.setOnItemBtnClickListener(new MyActOrderAdapter.OnItemBtnClickListener(){

            @Override
            public void clickPayBtn(final View itemView, String payType, String moneyAmount, int marketingActivityId, int orderId) {
                getPayParam(itemView, payType, moneyAmount, marketingActivityId, orderId);
            }

            @Override
            public void clickCancelBtn(int orderId) {
                mListPersenter.cancelActiviOrder(orderId);
            }

            @Override
            public void clickEvalBtn(int id) {
                Intent intent = new Intent(cxt, AppraiseOwnerActivity.class);
                intent.putExtra("bizType", "from_my_act_order");
                intent.putExtra("bizId", id);
                Utils.gotoActWithAni(cxt, intent);
            }


        });
    }

    /**
     * Disables the tapped row view until the request finishes, so repeated taps don't send
     * duplicate pay requests. For example, a WX payment of 9.9 for activity 3, order 17 requests
     * paymentPlatform=WX&payAmount=9.9&marketingActivityId=3&maOrderId=17.
     */
    private void getPayParam(final View itemView, final String paymentPlatform, String payAmount, final int marketingActivityId, int maOrderId) {
        if (AppController.getInstance().isNetworkConnected()) {
            itemView.setClickable(false);
            String url = StringUtils.urlMigrate("pay/marketingActivity/paramOfAppPayForOrder.do?paymentPlatform="+paymentPlatform
                    +"&payAmount="+payAmount+"&marketingActivityId="+marketingActivityId+"&maOrderId="+maOrderId);
            VolleyManager.RequestGet(url, "sunlight", new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(String result) {

                    try {
                        JSONObject obj = new JSONObject(result);
                        String code = obj.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            // Only the exact value "WX" takes the WeChat path, and it needs the
                            // data object and an installed client. Any other platform passes the
                            // raw data string to ZFBPayUtils.
                            if ("WX".equals(paymentPlatform)) {
                                JSONObject jo = obj.optJSONObject("data");
                                if (isWeixinAvilible(cxt)) {
                                    callWX2Pay(jo);
                                } else {
                                    T.showShort("您尚未安装微信");
                                }
                            } else {
                                String data = obj.optString("data");
                                ZFBPayUtils.pay(cxt, data, "NEWACT", marketingActivityId);
                            }
                        } else {
                            // On a non-OK code, the server's msg is shown and logged, and no
                            // payment starts.
                            String msg = obj.optString("msg");
                            T.showShort(msg);
                            Log.d("pay", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Also reached after a JSONException is caught, so the row becomes clickable
                    // again after every successful response.
                    itemView.setClickable(true);
                }

                @Override
                public void onMyError(VolleyError error) {
                    itemView.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // With no network, nothing is requested and the row stays clickable.
            cxt.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    @Override
    public void clearAndRefresh(){
        if(mOrderAdapter != null){
            mOrderAdapter.clear();
        }
        pageNum = 1;
        mListPersenter.getActiviOrderLisgByPage(pageNum);
    }

    @Override
    public void getOrderListByPage(Page<ActOrderVO> page) {
        // Adopts the server's page number, so after page 2 arrives, load-more requests page 3.
        this.pageNum = page.pageNum;
        // Only a value of 1 means there is another page. Any other value turns off load-more and
        // pull-load.
        hasNextPage = page.hasNextPage == 1 ? true : false;
        mRefreshView.setAutoLoadMore(hasNextPage);
        mRefreshView.setPullLoadEnable(hasNextPage);
        // An empty but non-null list shows the empty view. Null data falls into the else branch:
        // the list stays visible and the adapter is untouched.
        if (page.data != null && page.data.size() <= 0) {
            li_empty.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
            tv_empty_title.setText("当前没有活动订单");
        } else {
            li_empty.setVisibility(View.GONE);
            mRefreshView.setVisibility(View.VISIBLE);
            if (page.data != null && page.data.size() > 0) {
                mOrderAdapter.setListData(page.data);
            }
        }
    }


    @Override
    public void showLoading() {
        // Captures the time shown by the refresh header into lastRefreshTime, which initView
        // restores.
        lastRefreshTime = mRefreshView.getLastRefreshTime();
    }

    @Override
    public void hideLoading() {
        // Stops both indicators, because the finished request may have come from either a
        // pull-down or a load-more.
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter and cancels the bus subscription before the activity is torn
        // down, so later bus posts no longer call clearAndRefresh.
        if(mListPersenter != null){
            mListPersenter.onDestroy();
        }
        if(event != null){
            event.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void showError(String msg) {
        // Ends whichever indicator is running, then shows the message and logs it.
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
        T.showShort(msg);
        L.e(msg);
    }

    /**
     * Scans every installed package for the exact name com.tencent.mm. It returns false on a null
     * list or no match, and it returns on the first hit.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ("com.tencent.mm".equals(pn)) {
                    return true;
                }
            }
        }

        return false;
    }
    /**
     * Registers the app id from the server data with the SDK, then copies the signed fields into a
     * PayReq. A missing key becomes an empty string through optString.
     */
    private void callWX2Pay(JSONObject data){
        String appId = data.optString("appid");
        IWXAPI wxapi = WXAPIFactory.createWXAPI(cxt, appId, false);
        wxapi.registerApp(appId);

        PayReq req = new PayReq();
        req.appId = data.optString("appid");
        req.partnerId = data.optString("partnerid");
        req.timeStamp = data.optString("timestamp");
        req.prepayId = data.optString("prepayid");
        req.packageValue = data.optString("package");
        req.nonceStr = data.optString("noncestr");
        req.sign = data.optString("sign");
        wxapi.sendReq(req);
    }

}
