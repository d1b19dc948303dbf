/*
 * Shows one tab of a paged feed list, filtered by the tag passed in the arguments, in a
 * RecyclerView wrapped in an XRefreshView. onCreate reads the arguments. onActivityCreated finds
 * the views, wires the refresh and scroll listeners and subscribes to RxBus events. onResume loads
 * page one each time the fragment resumes. Pull-down refresh reloads page one and the tab list;
 * pull-up appends the next page while the server reports more. Item taps open detail screens, and
 * the like button toggles a like through the server after making sure a nickname exists.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.content.Intent;
import android.os.Bundle;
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
import com.quadevio.aijiaxiaomei.data.entitys.neibcircle.NeibListEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviDetailActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.ui.neib.adapter.NeibListThingsAdapter;
import com.quadevio.aijiaxiaomei.ui.other.NoteDetailActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.NoteUtil;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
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
 * Relies on the inherited cxt field, assigned in onActivityCreated, as the context for views,
 * requests, dialogs and activity starts.
 */
public class NeibListFragmentNew extends BaseListFragment {

    /**
     * Index into NeibCircleActivity.instance.TITLES, used as the cache key for the raw first-page
     * response.
     */
    private int which;
    /**
     * Sent as the types query parameter of every list request.
     */
    private String tag;
    private String title;
    private View view;
    private RecyclerView mListView;
    private XRefreshView mRefreshView;
    /**
     * The list shown by the adapter: a first-page load replaces it, and load-more appends to it.
     * Click handlers index it by adapter position, so it must stay the list last passed to
     * setData.
     */
    private ArrayList<NeibListEntity> mdata;
    private NeibListThingsAdapter mAdapter;
    /**
     * Server flag; load-more sends a request only when it is 1. It starts at 0, so load-more does
     * nothing before a first page arrives.
     */
    private int hasNextPage = 0;
    /**
     * Page number last loaded. Load-more raises it before the request and lowers it again on any
     * failure, for example 2 to 3, then back to 2 on error.
     */
    private int mCurrentNum;
    private LinearLayout li_empty;
    private TextView tv_empty_title;

    /**
     * Created lazily on the first like without a nickname, then reused.
     */
    private NickSettingDialog nickDialog;
    /**
     * Static, so every instance of this fragment restores and updates the same last-refresh time
     * on its header.
     */
    public static long lastRefreshTime;

    /**
     * Snapshot of the first visible item's position and top offset, taken on scroll state changes
     * and restored after each first-page load. Position 0 at start makes the first restore go to
     * the top.
     */
    private int lastOffset;
    private int lastPosition;

    /**
     * Holds the three RxBus subscriptions made in bindEvent until onDestroy cancels them.
     */
    private List<Subscription> subsEvent = new ArrayList<>();
    /**
     * Only incremented inside a log message on each initData call.
     */
    int count = 0;
    int loadMoreCount = 0;

    /**
     * The argument keys written here must match the ones onCreate reads back.
     */
    public static NeibListFragmentNew newInstance(int which, String tag, String title) {
        NeibListFragmentNew fragment = new NeibListFragmentNew();
        Bundle args = new Bundle();
        args.putInt("which", which);
        args.putString("tag", tag);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, which defaults to 0 and tag to an empty string, so the request then
        // sends an empty types value.
        which = getArguments() != null ? getArguments().getInt("which") : 0;
        tag = getArguments() != null ? getArguments().getString("tag") : "";
        title = getArguments() != null ? getArguments().getString("title") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated looks up the child views from it.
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
        // Must be set before initListView and bindEvent, whose listeners and requests use cxt.
        cxt = this.getActivity();

        mListView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(cxt);
        mListView.setLayoutManager(linearLayoutManager);
        mRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        li_empty = (LinearLayout) view.findViewById(R.id.li_empty);
        tv_empty_title = (TextView) view.findViewById(R.id.tv_empty_title);
        // Runs after the view lookups because it configures mRefreshView and mListView directly.
        initListView();
        bindEvent();
    }

