/*
 * Shows the notices inside one group, whose type comes from the "type" extra that navTo sets.
 * initData fetches page 1 of notice/listByGroup.do with 20 items per page and replaces the list.
 * loadmore, triggered by pulling up, fetches the following page and appends it, but only while the
 * server reports hasNextPage as 1. Both paths read a response whose "data" object holds the item
 * array together with hasNextPage and pageNum; these are kept in fields so paging continues from
 * the server's page number. Tapping an item opens a detail screen chosen by its bizType, passing
 * bizId where the target screen needs it.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quadevio.aijiaxiaomei.data.entitys.message.MessageEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviOrderDetailActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponListActivity;
import com.quadevio.aijiaxiaomei.ui.message.adapter.NoticeListAdapter;
import com.quadevio.aijiaxiaomei.ui.register.ModifyInfoActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagDetailActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageSecondActivity extends BaseProgressActivity {

    @BindView(R.id.list) RecyclerView mRecycleView;
    @BindView(R.id.x_refresh_view) XRefreshView mXRefreshView;
    @BindView(R.id.tv_empty_title) TextView tvEmptyTitle;
    @BindView(R.id.li_empty) LinearLayout liEmpty;

    /**
     * The group type from the launching intent, added to every list request. It stays null if the
     * extra is absent, and concatenating it then puts the text "null" into the URL.
     */
    private String type;
    /**
     * The items shown so far: initData replaces this list, loadmore appends to it, and the click
     * handler indexes into it.
     */
    private ArrayList<MessageEntity> lists;
    private Activity mContext;
    private NoticeListAdapter mAdapter;
    /**
     * Static, so the last refresh time carries over from one instance of this activity to the
     * next.
     */
    public static long lastRefreshTime;
    /**
     * Set to 1 when the server reports another page; any other value, including the 0 that optInt
     * gives for a missing key, stops loadmore from sending a request.
     */
    private int hasNextPage = 0;
    /**
     * The page number the server last confirmed, or, while a load-more request is in flight, the
     * page being requested.
     */
    private int mCurrentNum;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_second);
        butterknife.ButterKnife.bind(this);
        mContext = this;
        cxt = MessageSecondActivity.this;
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        setLeftBack();
        setTitle("通知列表");
        // Reads the type before initView, because initView starts the first request, which puts
        // the type into its URL.
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
        }
        initView();
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecycleView.setLayoutManager(layoutManager);
        // The refresh view is configured before the first request, so it is ready when a response
        // makes it visible.
        initListView();
        initData();
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(
                    StringUtils.urlMigrate("notice/listByGroup.do?pageNum=1&pageSize=20&type=" + type
                    ), "sunlight", new VolleyInterface(mContext) {
                        @Override public void onMySuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                    // Expected shape: a top-level code, then a data object holding
                                    // its own data array plus hasNextPage and pageNum. A missing
                                    // inner object or array throws here, and the catch below
                                    // swallows the error.
                                    JSONObject object = jsonObject.optJSONObject("data");
                                    JSONArray jsonArray = object.optJSONArray("data");
                                    lists = new Gson().fromJson(jsonArray.toString(),
                                            new TypeToken<List<MessageEntity>>() {
                                            }.getType());
                                    // Both values come from the first page. For example,
                                    // hasNextPage 1 with pageNum 1 makes the next load-more ask
                                    // for page 2.
                                    hasNextPage = object.optInt("hasNextPage");
                                    mCurrentNum = object.optInt("pageNum");
                                    // An empty first page shows the empty panel with a "no related
                                    // notices" title and hides the refresh view. The paging fields
                                    // above have already been updated by this point.
                                    if (lists != null && lists.size() <= 0) {
                                        liEmpty.setVisibility(View.VISIBLE);
                                        mXRefreshView.setVisibility(View.GONE);
                                        tvEmptyTitle.setText("没有相关通知");
                                        return;
                                    }
                                    liEmpty.setVisibility(View.GONE);
                                    mXRefreshView.setVisibility(View.VISIBLE);
                                    if (lists != null && lists.size() > 0) {
                                        // The adapter is created on the first non-empty page and
                                        // reused after that, so refreshes only swap its data.
                                        if (mAdapter == null) {
                                            mAdapter = new NoticeListAdapter(mContext);
                                            mRecycleView.setAdapter(mAdapter);
                                        }
                                        mAdapter.setData(lists);
                                        // Set again on every refresh. The handler reads lists at
                                        // tap time, so positions also cover pages that loadmore
                                        // appended later.
                                        mAdapter.setOnItemClickListener(
                                                new NoticeListAdapter.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(int pos) {
                                                        // Here result is the tapped item, which shadows the
                                                        // response string of the enclosing callback.
                                                        final MessageEntity result = lists.get(pos);
                                                        // A null bizType does nothing on tap. Types not
                                                        // listed here do nothing on tap.
                                                        if (result.bizType == null) {
                                                            return;
                                                        }
                                                        // A switch on a String compares with equals, so
                                                        // bizType must match these codes exactly, including
                                                        // case.
                                                        switch (result.bizType) {
                                                            // REPAIR, PRAISE, POST_THING and COMPLAIN all open
                                                            // UnifiedDetailActivity; they differ only in the
                                                            // type and title extras, and each passes bizId as
                                                            // "id".
                                                            case "REPAIR":
                                                                //报修
                                                                Intent hIntent = new Intent(mContext,
                                                                        UnifiedDetailActivity.class);
                                                                hIntent.putExtra("type", "REPAIR");
                                                                hIntent.putExtra("id", result.bizId);
                                                                hIntent.putExtra("title", "报修详情");
                                                                mContext.startActivity(hIntent);
                                                                mContext.overridePendingTransition(
                                                                        R.anim.in_from_right,
                                                                        R.anim.out_to_left);
                                                                break;
                                                            case "PRAISE":
                                                                //表扬
                                                                Intent msgIntent = new Intent(mContext,
                                                                        UnifiedDetailActivity.class);
                                                                msgIntent.putExtra("type", "PRAISE");
                                                                msgIntent.putExtra("id", result.bizId);
                                                                msgIntent.putExtra("title", "表扬详情");
                                                                mContext.startActivity(msgIntent);
                                                                mContext.overridePendingTransition(
                                                                        R.anim.in_from_right,
                                                                        R.anim.out_to_left);
                                                                break;
                                                            case "POST_THING":
                                                                //报事
                                                                Intent msIntent = new Intent(mContext,
                                                                        UnifiedDetailActivity.class);
                                                                msIntent.putExtra("type",
                                                                        "POST_THING");
                                                                msIntent.putExtra("id", result.bizId);
                                                                msIntent.putExtra("title", "报事详情");

                                                                mContext.startActivity(msIntent);
                                                                mContext.overridePendingTransition(
                                                                        R.anim.in_from_right,
                                                                        R.anim.out_to_left);
                                                                break;
                                                            case "COMPLAIN":
                                                                //投诉
                                                                Intent csIntent = new Intent(mContext,
                                                                        UnifiedDetailActivity.class);
                                                                csIntent.putExtra("type", "COMPLAIN");
                                                                csIntent.putExtra("id", result.bizId);
                                                                csIntent.putExtra("title", "投诉详情");
                                                                mContext.startActivity(csIntent);
                                                                mContext.overridePendingTransition(
                                                                        R.anim.in_from_right,
                                                                        R.anim.out_to_left);
                                                                break;
                                                            // The order screen takes bizId under "order_id"
                                                            // rather than "id" and is opened through
                                                            // Utils.gotoActWithAni.
                                                            case "MA_ORDER":
                                                                //订单详情
                                                                Intent oIntent = new Intent(mContext,
                                                                        ActiviOrderDetailActivity.class);
                                                                oIntent.putExtra("order_id", result.bizId);
                                                                Utils.gotoActWithAni(mContext, oIntent);
                                                                break;
                                                            // Opens the coupon list without passing any data
                                                            // from the message.
                                                            case "COUPON":
                                                                //优惠券列表
                                                                Intent cIntent = new Intent(mContext,
                                                                        CouponListActivity.class);
                                                                mContext.startActivity(cIntent);
                                                                mContext.overridePendingTransition(
                                                                        R.anim.in_from_right,
                                                                        R.anim.out_to_left);
                                                                break;
                                                            // Passes the current user's uid and status from
                                                            // AppConfig; the message's bizId is not used.
                                                            case "CA": {
                                                                //修改用户信息
                                                                Intent CIntent = new Intent(mContext,
                                                                        ModifyInfoActivityNew.class);
                                                                CIntent.putExtra("uid",
                                                                        AppConfig.getInstance()
                                                                                .getUid());
                                                                CIntent.putExtra("status",
                                                                        AppConfig.getInstance()
                                                                                .getStatus());
                                                                Utils.gotoActWithAni(mContext, CIntent);
                                                                break;
                                                            }
                                                            // Passes bizId as "expressId" and sets
                                                            // booleanShowButton to 1 for the parcel detail
                                                            // screen.
                                                            case "EXPRESS": {
                                                                //快递信息
                                                                Intent BIntent = new Intent(mContext,
                                                                        BagDetailActivity.class);
                                                                BIntent.putExtra("expressId", result.bizId);
                                                                BIntent.putExtra("booleanShowButton", 1);
                                                                Utils.gotoActWithAni(mContext, BIntent);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                        }
                    });
        } else {
            T.showShort("网络不给力");
        }
    }

    private void initListView() {

        // refresh reloads page 1 and posts the same tab-point event as MessageFragment; loadmore
        // requests the following page only while the server reports more.
        final GetDataInterface getdata = new GetDataInterface() {

            @Override public void refresh() {
                initData();
                RxBus.getDefault().postEvent("rx_bus_refresh_message_tab_point");
            }

            @Override public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // When hasNextPage is not 1, for example after the last page or before any
                    // successful load, no request is sent.
                    if (hasNextPage == 1) {
                        // Incremented before sending, so the URL asks for the next page, for
                        // example page 2 after page 1.
                        mCurrentNum += 1;
                        VolleyManager.RequestGet(
                                StringUtils.urlMigrate("notice/listByGroup.do?pageNum=" + mCurrentNum
                                        + "&pageSize=20&type=" + type), "zone_announcement",
                                new VolleyInterface(mContext) {
                                    @Override public void onMySuccess(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (StringUtils.isResponseOK(
                                                    jsonObject.optString("code"))) {
                                                JSONObject object = jsonObject.optJSONObject("data");
                                                JSONArray jsonArray = object.optJSONArray("data");
                                                ArrayList<MessageEntity> listst =
                                                        new Gson().fromJson(jsonArray.toString(),
                                                                new TypeToken<List<MessageEntity>>() {
                                                                }.getType());
                                                hasNextPage = object.optInt("hasNextPage");
                                                // The server's page number overwrites the local
                                                // count, so the next load continues from what was
                                                // actually returned.
                                                mCurrentNum = object.optInt("pageNum");
                                                // An empty page adds nothing. hasNextPage has
                                                // already been updated, so a reported 0 stops
                                                // further requests.
                                                if (listst != null && listst.size() > 0) {
                                                    // Appends the new items and passes the whole list
                                                    // back to the adapter. mAdapter exists here once
                                                    // initData has shown a non-empty first page.
                                                    lists.addAll(listst);
                                                    mAdapter.setData(lists);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override public void onMyError(VolleyError error) {
                                        // Undoes the earlier increment so the next pull retries
                                        // the same page: 2 falls back to 1, and the retry asks for
                                        // 2 again.
                                        mCurrentNum -= 1;
                                        T.showShort("服务器开小差");
                                    }
                                });
                    }
                } else {
                    T.showShort("网络不给力");
                }
            }
        };
        // Both pull gestures are on here, unlike in MessageFragment, because this list is paged.
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override public void onRefresh(boolean isPullDown) {
                // 刷新数据
                new GetData(mXRefreshView, true, getdata).execute();
                // Copies the view's refresh time into the static field for the next instance of
                // this activity to restore.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override public void onLoadMore(boolean isSilence) {
                // 加载更多数据
                new GetData(mXRefreshView, false, getdata).execute();
            }
        });
    }

    /**
     * Starts this screen with the group type as the "type" extra that onCreate reads.
     * MessageFragment calls this with the tapped group's type.
     */
    public static void navTo(Context context, String type) {
        Intent intent = new Intent(context, MessageSecondActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
