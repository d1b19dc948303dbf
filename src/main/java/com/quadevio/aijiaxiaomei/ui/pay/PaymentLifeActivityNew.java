/*
 * Shows the user's household fee bills as a selectable list grouped by fee category, totals the
 * selected amounts and sends the chosen bill ids to the payment screen. initData fetches the
 * groups and flattens them into mList: one header row (type 1), the group's bill rows (type 0),
 * then one separator row (type 2), all tagged with the group's position as feeType. Every
 * selection change, whether from the adapter callbacks or the select-all checkbox, edits flags in
 * mList and then calls setTotalMoney, which recomputes the total, the pay button state and the
 * checkbox. Two RxBus subscriptions close the screen on a payment event and reload the list on
 * demand, and onDestroy releases both.
 */
package com.quadevio.aijiaxiaomei.ui.pay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.pay.BillPackOfProductListEntity;
import com.quadevio.aijiaxiaomei.data.entitys.pay.LifeFee;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.pay.adapter.NewLifeFeeAdapter;
import com.quadevio.aijiaxiaomei.util.MoneyUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.Subscription;
import rx.functions.Func1;

/**
 * [支付生活缴费]
 */
public class PaymentLifeActivityNew extends BaseProgressActivity {
    @BindView(R.id.ll_lift_charge_rules)
    LinearLayout llChargeRules;
    @BindView(R.id.pts_list)
    ListView      mListView;
    /**
     * Flat row list shared with the adapter; rows of one group are contiguous with the header
     * first, and the selection logic below relies on that order.
     */
    List<BillPackOfProductListEntity> mList = new ArrayList<>();
    @BindView(R.id.x_refresh_view)
    XRefreshView  mRefreshView;
    @BindView(R.id.tv_empty_title)
    TextView      tvEmptyTitle;
    @BindView(R.id.li_empty)
    LinearLayout  liEmpty;
    @BindView(R.id.tv_total)
    TextView      tvTotal;
    @BindView(R.id.btn_pay)
    Button        btnPay;
    @BindView(R.id.cb_check_all_item)
    CheckBox      cb;
    @BindView(R.id.line_pay)
    LinearLayout  linePay;
    /**
     * Points at the live screen between onCreate and onDestroy, and is null otherwise.
     */
    public static PaymentLifeActivityNew instance    = null;
    private NewLifeFeeAdapter      mListAdapter;
    private Subscription mPaySuccessSub;
    private Subscription mRefreshListSub;
    /**
     * Static so the last pull-to-refresh time survives recreating the activity; initView restores
     * it into the refresh header.
     */
    public static long lastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_life_activity_new);
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        // cxt must be set before the adapter is built and before initData, whose request callback
        // and title button use it.
        cxt=this;
        instance=this;
        mListAdapter = new NewLifeFeeAdapter(cxt);
        initTitle();
        bindRx();
        initData();
        initView();
    }

    /**
     * Both streams accept only String payloads and ignore the string's value: "pay_success" closes
     * this screen and "rx_bus_refresh_pay_list" reloads the bills.
     */
    private void bindRx() {
        mPaySuccessSub = RxBus.getDefault().registOnUiThread("pay_success").filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return o instanceof String;
            }
        }).cast(String.class).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                finish();
            }
        });
        mRefreshListSub = RxBus.getDefault().registOnUiThread("rx_bus_refresh_pay_list").filter(new Func1<Object, Boolean>() {
            @Override
            public Boolean call(Object o) {
                return o instanceof String;
            }
        }).cast(String.class).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                initData();
            }
        });
    }

    /**
     * Only pull-down refresh is enabled; each pull starts a GetDataTask and stores the header's
     * refresh time in the static field.
     */
    private void initView() {
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(false);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setMoveFootWhenDisablePullLoadMore(false);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetDataTask().execute();
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }
        });
        // The pay button starts grey and unclickable until a non-zero total is computed.
        setPayBtnBg(0);
        mListAdapter.setOnChooseListener(new NewLifeFeeAdapter.OnClickSelectedListener() {
            @Override
            public void onSelectedAll(int feeType, boolean isSelected) {
                // A header checkbox sets every row whose feeType matches its group, so one
                // category can be selected or cleared at once.
                for (BillPackOfProductListEntity item : mList) {
                    if(item.getFeeType()==feeType){
                        item.setSelected(isSelected);
                    }
                }
                setTotalMoney();
            }

            @Override
            public void onSelectedItem(BillPackOfProductListEntity item, boolean isSelected) {
                //修改为对应feeType的组,如电费，水费等
                boolean isAllSelect=true;
                // Walks backwards so a group's bills are visited before its header; when the
                // header (type 1) is reached, isAllSelect tells whether every bill after it is
                // selected. Example: bills A selected and B not, so B sets isAllSelect to false
                // and the header is unchecked.
                for (int i = mList.size()-1; i >=0; i--) {
                    BillPackOfProductListEntity entity = mList.get(i);
                    if(item.getFeeType()==entity.getFeeType()){
                        if (entity.equals(item)) {
                            entity.setSelected(isSelected);
                        }
                        if (entity.getType()==1) {
                            entity.setSelected(isAllSelect);
                        }
                        if(!entity.isSelected()){
                            isAllSelect=false;
                        }
                    }
                }
                setTotalMoney();
            }
        });

    }

    /**
     * The right-hand title button opens MyAccountActivity with a slide-in transition.
     */
    private void initTitle() {
        setTitle("生活缴费");
        setLeftBack();
        setRight("账单记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, MyAccountActivity.class);
                cxt.startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Offline, only a toast is shown and no request is sent. A non-OK code shows the server's msg;
     * a JSON or network error calls setFailed. In both successful branches the adapter is
     * reattached and the total recomputed.
     */
    private void initData() {
        String url = StringUtils.urlMigrate("money/productBillPackList.do?");
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(url, "fee", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String code = object.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            // data is read as text and parsed again, which works whether the
                            // server sends an object or an encoded JSON string.
                            JSONObject json = new JSONObject(object.optString("data"));
                            JSONArray holdArray = json.optJSONArray("productBillPackList");
                            if (holdArray != null && holdArray.length() > 0) {
                                mRefreshView.setVisibility(View.VISIBLE);
                                linePay.setVisibility(View.VISIBLE);
                                liEmpty.setVisibility(View.GONE);

                                List<LifeFee> lifeFeeList=new Gson().fromJson(holdArray.toString(),
                                        new TypeToken<List<LifeFee>>() {
                                        }.getType());

                                // mList is rebuilt from scratch only when the response has at
                                // least one group.
                                mList.clear();
                                for (int i = 0; i < lifeFeeList.size(); i++) {
                                    LifeFee lifeFee= lifeFeeList.get(i);

                                    //title(电费，水费)作为区分
                                    BillPackOfProductListEntity titleEntity = new BillPackOfProductListEntity();
                                    titleEntity.setType(1);
                                    titleEntity.setParentTitle(lifeFee.getTitle());
                                    titleEntity.mustContinuousPayFlag = lifeFee.getMustContinuousPayFlag();
                                    // A group's identity is its position in the response, so
                                    // feeType 0, 1, 2 follow the server's order.
                                    titleEntity.setFeeType(i);
                                    mList.add(titleEntity);

                                    boolean isAllSelect=true;
                                    List<BillPackOfProductListEntity> billPackOfProductListEntityList = lifeFee.getBillPackOfProductList();
                                    for(BillPackOfProductListEntity entity:billPackOfProductListEntityList){
                                        entity.setIsBundle(lifeFee.getIsBundle());
                                        entity.setBizId(lifeFee.getBizId());
                                        entity.setParentTitle(lifeFee.getTitle());
                                        entity.mustContinuousPayFlag = lifeFee.getMustContinuousPayFlag();
                                        entity.setFeeType(i);

                                        //配置每个费用的选中，0是未选中，1只选中
                                        if(entity.getCollectionFlag()==1){
                                            entity.setSelected(true);
                                        }else{
                                            isAllSelect=false;
                                        }
                                        mList.add(entity);
                                    }
                                    //标题项的选中状态跟随该组是否全部选中
                                    if(mList.size()>0){
                                        // The header was added just before this group's bills, so
                                        // it sits at size minus bill count minus one. Example: 4
                                        // earlier rows, header at index 4, then 3 bills give size
                                        // 8, and 8 - 3 - 1 = 4.
                                        BillPackOfProductListEntity titleEntity11 = mList.get(mList.size()-billPackOfProductListEntityList.size()-1);
                                        titleEntity11.setSelected(isAllSelect);
                                    }

                                    // The separator row closes the group and gets no feeType or
                                    // title here.
                                    BillPackOfProductListEntity titleEntity2 = new BillPackOfProductListEntity();
                                    titleEntity2.setType(2);
                                    mList.add(titleEntity2);
                                }
                            } else {
                                dismiss();
                                mRefreshView.setVisibility(View.GONE);
                                linePay.setVisibility(View.GONE);
                                liEmpty.setVisibility(View.VISIBLE);
                                tvEmptyTitle.setText("没有此类账单");
                            }
                            mListView.setAdapter(mListAdapter);
                            mListAdapter.setData(mList);
                            dismiss();
                            setTotalMoney();
                        } else {
                            T.showShort(object.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Sets every row, headers and separators included, to the checkbox's new state.
     */
    @OnClick(R.id.cb_check_all_item)
    public void chooseAll(View view) {
        for(BillPackOfProductListEntity item : mList) {
            item.setSelected(cb.isChecked());
        }
        setTotalMoney();
    }

    /**
     * At least one bill row must be selected; otherwise a toast is shown and nothing else happens.
     */
    @OnClick(R.id.btn_pay)
    public void pay(View v) {
        String billIds = getChooseIds();
        if (StringUtils.isEmpty(billIds)) {
            T.showShort("请选择要支付的账单");
            return;
        }

        //判断一组如（电费，水费）是否是按顺序支付
        boolean hasPayFlag=false;
        String parentTitle=null;
        // In a group whose bills carry mustContinuousPayFlag 1, a selected bill right after an
        // unselected bill (not the header) blocks payment, so the selection must be an unbroken
        // run starting at the first bill. Example: bills [A, B, C] with only B selected is blocked
        // because A is unselected, while A and B selected with C unselected passes.
        for(int i=mList.size()-1;i>0;i--){
            BillPackOfProductListEntity entity = mList.get(i);
            BillPackOfProductListEntity preEntity = mList.get(i-1);

            if(entity.getFeeType()==preEntity.getFeeType()
                    && entity.mustContinuousPayFlag==1
                    && entity.isSelected()
                    && !preEntity.isSelected()
                    && !(preEntity.getType()==1)){
                hasPayFlag=true;
                parentTitle=entity.getParentTitle();
                break;
            }
        }
        if(hasPayFlag){
            T.showShort(parentTitle+"请顺序支付");
            return;
        }



        // getChooseIds puts a comma after each id, so "12,15," becomes "12,15".
        if (billIds.endsWith(",")) {
            billIds = billIds.substring(0, billIds.lastIndexOf(","));
        }
        PayHuiJinActivityNew.navTo(cxt, billIds, null);
    }

    /**
     * Only bill rows (type 0) contribute ids, in list order.
     */
    private String getChooseIds() {
        StringBuilder ids = new StringBuilder();
        for(int i=0;i<mList.size();i++){
            BillPackOfProductListEntity bean = mList.get(i);
            if (bean.getType()==0) {
                if (bean.isSelected()) {
                    ids.append(bean.getBillIdStr());
                    ids.append(",");
                }
            }
        }
        return ids.toString();
    }

    /**
     * The list is handed to the adapter again so the rows redraw their checkboxes. The select-all
     * box is checked only when every row except separators is selected; an empty list leaves it
     * checked.
     */
    private void setTotalMoney() {
        tvTotal.setText(getTotalMoney());
        mListAdapter.setData(mList);

        boolean isAllSelect=true;
        for(BillPackOfProductListEntity item : mList) {
            if (!item.isSelected()&&!(item.getType()==2)) {
                isAllSelect=false;
                break;
            }
        }
        cb.setChecked(isAllSelect);
    }

    /**
     * Adds getMoney of every selected row regardless of type as a float, and updates the pay
     * button as a side effect before formatting the sum.
     */
    private String getTotalMoney() {
        float totalMoney = 0;
        for(BillPackOfProductListEntity item : mList)
            if (item.isSelected())
                totalMoney += item.getMoney();
        setPayBtnBg(totalMoney);
        return MoneyUtils.convert2Money(totalMoney);
    }

    /**
     * An exact total of 0 makes the button grey and unclickable; any other total enables it.
     */
    private void setPayBtnBg(float arg) {
        btnPay.setBackgroundResource(arg == 0 ? R.drawable.gray_b2 : R.color.blue_bd);
        btnPay.setClickable(arg == 0 ? false : true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause report the same page name to UMeng so the visit is measured as one
        // page.
        UMengUtils.setUMengActNameResume("生活缴费", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("生活缴费", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops bus events from calling finish or initData on a destroyed activity.
        if (mPaySuccessSub != null && !mPaySuccessSub.isUnsubscribed()) {
            mPaySuccessSub.unsubscribe();
        }
        if (mRefreshListSub != null && !mRefreshListSub.isUnsubscribed()) {
            mRefreshListSub.unsubscribe();
        }
        instance=null;
    }

    /**
     * Ignores both arguments and only reloads the bill list.
     */
    public void setNowMoney(int i, double v) {
        initData();
    }


    /**
     * Sleeps 500 ms off the UI thread and then calls initData, whose request completes on its own
     * callback; onPostExecute stops the animation when the task ends, not when the new data
     * arrives.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Short delay before reloading the list.
            try {
                Thread.sleep( 500);
            } catch (InterruptedException e) {
            }
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stop the pull-to-refresh animation.
            mRefreshView.stopRefresh();
        }
    }
}
