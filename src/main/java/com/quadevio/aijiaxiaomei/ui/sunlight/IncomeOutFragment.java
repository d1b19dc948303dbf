/*
 * Shows one bizType's paged "sunshine" entries in a pull-to-refresh RecyclerView and lets the user
 * toggle likes. The type argument from newInstance is read in onCreate and goes into every list
 * request. onActivityCreated binds the views and subscribes to three RxBus events that decide
 * whether the XRefreshView may intercept touches. It then loads page 1 and wires refresh and
 * load-more. initData replaces lists and the adapter data with page 1, while loadmore appends the
 * next page to the same lists. Both paths share lists, mCurrentNum and hasNextPage taken from the
 * latest response. A like is posted to biz/like.do, and the entity's like state and count are
 * flipped locally once the server answers 1.
 */
package com.quadevio.aijiaxiaomei.ui.sunlight;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.quadevio.aijiaxiaomei.data.entitys.sunlight.SunLightEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.ui.sunlight.adapter.SunlightAdapterOnly;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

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

public class IncomeOutFragment extends BaseListFragment {
    private String type;
    private View view;
    /**
     * All rows loaded so far: reassigned by each page-1 load and appended to by load-more; like
     * clicks use adapter positions as indexes into this list.
     */
    private ArrayList<SunLightEntity> lists;
    private SunlightAdapterOnly mAdapter;
    private RecyclerView recyclerView;

    /**
     * Page number last reported by the server as pageNum; load-more asks for this plus one.
     */
    private int mCurrentNum;
    /**
     * Server flag for a further page; load-more only sends a request while it equals 1, and it
     * starts at 0, so nothing is requested before page 1 has arrived.
     */
    private int hasNextPage = 0;

    private XRefreshView mXRefreshView;

    private LinearLayout li_empty;
    private TextView tv_empty_title;

    /**
     * Kept so onDestroyView can unsubscribe; otherwise the bus callbacks would keep reaching views
     * of a destroyed view hierarchy.
     */
    private Subscription mOpenSubscription;
    private Subscription mCloseSubscription;
    private Subscription mDisableSubscription;

    /**
     * Static, so it is shared by every instance and outlives a single fragment; it is restored
     * into XRefreshView in initListView and updated after each pull refresh.
     */
    public static long lastRefreshTime;

