/*
 * Shows one household's feed posts (userId, filtered by types) as a paged list inside
 * NeibMsgActivity, and fills that activity's header with the household's profile and counts.
 * Volley GET responses are parsed with JSONObject and Gson into mdata, which NeibMsgAdapter
 * renders. Pull-to-refresh, onResume, RxBus events and the MyReceive broadcast all reload page 1
 * through initData, while load-more appends later pages using hasNextPage and mCurrentNum. Item
 * callbacks open detail screens or toggle a like, first asking for a nickname when none is stored.
 * Scroll position decides whether XRefreshView may intercept touches, and onDestroy releases the
 * receiver and every subscription.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.entitys.neibcircle.NeibListEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.receiver.MyReceive;
import com.quadevio.aijiaxiaomei.receiver.ReceiveInterface;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviDetailActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.ui.neib.adapter.NeibMsgAdapter;
import com.quadevio.aijiaxiaomei.ui.other.NoteDetailActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.NoteUtil;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCircle;
import com.quadevio.aijiaxiaomei.widget.dialog.NickSettingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 邻里圈
 *
 */
public class NeibMsgListFragmentNew extends BaseListFragment {

    /**
     * Root view inflated in onCreateView; onActivityCreated looks up all child views from it, so
     * it must be set before that callback runs.
     */
    private View view;
    private RecyclerView mListView;
    private XRefreshView mRefreshView;
    /**
     * Rows currently shown. Each initData replaces it and load-more appends to it; every adapter
     * callback indexes into it by position, so it must stay the same list that was last passed to
     * mAdapter.setData.
     */
    private ArrayList<NeibListEntity> mdata;
    private NeibMsgAdapter mAdapter;
    /**
     * Static, so one value is shared by all instances; it is restored into each new XRefreshView
     * so the last-refresh time survives the fragment being recreated.
     */
    public static long lastRefreshTime;
    private TextView tv_empty_title;
    private LinearLayout li_empty;
    /**
     * Owner whose feeds and profile are requested; it is also compared with the logged-in uid to
     * decide whether long-press acts.
     */
    private int userId;
    /**
     * Sent verbatim as the types query parameter of both the page-1 and the load-more request; it
     * is an empty string when there are no arguments.
     */
    private String types;
    /**
     * Created lazily on the first like without a nickname and reused afterwards; postDetail
     * dismisses it once the nickname is saved.
     */
    private NickSettingDialog nickDialog;
    private MyReceive myReceive;
    /*标记当前页数*/
    private int mCurrentNum;
    /**
     * Copied from each list response; load-more only sends a request while it equals 1, so 0 (also
     * the default before any load) stops paging.
     */
    private int hasNextPage = 0;
    /**
     * Filled by bindEvent so that onDestroy can unsubscribe each RxBus registration.
     */
    private List<Subscription> subsEvent = new ArrayList<>();

    /**
     * Stores both values in the arguments Bundle so they survive recreation of the fragment;
     * onCreate reads them back.
     */
    static NeibMsgListFragmentNew newInstance(int userId, String types) {
        NeibMsgListFragmentNew fragment1 = new NeibMsgListFragmentNew();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putString("types", types);
        fragment1.setArguments(bundle);
        return fragment1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userId falls back to 0 and types to an empty string.
        userId = getArguments() != null ? getArguments().getInt("userId") : 0;
        types = getArguments() != null ? getArguments().getString("types") : "";
        // The profile request starts here, before any view exists; its callback writes only to the
        // host activity, not to this fragment's views.
        loadUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_neib_things_layout, container, false);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every later request, dialog and intent uses cxt, so it has to be assigned before
        // initListView and bindEvent run.
        cxt = getActivity();
        mListView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(cxt);
        mListView.setLayoutManager(layoutManager);
        mRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        li_empty = (LinearLayout) view.findViewById(R.id.li_empty);
        tv_empty_title = (TextView) view.findViewById(R.id.tv_empty_title);

