/*
 * Shows a paged list of post notices for the message centre. onCreateView inflates and binds the
 * views. Once the activity exists, the list gets a linear layout, the pull-to-refresh view is
 * wired up, and page 1 is requested. Refresh requests page 1 again and replaces the list.
 * Load-more requests page mCurrentNum + 1, but only while the server's hasNextPage is 1, and
 * appends the results. Both paths read data.data with Gson into MessageEntity objects and record
 * hasNextPage and pageNum from data. An empty first page swaps the list for the empty-state panel.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.message.MessageEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.message.adapter.PostAdapter;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心 帖子
 * PostFragment
 */
public class PostFragment extends Fragment {

    @BindView(R.id.tv_empty_title)
    TextView tvEmptyTitle;
    @BindView(R.id.li_empty)
    LinearLayout liEmpty;
    @BindView(R.id.x_refresh_view)
    XRefreshView mXRefreshView;
    @BindView(R.id.list)
    RecyclerView mRecycleView;

    private Unbinder unbinder;
    private Context mContext;

    /**
     * Created on the first non-empty page and reused after that, so later loads only pass new data
     * to it.
     */
    private PostAdapter mAdapter;
    /**
     * Holds every entity shown so far. Each initData success replaces it with page 1, and
     * load-more appends to it.
     */
    private ArrayList<MessageEntity> lists;
    /**
     * Server flag from the last response. A value of 1 allows load-more; any other value,
     * including the starting 0, makes load-more do nothing.
     */
    private int hasNextPage = 0;
    /**
     * Page number from the last response. Load-more asks for this plus one: after page 1 it
     * requests page 2.
     */
    private int mCurrentNum;

    public static PostFragment getInstance() {
        return new PostFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passes false so the layout is not attached to container here; the fragment framework
        // adds the returned view itself.
        View view = inflater.inflate(R.layout.task_listview_message, container, false);

        // Keeps the unbinder so onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before initListView and initData, because the request callbacks and the adapter both
        // use mContext.
        mContext = getActivity();

        //设置LinearLayout在RecyclerView中显示的排列方式
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // The RecyclerView needs a layout manager to place its rows.
        mRecycleView.setLayoutManager(layoutManager);

        initListView();
        initData();
    }

    private void initData() {
        // Without a network connection no request is sent; only a toast is shown.
        if (AppController.getInstance().isNetworkConnected()) {
            String url = "notice/list.do?pageNum=1&pageSize=20&tabType=2";
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "post", new VolleyInterface(mContext) {
                @Override
                public void onMySuccess(String result) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        // A response code that is not OK is dropped silently, and the current list
                        // and flags stay as they were.
                        if (StringUtils.isResponseOK(code)) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONArray array = data.optJSONArray("data");
                            String response = array.toString();
                            Gson gson = new Gson();
                            // For a List type Gson builds an ArrayList, which is why the result
                            // fits the ArrayList field.
                            lists = gson.fromJson(response, new TypeToken<List<MessageEntity>>() {
                            }.getType());

                            // optInt returns 0 when the key is absent, so a missing hasNextPage
                            // turns load-more off.
                            hasNextPage = data.optInt("hasNextPage");
                            mCurrentNum = data.optInt("pageNum");

                            // An empty page shows the empty panel with its message and hides the
                            // refresh view. The early return leaves the adapter untouched.
                            if (lists != null && lists.size() <= 0) {
                                liEmpty.setVisibility(View.VISIBLE);
                                mXRefreshView.setVisibility(View.GONE);
                                tvEmptyTitle.setText("没有相关帖子");
                                return;
                            }
                            // Undoes an earlier empty state when a later refresh does return
                            // posts.
                            liEmpty.setVisibility(View.GONE);
                            mXRefreshView.setVisibility(View.VISIBLE);

                            if (lists != null && lists.size() > 0) {
                                if (mAdapter == null) {

                                    mAdapter = new PostAdapter(mContext);
                                    mRecycleView.setAdapter(mAdapter);
                                }
                                mAdapter.setData(lists);
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures are only logged, and the screen keeps its previous
                        // content.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onMyError(VolleyError error) {
                    // Any Volley failure, in transport or on the server, ends in the same short
                    // toast.
                    T.showShort("服务器开小差");
                }
            });
        } else {
            T.showShort("网络不给力");
        }
    }

    private void initListView() {

        //刷新加载监听器
        GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                // A refresh reuses the first-page load, so the list is replaced and mCurrentNum
                // and hasNextPage are reset from page 1.
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {

                    // When there is no further page, nothing happens and no request is sent.
                    if (hasNextPage == 1) {
                        int nextNum = mCurrentNum + 1;
                        // Same query as the first load, but with the computed page number.
                        String url = "notice/list.do?pageNum=" + nextNum + "&pageSize=20&tabType=2";
                        VolleyManager.RequestGet(StringUtils.urlMigrate(url), "post", new VolleyInterface(mContext) {
                            @Override
                            public void onMySuccess(String result) {

                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String code = jsonObject.optString("code");
                                    if (StringUtils.isResponseOK(code)) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        JSONArray array = data.optJSONArray("data");
                                        String response = array.toString();
                                        Gson gson = new Gson();
                                        ArrayList<MessageEntity> hhh = gson.fromJson(response, new TypeToken<List<MessageEntity>>() {
                                        }.getType());

                                        // The counters update even when the page turns out empty,
                                        // so the next load-more follows the server's latest
                                        // values.
                                        hasNextPage = data.optInt("hasNextPage");
                                        mCurrentNum = data.optInt("pageNum");

                                        // Only a non-empty page changes the list. The whole
                                        // accumulated list is then passed to the adapter again.
                                        if (hhh != null && hhh.size() > 0) {
                                            lists.addAll(hhh);
                                            mAdapter.setData(lists);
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

                    }
                } else {
                    T.showShort("网络不给力");
                }

            }
        };

        //设置是否可以下拉刷新
        mXRefreshView.setPullRefreshEnable(true);
        //设置是否可以上拉加载
        mXRefreshView.setPullLoadEnable(true);

        //历史刷新时间
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);

        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        //是否一进来就开始下拉刷新  为false
        mXRefreshView.setAutoRefresh(false);

        // Both gestures run a GetData task with the same getdata callbacks. The boolean argument
        // is true for a pull-down refresh and false for load-more.
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                GetData asyncTask = new GetData(mXRefreshView, true, getdata);
                asyncTask.execute();
                // Saved in the static field so that the next initListView can restore the last
                // refresh time.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                GetData asyncTask = new GetData(mXRefreshView, false, getdata);
                asyncTask.execute();
            }
        });
    }

    /**
     * Static, so one value is shared by every PostFragment instance and survives the view being
     * rebuilt.
     */
    public static long lastRefreshTime;

    //fragment的切换上面监听有变化
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Posts this event string on the default RxBus each time the fragment becomes visible to
        // the user.
        if (isVisibleToUser) {
            RxBus.getDefault().postEvent("rx_bus_refresh_message_tab_point");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields. The view is bound again in the next onCreateView.
        unbinder.unbind();
    }

}