    /**
     * The type is stored in the arguments Bundle, which Android restores when it recreates the
     * fragment, rather than only in a field.
     */
    public static IncomeOutFragment newInstance(String type) {
        IncomeOutFragment suriceFragment = new IncomeOutFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        suriceFragment.setArguments(bundle);
        return suriceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the type is empty, and requests are then sent with an empty bizType
        // value.
        type = getArguments() != null ? getArguments().getString("type") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept in a field because onActivityCreated looks up its children from
        // it.
        view = inflater.inflate(R.layout.task_listview_sunlight, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cxt must be set before initData runs, because the network check callbacks, the toasts on
        // the UI thread and every VolleyInterface use it.
        cxt = getActivity();

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(cxt);
        recyclerView.setLayoutManager(layoutManager);
        mXRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);

        li_empty = (LinearLayout) view.findViewById(R.id.li_empty);
        tv_empty_title = (TextView) view.findViewById(R.id.tv_empty_title);

        // For users whose tag equals this literal, all list and empty-state views are hidden, but
        // the subscriptions and the page-1 request below still run; equals compares content, so
        // the new String wrapper makes no difference.
        if(AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
            recyclerView.setVisibility(View.GONE);
            mXRefreshView.setVisibility(View.GONE);
            li_empty.setVisibility(View.GONE);
            tv_empty_title.setVisibility(View.GONE);
        }

        // The "open" event always lets XRefreshView intercept touches again.
        mOpenSubscription = RxBus.getDefault().registOnUiThread("rx_bus_set_resresh_enable_open")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call (Object message){
                        Log.d("xuanfu", "RX_BUS_SET_REFRESH_ENABLE_OPEN");
                        mXRefreshView.disallowInterceptTouchEvent(false);
                    }
                });

        // The "close" event still allows interception while the list is scrolled to its bottom, so
        // the pull-up gesture for load-more keeps working; anywhere else it blocks interception.
        mCloseSubscription = RxBus.getDefault().registOnUiThread("rx_bus_set_resresh_enable_close")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call (Object message){
                        Log.d("xuanfu", "RX_BUS_SET_REFRESH_ENABLE_CLOSE");
                        if (isSlideToBottom(recyclerView)) {
                            mXRefreshView.disallowInterceptTouchEvent(false);
                        } else {
                            mXRefreshView.disallowInterceptTouchEvent(true);
                        }
                    }
                });

        // The "disable" event blocks interception unconditionally, and it guards against the
        // refresh view not being bound.
        mDisableSubscription = RxBus.getDefault().registOnUiThread("rx_bus_set_resresh_disable")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call (Object message){
                        Log.d("xuanfu", "RX_BUS_SET_REFRESH_DISABLE");
                        if (mXRefreshView != null) {
                            mXRefreshView.disallowInterceptTouchEvent(true);
                        }
                    }
                });

        // initData only starts an asynchronous request, so initListView has configured the refresh
        // view and scroll listener by the time the first response is handled.
        initData();
        initListView();
    }

    private void initData() {
        // When offline, nothing is changed apart from a toast, so the rows already shown stay in
        // place.
        if (!AppController.getInstance().isNetworkConnected()) {
            cxt.runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        } else {
            // Always page 1 with 20 rows, so a pull refresh replaces every page that load-more
            // appended before.
            String url = "v2/sunshine/sunshineData.do?pageNum=1&pageSize=20" + "&bizType=" + type;
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "sunlight", new VolleyInterface(cxt) {
                public void onMySuccess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        String code = response.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject jsonData = response.optJSONObject("data");
                            // If the response has no data object, jsonData is null and the next
                            // access throws; the catch below only prints the stack trace and the
                            // screen keeps its old state.
                            JSONArray array = jsonData.optJSONArray("data");
                            Gson gson = new Gson();
                            lists = gson.fromJson(array.toString(), new TypeToken<List<SunLightEntity>>() {
                            }.getType());
                            // optInt yields 0 for a missing key, so a missing hasNextPage turns
                            // load-more off and a missing pageNum makes the next load-more ask for
                            // page 1.
                            hasNextPage = jsonData.optInt("hasNextPage");
                            mCurrentNum = jsonData.optInt("pageNum");
                            // An empty page shows the empty panel with its title and hides the
                            // refresh view, then returns before the adapter is touched, so the
                            // adapter keeps any rows it had earlier.
                            if (lists != null && lists.size() <= 0) {
                                li_empty.setVisibility(View.VISIBLE);
                                mXRefreshView.setVisibility(View.GONE);
                                tv_empty_title.setText("没有相关专题");
                                return;
                            } else {
                                li_empty.setVisibility(View.GONE);
                                mXRefreshView.setVisibility(View.VISIBLE);
                            }
                            if (lists != null && lists.size() > 0) {
                                // The adapter and its like listener are created only once; the
                                // listener reads the lists field at click time, so after a refresh
                                // reassigns lists it indexes the new list.
                                if (mAdapter == null) {
                                    mAdapter = new SunlightAdapterOnly(cxt);
                                    recyclerView.setAdapter(mAdapter);
                                    mAdapter.setOnClickZanListener(new SunlightAdapterOnly.OnClickZanListener() {
                                        @Override
                                        public void onClickZan(View view, int position) {
                                            SunLightEntity entity = lists.get(position);
                                            dealWithZan(view, entity);
                                        }
                                    });
                                }
                                mAdapter.setData(lists, type);
                            }
                        } else {
                            // A non-OK code shows the server's msg and leaves lists, paging state
                            // and adapter unchanged.
                            T.showShort(response.optString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        }
    }

    /**
     * Disables the tapped view while the like request is in flight so repeated taps send no
     * duplicate posts; success and error both re-enable it, and the offline path never disables
     * it.
     */
    private void dealWithZan(View view, final SunLightEntity entity) {
        if (AppController.getInstance().isNetworkConnected()) {
            view.setClickable(false);
            Map<String, String> map = new HashMap<String, String>();
            map.put("bizType", entity.getBizType());
            map.put("bizId", entity.getBizId() + "");
            VolleyManager.RequestPost(StringUtils.urlMigrate("biz/like.do"), "like", map, new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    view.setClickable(true);
                    try {
                        JSONObject response = new JSONObject(result);
                        String code = response.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            int data = response.optInt("data");
                            // Only an answer of 1 changes the entity: hasLike false with count 5
                            // becomes true with 6, and a second successful toggle returns it to
                            // false with 5; any other value leaves it unchanged.
                            if (data == 1) {
                                entity.setHasLike(!entity.isHasLike());
                                if (entity.isHasLike()) {
                                    entity.setLikeCount(entity.getLikeCount() + 1);
                                } else {
                                    entity.setLikeCount(entity.getLikeCount() - 1);
                                }
                                if (mAdapter != null) {
                                    // The entity is changed in place inside lists, so redrawing
                                    // every row is enough to show the new count.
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
                    view.setClickable(true);
                    T.showShort("服务器开小差");
                }
            });
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * GetData runs the refresh or loadmore callbacks against the refresh view; refresh simply
     * reruns initData, so it shares initData's replace-the-list behaviour.
     */
    private void initListView() {
        final GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                if (!AppController.getInstance().isNetworkConnected()) {
                    cxt.runOnUiThread(new Runnable() {
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                } else {
                    // When hasNextPage is not 1, load-more sends nothing. Otherwise the next
                    // page, e.g. 2 after 1, is requested, and the page number is replaced by the
                    // server's pageNum on success.
                    if (hasNextPage == 1) {
                        final int nextPage = mCurrentNum + 1;
                        String url = "v2/sunshine/sunshineData.do?pageNum=" + nextPage + "&pageSize=20" + "&bizType=" + type;
                        VolleyManager.RequestGet(StringUtils.urlMigrate(url), "zone_announcement", new VolleyInterface(cxt) {
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject response = new JSONObject(result);
                                    String code = response.optString("code");
                                    if (StringUtils.isResponseOK(code)) {
                                        JSONObject jsonData = response.optJSONObject("data");
                                        JSONArray array = jsonData.optJSONArray("data");
                                        Gson gson = new Gson();
                                        ArrayList<SunLightEntity> lists1 = gson.fromJson(array.toString(), new TypeToken<List<SunLightEntity>>() {
                                        }.getType());
                                        hasNextPage = jsonData.optInt("hasNextPage");
                                        mCurrentNum = jsonData.optInt("pageNum");
                                        // An empty next page appends nothing, but hasNextPage and
                                        // mCurrentNum were already updated from that response just
                                        // above.
                                        if (lists1 != null && lists1.size() > 0) {
                                            // Appends to the same list object the adapter
                                            // received, then hands it back so the adapter
                                            // refreshes with the combined rows.
                                            lists.addAll(lists1);
                                            mAdapter.setData(lists, type);
                                        }
                                    } else {
                                        T.showShort(response.optString("msg"));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            public void onMyError(VolleyError error) {
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                }
            }
        };

        // Pull-down and pull-up are both enabled, while auto refresh stays off because initData
        // has already requested page 1.
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        // Restores the refresh time saved by an earlier instance through the static field.
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mXRefreshView.setAutoRefresh(false);

        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mXRefreshView, true, getdata).execute();
                // Saves the refresh time in the static field so the next instance can restore it.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mXRefreshView, false, getdata).execute();
            }
        });

        // On every scroll, interception is allowed only while the list is at its bottom, so the
        // pull-up gesture reaches XRefreshView there and scrolling stays with the RecyclerView
        // elsewhere.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isSlideToBottom(recyclerView)) {
                    Log.d("xuanfu", "enable");
                    mXRefreshView.disallowInterceptTouchEvent(false);
                } else {
                    Log.d("xuanfu", "disable");
                    mXRefreshView.disallowInterceptTouchEvent(true);
                }
            }
        });
    }

    /**
     * All three bus subscriptions are released before the view hierarchy is torn down, because
     * their callbacks touch mXRefreshView and recyclerView.
     */
    @Override
    public void onDestroyView() {
        if (mOpenSubscription != null) {
            mOpenSubscription.unsubscribe();
        }
        if (mCloseSubscription != null) {
            mCloseSubscription.unsubscribe();
        }
        if (mDisableSubscription != null) {
            mDisableSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        if("REPAIR".equals(type) || "COMPLAIN".equals(type) || "PRAISE".equals(type) || "POST_THING".equals(type)) {
        }
    }

    @Override
    public void onPause ()
    {
        super.onPause();
        if("REPAIR".equals(type) || "COMPLAIN".equals(type) || "PRAISE".equals(type) || "POST_THING".equals(type)) {
        }
    }

    /**
     * RecyclerView 是否已经滑动到了最底部
     *
     * @param recyclerView RecyclerView 对象
     * @return true-到达底部；false-没有到达底部
     */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        // At the bottom when extent plus offset reaches the range: range 2000, extent 800 and
        // offset 1200 give 2000 >= 2000, so true, while offset 1100 gives false; a list shorter
        // than its viewport has extent at least equal to range, so it counts as at the bottom, and
        // a null view returns false.
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                    >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }
}