        // Only wires listeners; the first data arrives from initData in onResume, because auto
        // refresh is switched off in initListView.
        initListView();
        bindEvent();
    }

    private void bindEvent() {
        // Registers under the "NeibMsg" key; any type received reloads page 1. onDestroy
        // unregisters it with the same context.
        myReceive = new MyReceive(cxt, "NeibMsg", new ReceiveInterface() {
            @Override
            public void onReceive(int type) {
                initData();
            }
        });
        // 设置刷新可用
        Action1<Object> lis = new Action1<Object>() {

            @Override
            public void call(Object obj) {
                Log.d("xuanfu", "RX_BUS_SET_REFRESH_ENABLE_OPEN");
                // Passing false lets XRefreshView intercept touches again, so pull gestures reach
                // it.
                mRefreshView.disallowInterceptTouchEvent(false);
            }
        };
        subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_selfpage_set_resresh_enable_open").observeOn(AndroidSchedulers.mainThread()).subscribe(lis));

        // 列表未滑到底部时不让刷新控件拦截触摸
        Action1<Object> lis1 = new Action1<Object>() {

            @Override
            public void call(Object obj) {
                Log.d("xuanfu", "RX_BUS_SET_REFRESH_ENABLE_CLOSE");
                // Same rule as onScrolled: only when the list is scrolled to the bottom may the
                // refresh view intercept (for load-more); otherwise interception is blocked so the
                // list keeps the gesture.
                if (isSlideToBottom(mListView)) {
                    mRefreshView.disallowInterceptTouchEvent(false);
                } else {
                    mRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        };
        subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_selfpage_set_resresh_enable_close").observeOn(AndroidSchedulers.mainThread()).subscribe(lis1));

        // 设置刷新不可用
        Action1<Object> lis2 = new Action1<Object>() {

            @Override
            public void call(Object obj) {
                Log.d("xuanfu", "RX_BUS_SET_REFRESH_DISABLE");
                if (mRefreshView != null) {
                    mRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        };
        subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_selfpage_set_resresh_disable").observeOn(AndroidSchedulers.mainThread()).subscribe(lis2));

        // 刷新数据
        Action1<Object> lis3 = new Action1<Object>() {

            @Override
            public void call(Object obj) {
                // Reloads page 1, which drops any pages appended by load-more.
                initData();

            }
        };
        subsEvent.add(RxBus.getDefault().registOnUiThread("rx_bus_refresh_post_list").observeOn(AndroidSchedulers.mainThread()).subscribe(lis3));
    }

    private void loadUserInfo() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Response data carries a user object, a houseInfo object and three counts, all
            // forwarded to the host activity.
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/household.do?householdId=" + userId), "userInfo", new VolleyInterface(this.cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jb = new JSONObject(result);
                        // Without an OK code the response is ignored, since there is no else
                        // branch here.
                        if (StringUtils.isResponseOK(jb.optString("code"))) {
                            JSONObject jo = jb.optJSONObject("data");
                            JSONObject user = jo.optJSONObject("user");
                            String avatar = user.optString("avatar");
                            String nick = user.optString("nick");
                            JSONObject house_info = jo.optJSONObject("houseInfo");
                            HouseInfoVo houseInfoVo = new HouseInfoVo(house_info);
                            String address = houseInfoVo.getAddress();
                            // The raw address from HouseInfoVo is reformatted by
                            // ITianLuoUtil.getAddress before it reaches the header.
                            String name_addr = ITianLuoUtil.getAddress(address);
                            ((NeibMsgActivity) NeibMsgListFragmentNew.this.cxt).setMsg(avatar, nick, name_addr);
                            // optInt yields 0 for a missing count, so the header shows 0 instead
                            // of failing.
                            int feed_count = jo.optInt("feedCount");
                            int commented_feed_count = jo.optInt("commentedFeedCount");
                            int activity_count = jo.optInt("activityCount");
                            ((NeibMsgActivity) NeibMsgListFragmentNew.this.cxt).setNum(feed_count, commented_feed_count, activity_count);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            cxt.runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Always asks for pageNum=1 with pageSize 20; the pageNum and hasNextPage returned
            // then seed load-more.
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/my.do?pageNum=1&pageSize=20&ownerId=" + userId + "&types=" + types), "neib_circle_list", new VolleyInterface(this.cxt) {

                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jb = new JSONObject(result);
                        if (StringUtils.isResponseOK(jb.optString("code"))) {
                            JSONObject jo = jb.optJSONObject("data");
                            JSONArray ja = jo.optJSONArray("data");
                            // Gson builds a new list that replaces mdata, and a new adapter is
                            // created below, so earlier pages and the old adapter are dropped.
                            mdata = new Gson().fromJson(ja.toString(), new TypeToken<List<NeibListEntity>>() {
                            }.getType());
                            hasNextPage = jo.optInt("hasNextPage");
                            mCurrentNum = jo.optInt("pageNum");
                            // An empty page hides the refresh view and shows the empty panel;
                            // returning early skips building an adapter.
                            if (mdata != null && mdata.size() <= 0) {
                                li_empty.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                                tv_empty_title.setText("暂无数据");
                                return;
                            }
                            // Restores normal visibility in case an earlier load had shown the
                            // empty panel.
                            li_empty.setVisibility(View.GONE);
                            mRefreshView.setVisibility(View.VISIBLE);
                            if (mdata != null && mdata.size() > 0) {
                                // A fresh adapter per load; its listener is attached before
                                // setData fills it.
                                mAdapter = new NeibMsgAdapter(NeibMsgListFragmentNew.this.cxt);
                                mListView.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new NeibMsgAdapter.OnNeibListItemClickListener() {
                                    @Override
                                    public void onClickItem(View v, int position) {
                                        // Positions map one-to-one onto mdata, which is why the
                                        // adapter receives mdata itself.
                                        NeibListEntity neibListEntity = mdata.get(position);
                                        Intent intent = new Intent(cxt, NeibDetailActivityNew.class);
                                        intent.putExtra("feedId", neibListEntity.feedId);
                                        Utils.gotoActWithAni(cxt, intent);
                                    }

                                    @Override
                                    public void onItemLongClickListener(View v, int position) {
                                        // Long-press only acts when the viewed owner is the
                                        // logged-in user; DialogCircle gets the feed id and the
                                        // row position.
                                        if (userId == AppConfig.getInstance().getUid()) {
                                            NeibListEntity neibListEntity = mdata.get(position);
                                            new DialogCircle(cxt, neibListEntity.feedId, position).show();
                                        }
                                    }

                                    @Override
                                    public void onClickZan(View v, final int position) {
                                        final NeibListEntity entity = mdata.get(position);
                                        dealWithZan(v, entity);
                                    }

                                    @Override
                                    public void onClickGonggao(View v, int position) {
                                        NeibListEntity neibListEntity = mdata.get(position);
                                        // An announcement without a url opens NoteDetailActivity
                                        // by id; one with a url opens MainWebViewActivity.
                                        String url = neibListEntity.announcement.url;
                                        int id = neibListEntity.announcement.id;
                                        Intent intent;
                                        if (StringUtils.isEmpty(url)) {
                                            intent = new Intent(cxt, NoteDetailActivity.class);
                                            intent.putExtra("id", id);
                                        } else {
                                            intent = new Intent(cxt, MainWebViewActivity.class);
                                            String param;
                                            // Only when needAddParam accepts the url are zone,
                                            // user, house and token values appended; the first one
                                            // starts with & so they extend a query string the url
                                            // already holds.
                                            if (StringUtils.needAddParam(url)) {
                                                param = "&zoneId="+ AppConfig.getInstance().getKeyInt("zone_id")+"&zoneName="+AppConfig.getInstance().getZoneName()+"&userId=" + AppConfig.getInstance().getUid() + "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id") + "&token=" + AppConfig.getInstance().getToken();
                                                url += param;
                                            }
                                            intent.putExtra("url", url);
                                            intent.putExtra("title", "公告详情");
                                            intent.putExtra("canShare", true);
                                            intent.putExtra("canComment", true);
                                            intent.putExtra("bizId", id);
                                            intent.putExtra("bizType", "NOTIFICATION");
                                            // Only the web path marks the announcement as read
                                            // here.
                                            NoteUtil.setNoteReaded(cxt, id, userId);
                                        }
                                        startActivity(intent);
                                        // The slide-in animation is applied after startActivity so
                                        // it covers this transition.
                                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    }

                                    @Override
                                    public void onClickRefer(View v, int position) {
                                        NeibListEntity thing = mdata.get(position);
                                        String type = thing.referDTO.detailType;
                                        int id = thing.referDTO.bizId;
                                        Intent intent;
                                        // ORDINARY and JOIN_GROUP open ActiviDetailActivity via
                                        // gotoActWithAni; REPAIR, POST_THING, COMPLAIN and PRAISE
                                        // open UnifiedDetailActivity with type, id and a title;
                                        // any other detailType does nothing.
                                        switch (type) {
                                            case "ORDINARY":
                                                intent = new Intent(cxt, ActiviDetailActivity.class);
                                                intent.putExtra("act_detail_id", id);
                                                Utils.gotoActWithAni(NeibMsgListFragmentNew.this.cxt, intent);
                                                break;
                                            case "REPAIR":
                                                intent = new Intent(cxt, UnifiedDetailActivity.class);
                                                intent.putExtra("type", "REPAIR");
                                                intent.putExtra("id", id);
                                                intent.putExtra("title", "报修详情");
                                                cxt.startActivity(intent);
                                                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case "POST_THING":
                                                intent = new Intent(cxt, UnifiedDetailActivity.class);
                                                intent.putExtra("type", "POST_THING");
                                                intent.putExtra("id", id);
                                                intent.putExtra("title", "报事详情");
                                                cxt.startActivity(intent);
                                                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case "COMPLAIN":
                                                intent = new Intent(cxt, UnifiedDetailActivity.class);
                                                intent.putExtra("type", "COMPLAIN");
                                                intent.putExtra("id", id);
                                                intent.putExtra("title", "投诉详情");
                                                cxt.startActivity(intent);
                                                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case "PRAISE":
                                                intent = new Intent(cxt, UnifiedDetailActivity.class);
                                                intent.putExtra("type", "PRAISE");
                                                intent.putExtra("id", id);
                                                intent.putExtra("title", "表扬详情");
                                                cxt.startActivity(intent);
                                                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case "JOIN_GROUP":
                                                intent = new Intent(cxt, ActiviDetailActivity.class);
                                                intent.putExtra("act_detail_id", id);
                                                Utils.gotoActWithAni(NeibMsgListFragmentNew.this.cxt, intent);
                                                break;
                                        }
                                    }
                                });
                                // Data is handed over after the listener is set; scrollToPosition
                                // then returns the list to the last position recorded by the
                                // scroll listener.
                                mAdapter.setData(mdata);
                                /**list 滚到上次记录的位置*/
                                scrollToPosition();
                            }
                        } else {
                            T.showShort(jb.optString("msg"));
                        }
                    } catch (Exception e) {
                        // The broad catch also absorbs a missing data object or array, leaving the
                        // list as it was.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            cxt.runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }

    }

    private void initListView() {
        // GetData receives this interface and calls refresh or loadmore according to the boolean
        // it was built with.
        GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    if (hasNextPage == 1) {//hasNextPage=1 说明有下一页
                        // Increments before the request so the url names the next page; failure
                        // paths decrement it again so a retry asks for the same page. Example:
                        // after page 1 the request asks for 2, and an error puts it back to 1.
                        mCurrentNum++;
                        // Uses its own request tag, separate from initData's "neib_circle_list".
                        VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/my.do?pageNum=" + mCurrentNum + "&pageSize=20&ownerId=" + userId + "&types=" + types), "zone_announcement", new VolleyInterface(NeibMsgListFragmentNew.this.cxt) {

                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jb = new JSONObject(result);
                                    if (StringUtils.isResponseOK(jb.optString("code"))) {
                                        JSONObject jo = jb.optJSONObject("data");
                                        JSONArray ja = jo.optJSONArray("data");
                                        ArrayList<NeibListEntity> list = new Gson().fromJson(ja.toString(), new TypeToken<List<NeibListEntity>>() {
                                        }.getType());
                                        hasNextPage = jo.optInt("hasNextPage");
                                        // On success the server's pageNum overwrites the local
                                        // counter.
                                        mCurrentNum = jo.optInt("pageNum");
                                        // Rows are appended to mdata and the same list is handed
                                        // to the adapter again; an empty page leaves the list
                                        // unchanged.
                                        if (list != null && list.size() > 0) {
                                            mdata.addAll(list);
                                            mAdapter.setData(mdata);
                                        }
                                    } else {
                                        mCurrentNum--;
                                        T.showShort(jb.optString("msg"));
                                    }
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
                    cxt.runOnUiThread(new Runnable() {
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        };

        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        // Takes the value from the static field so the header shows the time of the previous
        // refresh.
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // With auto refresh off, onResume is what triggers the first load.
        mRefreshView.setAutoRefresh(false);

        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                // The true flag makes GetData run refresh, and the refresh view's last-refresh
                // time is saved into the static field for later instances.
                new GetData(mRefreshView, true, getdata).execute();
                lastRefreshTime = mRefreshView.getLastRefreshTime();

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // False makes GetData run loadmore.
                new GetData(mRefreshView, false, getdata).execute();
            }
        });

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (recyclerView.getLayoutManager() != null) {
                    // Records the first visible row and its offset on every scroll-state change;
                    // scrollToPosition uses them after a reload.
                    getPositionAndOffset();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checked on every scroll event, so interception follows the list position
                // continuously.
                if (isSlideToBottom(recyclerView)) {
                    mRefreshView.disallowInterceptTouchEvent(false);
                } else {
                    mRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        });

    }

    private void dealWithZan(final View view, final NeibListEntity entity) {
        // A stored nick equal to an empty string counts as having no nickname; the dialog then
        // collects one and postDetail performs the like after saving it.
        if ("".equals(AppConfig.getInstance().getKeyValue("nick"))) {
            if (nickDialog == null)
                nickDialog = new NickSettingDialog(cxt);
            // The listener is set again on each call so its closure refers to the current entity
            // and view, even though the dialog is reused.
            nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {

                @Override
                public void onYesClick(String edit_str) {
                    postDetail(edit_str, entity, view);
                }
            });
            nickDialog.show();
        } else {
            release2(entity, view);
        }
    }

    private void postDetail(final String edit_str, final NeibListEntity entity, final View view) {
        if (AppController.getInstance().isNetworkConnected()) {
            // Empty input returns before any request, leaving the dialog open for another try.
            if (edit_str.equals("")) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> map = new ArrayMap<String, String>();
            map.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
            map.put("nick", edit_str);
            // Posts the uid and the new nick as form fields.
            VolleyManager.RequestPost(StringUtils.url("feed_my_brief"), "modfiy", map, new VolleyInterface(cxt, true) {

                @Override
                public void onMySuccess(String result) {
                    // Only this exact body counts as failure; any other body, including one with
                    // different spacing, is handled as success.
                    if (result.equals("{\"status\":0}")) {
                        T.showShort(getString(R.string.txt_nick_tip));
                    } else {
                        T.showShort("昵称设置成功");
                        if (nickDialog != null)
                            nickDialog.dismiss();
                        // Saving the nick locally makes the next like skip the dialog; the
                        // activity header is updated when NeibMsgActivity.instance exists, then
                        // the pending like is sent.
                        AppConfig.getInstance().setNick(edit_str);
                        if (NeibMsgActivity.instance != null)
                            NeibMsgActivity.instance.setName(edit_str);
                        release2(entity, view);
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                    L.d("err=" + error.getMessage());
                }
            });
        } else {
            cxt.runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void release2(final NeibListEntity entity, final View view) {
        if (AppController.getInstance().isNetworkConnected()) {
            // The like view stays unclickable until either callback runs, so a second tap cannot
            // send a duplicate request.
            view.setClickable(false);
            Map<String, String> map = new HashMap<String, String>();

            map.put("bizType", "FEED");
            // The feed id is concatenated with an empty string to make the form value.
            map.put("bizId", entity.feedId + "");
            VolleyManager.RequestPost(StringUtils.urlMigrate("biz/like.do"), "like", map, new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(String result) {
                    view.setClickable(true);
                    try {
                        JSONObject json = new JSONObject(result);
                        if (StringUtils.isResponseOK(json.optString("code"))) {
                            // Only data equal to 1 flips the local state and adjusts the count.
                            // Example: hasLike false with likeCount 3 becomes true with 4; any
                            // other value leaves the entity unchanged.
                            int status = json.optInt("data");
                            if (status == 1) {
                                entity.hasLike = !entity.hasLike;
                                if (entity.hasLike) {
                                    entity.likeCount++;
                                } else {
                                    entity.likeCount--;
                                }
                                // Redraws every row, since the changed row's position is not
                                // passed in.
                                if (mAdapter != null)
                                    mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    view.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // Unlike the other offline branches, this one runs directly without runOnUiThread.
            T.showShort("网络不给力");
        }
    }

    /**
     * Bottom is reached when visible extent plus scroll offset reaches the total range. Example:
     * extent 1000 and offset 500 against range 1500 gives true; a null list gives false.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * Both start at 0, so a reload before any scroll restores the top of the list.
     */
    private int lastPosition, lastOffset;

    private void getPositionAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mListView.getLayoutManager();
        // 获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        // Null when the list has no children, in which case the previous values are kept.
        if (topView != null) {
            // 获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            // 得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }
    }

    // 让列表滑动到指定位置
    private void scrollToPosition() {
        // Restores the recorded row with its pixel offset, so the reload lands where the user was
        // rather than at the top.
        if (mListView.getLayoutManager() != null && lastPosition >= 0) {
            ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, including the first display, since auto refresh is off.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receiver and each RxBus subscription are released before super.onDestroy, so no
        // reload fires into a destroyed fragment.
        myReceive.unregisterReceiver(cxt);
        for (Subscription sub : subsEvent) {
            sub.unsubscribe();
        }
        super.onDestroy();
    }
}