    private void bindEvent() {
        // The open event lets the refresh view intercept touches again, so its pull gestures work.
        Subscription subsEventShow = RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_open")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //允许滚动
                        mRefreshView.disallowInterceptTouchEvent(false);
                    }
                });

        // The close event blocks interception unless the list is scrolled to the bottom. At the
        // bottom the refresh view keeps its touches, so pull-up loading still works.
        Subscription subsEventClose = RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_close")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //不允许滚动
                        if (isSlideToBottom(mListView)){
                            mRefreshView.disallowInterceptTouchEvent(false);
                        } else {
                            mRefreshView.disallowInterceptTouchEvent(true);
                        }
                    }
                });

        // The disable event blocks interception unconditionally, without the bottom check.
        Subscription subsEventForbid = RxBus.getDefault().registOnUiThread("rx_bus_neib_set_resresh_disable")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //不允许滚动
                        if (mRefreshView != null) {
                            mRefreshView.disallowInterceptTouchEvent(true);
                        }
                    }
                });

        // Stored so onDestroy can unsubscribe them.
        subsEvent.add(subsEventShow);
        subsEvent.add(subsEventClose);
        subsEvent.add(subsEventForbid);
    }

    /**
     * Requests page one, 20 items, for this tab. On an OK code it caches the raw response,
     * replaces mdata and the adapter, then restores the saved scroll position. It is called from
     * onResume and from pull-down refresh.
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = "v2/feeds/list.do?pageNum=1&pageSize=20&types=" + tag;
            L.e("request_count_tab", " NeibListFragment(邻里圈列表) ,list initData()初始化接接口请求次数:   " + count++);
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "neib_circle_list", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (StringUtils.isResponseOK(obj.optString("code"))) {
                            // Depends on NeibCircleActivity.instance being set and on which being
                            // a valid index; any exception here lands in the catch below and
                            // leaves the list unchanged.
                            String key = NeibCircleActivity.instance.TITLES[which];
                            AppConfig.getInstance().setKeyValue(key, result);
                            JSONObject objData = obj.optJSONObject("data");
                            JSONArray array = objData.optJSONArray("data");
                            Gson gson = new Gson();
                            // Parses the array nested at data.data into entities.
                            mdata = gson.fromJson(array.toString(), new TypeToken<List<NeibListEntity>>() {
                            }.getType());
                            // The server's page number becomes the base that load-more increments
                            // from.
                            hasNextPage = objData.optInt("hasNextPage");
                            mCurrentNum = objData.optInt("pageNum");
                            // An empty page shows the empty panel and hides the refresh view, then
                            // returns before the adapter is replaced.
                            if (mdata != null && mdata.size() <= 0) {
                                li_empty.setVisibility(View.VISIBLE);
                                mRefreshView.setVisibility(View.GONE);
                                tv_empty_title.setText("暂无数据");
                                return;
                            } else {
                                li_empty.setVisibility(View.GONE);
                                mRefreshView.setVisibility(View.VISIBLE);
                            }
                            if (mdata != null && mdata.size() > 0) {
                                // A fresh adapter is built and attached on every successful
                                // non-empty load, then given its listener and data.
                                mAdapter = new NeibListThingsAdapter(cxt);
                                mListView.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new NeibListThingsAdapter.OnNeibListItemClickListener() {
                                    @Override
                                    public void onClickItem(View v, int position) {
                                        // Adapter positions match mdata because the same list is
                                        // handed to setData.
                                        NeibListEntity item = mdata.get(position);
                                        Intent intent = new Intent(cxt, NeibDetailActivityNew.class);
                                        intent.putExtra("feedId", item.feedId);
                                        Utils.gotoActWithAni(cxt, intent);
                                    }

                                    @Override
                                    public void onClickZan(View v, int position) {
                                        NeibListEntity item = mdata.get(position);
                                        dealWithZan(v, item);
                                    }

                                    @Override
                                    public void onClickGonggao(View v, int position) {
                                        NeibListEntity item = mdata.get(position);
                                        // An announcement with an empty url opens the native
                                        // detail by id. Otherwise it opens in the web view and is
                                        // marked read locally.
                                        String url = item.announcement.url;
                                        int id = item.announcement.id;
                                        Intent intent;
                                        if (StringUtils.isEmpty(url)) {
                                            intent = new Intent(cxt, NoteDetailActivity.class);
                                            intent.putExtra("id", id);
                                            //原生公告
                                        } else {
                                            intent = new Intent(cxt, MainWebViewActivity.class);
                                            // When needAddParam approves, zone, user, house and
                                            // token values from AppConfig are appended as
                                            // "&"-joined query parameters; otherwise the url is
                                            // passed unchanged.
                                            intent.putExtra("url", StringUtils.needAddParam(url) ? url + "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") + "&zoneName=" + AppConfig.getInstance().getZoneName() + "&userId=" + AppConfig.getInstance().getUid() + "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id") + "&token=" + AppConfig.getInstance().getToken()
                                                    : url);
                                            intent.putExtra("title", "公告详情");
                                            intent.putExtra("canShare", true);
                                            intent.putExtra("canComment", true);
                                            intent.putExtra("bizId", id);
                                            intent.putExtra("bizType", "NOTIFICATION");
                                            NoteUtil.setNoteReaded(cxt, id, AppConfig.getInstance().getUid());
                                        }
                                        startActivity(intent);
                                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    }

                                    @Override
                                    public void onClickRefer(View v, int position) {
                                        NeibListEntity item = mdata.get(position);
                                        String detailType = item.referDTO.detailType;
                                        int bizId = item.referDTO.bizId;
                                        // Four detail types open UnifiedDetailActivity with a
                                        // matching type and title; ORDINARY and JOIN_GROUP both
                                        // open ActiviDetailActivity; any other type does nothing.
                                        switch (detailType) {
                                            case "COMPLAIN":
                                                //跳转到投诉详情(统一详情)
                                                Intent intent = new Intent(cxt, UnifiedDetailActivity.class);
                                                intent.putExtra("type", "COMPLAIN");
                                                intent.putExtra("id", bizId);
                                                intent.putExtra("title", "投诉详情");
                                                cxt.startActivity(intent);
                                                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case "PRAISE":
                                                //跳转到表扬详情
                                                Intent intent2 = new Intent(cxt, UnifiedDetailActivity.class);
                                                intent2.putExtra("type", "PRAISE");
                                                intent2.putExtra("id", bizId);
                                                intent2.putExtra("title", "表扬详情");
                                                cxt.startActivity(intent2);
                                                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case "REPAIR":
                                                //跳转到报修详情
                                                Intent intent3 = new Intent(cxt, UnifiedDetailActivity.class);
                                                intent3.putExtra("type", "REPAIR");
                                                intent3.putExtra("id", bizId);
                                                intent3.putExtra("title", "报修详情");
                                                cxt.startActivity(intent3);
                                                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case "POST_THING":
                                                //跳转到报事详情
                                                Intent intent4 = new Intent(cxt, UnifiedDetailActivity.class);
                                                intent4.putExtra("type", "POST_THING");
                                                intent4.putExtra("id", bizId);
                                                intent4.putExtra("title", "报事详情");
                                                cxt.startActivity(intent4);
                                                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                                break;
                                            case "ORDINARY":
                                                //跳转到活动(圈子)详情
                                                Intent intent5 = new Intent(cxt, ActiviDetailActivity.class);
                                                intent5.putExtra("act_detail_id", bizId);
                                                Utils.gotoActWithAni(cxt, intent5);
                                                break;
                                            case "JOIN_GROUP":
                                                //跳转到活动(圈子)详情
                                                Intent intent6 = new Intent(cxt, ActiviDetailActivity.class);
                                                intent6.putExtra("act_detail_id", bizId);
                                                Utils.gotoActWithAni(cxt, intent6);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                mAdapter.setData(mdata);
                                // Runs after setData so the restored position exists in the new
                                // list.
                                scrollToPosition();
                            }
                        } else {
                            // A non-OK code only shows the server message; the current list stays.
                            T.showShort(obj.optString("msg"));
                        }
                    } catch (Exception e) {
                        // Parse failures are swallowed, and the visible list is left as it was.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // When offline, the toast is posted to the UI thread.
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Builds the refresh and load-more callbacks and hands them to GetData from the XRefreshView
     * listener. It also installs the scroll listener that saves the position and decides touch
     * interception.
     */
    private void initListView() {

        GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                // A refresh reloads page one and the tab list, and asks the banner to reload
                // through RxBus.
                initData();
                initTagAndTab();
                //重新下拉刷新banner信息
                RxBus.getDefault().postEvent("rx_bus_refresh_circle_banner");
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // With no next page, load-more sends no request.
                    if (hasNextPage == 1) {
                        // Raised before the request so the URL asks for the next page; on success
                        // the server's pageNum overwrites it.
                        mCurrentNum += 1;
                        String url = "v2/feeds/list.do?pageNum=" + mCurrentNum + "&pageSize=20&types=" + tag;
                        VolleyManager.RequestGet(StringUtils.urlMigrate(url), "zone_announcement", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    if (StringUtils.isResponseOK(obj.optString("code"))) {
                                        JSONObject objData = obj.optJSONObject("data");
                                        JSONArray array = objData.optJSONArray("data");
                                        Gson gson = new Gson();
                                        ArrayList<NeibListEntity> moredata = gson.fromJson(array.toString(), new TypeToken<List<NeibListEntity>>() {
                                        }.getType());
                                        hasNextPage = objData.optInt("hasNextPage");
                                        mCurrentNum = objData.optInt("pageNum");
                                        if (moredata != null && moredata.size() > 0) {
                                            // Appends to the same list the adapter and click
                                            // handlers use, then resets the adapter data.
                                            mdata.addAll(moredata);
                                            mAdapter.setData(mdata);
                                        }
                                    } else {
                                        mCurrentNum -= 1;
                                        T.showShort(obj.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mCurrentNum -= 1;
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                mCurrentNum -= 1;
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                } else {
                    cxt.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        };

        // Both pull directions are enabled without auto refresh; the first load comes from
        // onResume instead.
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // GetData gets the refresh view, true for a refresh (false for load-more below)
                // and the shared callbacks.
                GetData gd = new GetData(mRefreshView, true, getdata);
                gd.execute();
                // Saved in the static field so later instances restore this time.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                GetData gd2 = new GetData(mRefreshView, false, getdata);
                gd2.execute();
            }
        });

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A snapshot is taken on each scroll state change, so the saved position follows
                // the user's last scroll.
                if (recyclerView.getLayoutManager() != null) {
                    getPositionAndOffset();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Lets the refresh view intercept touches only at the bottom, so pull-up loading
                // can start there while the list keeps scrolling elsewhere.
                if (isSlideToBottom(recyclerView)){
                    mRefreshView.disallowInterceptTouchEvent(false);
                }else{
                    mRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        });
    }

    // 点赞
    private void dealWithZan(View v, NeibListEntity item) {
        // An empty stored nickname means none is set. The dialog must save one before the like is
        // sent.
        String nick = AppConfig.getInstance().getKeyValue("nick");
        if ("".equals(nick)) {
            if (nickDialog == null) {
                nickDialog = new NickSettingDialog(cxt);
            }
            // The listener is set again on each tap, so saving always likes the most recently
            // tapped item and view.
            nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                @Override
                public void onYesClick(String edit_str) {
                    postDetail(edit_str, item, v);
                }
            });
            nickDialog.show();
        } else {
            release2(item, v);
        }
    }

    /**
     * Rejects empty input, then posts the uid and nickname. A raw body of exactly {"status":0}
     * shows the tip string; any other body is taken as success. Success dismisses the dialog,
     * stores the nickname, updates NeibMsgActivity if it exists and then sends the like.
     */
    private void postDetail(final String edit_str, final NeibListEntity item, final View v) {
        if (AppController.getInstance().isNetworkConnected()) {
            // Checked after the network test, so when offline only the network toast appears.
            if (edit_str.equals("")) {
                T.showShort("内容不能为空");
                return;
            }
            Map<String, String> params = new ArrayMap<>();
            params.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
            params.put("nick", edit_str);
            VolleyManager.RequestPost(StringUtils.url("feed_my_brief"), "modfiy", params, new VolleyInterface(cxt, true) {
                @Override
                public void onMySuccess(String result) {
                    if (result.equals("{\"status\":0}")) {
                        T.showShort(getString(R.string.txt_nick_tip));
                    } else {
                        T.showShort("昵称设置成功");
                        if (nickDialog != null) {
                            nickDialog.dismiss();
                        }
                        AppConfig.getInstance().setNick(edit_str);
                        if (NeibMsgActivity.instance != null) {
                            NeibMsgActivity.instance.setName(edit_str);
                        }
                        // The like is sent only once the nickname has been saved.
                        release2(item, v);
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
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Toggles the like on the feed item. The tapped view is made unclickable until a response or
     * error arrives, which blocks repeat requests. Only data equal to 1 flips the local state.
     */
    private void release2(NeibListEntity item, View v) {
        if (AppController.getInstance().isNetworkConnected()) {
            v.setClickable(false);
            Map<String, String> params = new HashMap<>();
            params.put("bizType", "FEED");
            params.put("bizId", item.feedId + "");
            VolleyManager.RequestPost(StringUtils.urlMigrate("biz/like.do"), "like", params, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    v.setClickable(true);
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (StringUtils.isResponseOK(obj.optString("code"))) {
                            if (obj.optInt("data") == 1) {
                                // The local item is changed directly. For example, hasLike false
                                // with likeCount 4 becomes true with 5; a second toggle returns to
                                // false with 4.
                                item.hasLike = !item.hasLike;
                                if (item.hasLike) {
                                    item.likeCount++;
                                } else {
                                    item.likeCount--;
                                }
                                if (mAdapter != null) {
                                    // The whole list is redrawn so the changed item shows its new
                                    // state.
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    v.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * 初始化tag标签和tab子页面
     */
    private void initTagAndTab() {
        // Fetches the tab list and builds a names string joined by commas and a types string
        // joined by slashes. For example, names A and B with types x and y give "A,B," and "x/y/".
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("v2/feeds/tabs.do?");
            VolleyManager.RequestGet(url, "tab_tag", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    if (StringUtils.isEmpty(result))
                        return;
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (StringUtils.isResponseOK(obj.optString("code"))) {
                            JSONArray data = obj.optJSONArray("data");
                            String tab = "";
                            // This local tag hides the field, which stays unchanged.
                            String tag = "";
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject date2 = (JSONObject) data.opt(i);
                                tab += date2.optString("name") + ",";
                                tag += date2.optString("types") + "/";
                            }
                            // Only a changed names string stores both values and posts the tab
                            // refresh event; a change in types alone is not detected.
                            if (!AppConfig.getInstance().getTab().equals(tab)) {
                                AppConfig.getInstance().setTab(tab);
                                AppConfig.getInstance().setTag(tag);
                                RxBus.getDefault().postEvent("rx_bus_refresh_tab");
                            }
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
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    /**
     * True when the visible extent plus the scroll offset reaches the full range. For example,
     * range 2000, extent 800 and offset 1200 give 2000 ≥ 2000. A list shorter than the view has
     * offset 0 and extent equal to range, so it counts as at the bottom; a null view returns
     * false.
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    /**
     * Reads the first attached child's top, which is negative when it is partly scrolled off, and
     * its adapter position. With no children the previous snapshot is kept.
     */
    private void getPositionAndOffset() {
        //获取可视的第一个view
        LinearLayoutManager layoutManager = (LinearLayoutManager) mListView.getLayoutManager();
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }
    }

    //让列表滚动到指定位置
    private void scrollToPosition() {
        // Negative positions are skipped. For example, position 7 with offset -120 puts item 7 120
        // pixels above the list's top edge.
        if (mListView.getLayoutManager() != null && lastPosition >= 0) {
            ((LinearLayoutManager) mListView.getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page one on every resume, such as on return from a detail screen; the saved
        // scroll snapshot keeps the user's place.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancels the RxBus subscriptions so their handlers no longer reach this fragment's views
        // after it is destroyed.
        for (Subscription sub : subsEvent) {
            sub.unsubscribe();
        }
        super.onDestroy();
    }
}
