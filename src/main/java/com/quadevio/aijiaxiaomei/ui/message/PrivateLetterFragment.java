/*
 * Shows a paged list of private-message threads in a RecyclerView wrapped by XRefreshView.
 * onActivityCreated sets the layout manager, wires pull-to-refresh and load-more in initListView,
 * then loads page 1 through initData. A refresh replaces lists with page 1; load more asks for
 * mCurrentNum + 1 while hasNextPage is 1 and appends to the same list. The network callbacks and
 * the row click listener share lists, mAdapter, hasNextPage and mCurrentNum, and a tap opens
 * ChatWithNeibActivity for the tapped thread.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quadevio.aijiaxiaomei.ui.message.adapter.PrivateLetterAdapter;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心 私信
 * 列表来自 notice/list.do?tabType=3, 点一行进入与对方的私信聊天
 */
public class PrivateLetterFragment extends Fragment {

    private TextView tvEmptyTitle;
    private LinearLayout liEmpty;
    private XRefreshView mXRefreshView;
    private RecyclerView mRecycleView;

    private Context mContext;

    private PrivateLetterAdapter mAdapter;
    /**
     * Replaced on every page-1 load and appended to by load more; the adapter and the click
     * listener both index into this same list.
     */
    private ArrayList<MessageEntity> lists;
    /**
     * 服务器给 1 表示还有下一页
     */
    private int hasNextPage = 0;
    /**
     * 最后一次返回的页码, 加载更多时请求它加一
     */
    private int mCurrentNum;

    /**
     * Static so the "last refreshed" time survives a new fragment instance; written after each
     * pull-down and restored in initListView.
     */
    public static long lastRefreshTime;

    public static PrivateLetterFragment getInstance() {
        return new PrivateLetterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_listview_message, container, false);
        tvEmptyTitle = (TextView) view.findViewById(R.id.tv_empty_title);
        liEmpty = (LinearLayout) view.findViewById(R.id.li_empty);
        mXRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        mRecycleView = (RecyclerView) view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // The layout manager must be in place before the adapter is attached in the first
        // response.
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        // Refresh and load-more listeners are set up before the first request starts.
        initListView();
        initData();
    }

    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Always page 1 with 20 rows, so a pull-down resets paging; mCurrentNum then comes
            // from the response.
            String url = "notice/list.do?pageNum=1&pageSize=20&tabType=3";
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "private_letter", new VolleyInterface(mContext) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // For a response that is not OK, nothing changes on screen and no message
                        // is shown.
                        if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // If data or its inner array is missing, a NullPointerException is
                            // thrown here; the catch below only prints it and the previous rows
                            // stay.
                            JSONArray array = data.optJSONArray("data");
                            lists = new Gson().fromJson(array.toString(), new TypeToken<List<MessageEntity>>() {
                            }.getType());
                            // optInt returns 0 when the key is missing, which turns load more off.
                            hasNextPage = data.optInt("hasNextPage");
                            mCurrentNum = data.optInt("pageNum");

                            // An empty page shows the empty view and hides the list. If Gson
                            // returns null, both this check and the one below are skipped, so the
                            // previous rows remain.
                            if (lists != null && lists.size() <= 0) {
                                liEmpty.setVisibility(View.VISIBLE);
                                mXRefreshView.setVisibility(View.GONE);
                                tvEmptyTitle.setText("没有相关私信");
                                return;
                            }
                            liEmpty.setVisibility(View.GONE);
                            mXRefreshView.setVisibility(View.VISIBLE);
                            if (lists != null && lists.size() > 0) {
                                // The adapter and its listener are created only on the first
                                // non-empty page; later refreshes just hand over the new list.
                                if (mAdapter == null) {
                                    mAdapter = new PrivateLetterAdapter(mContext);
                                    mAdapter.setOnJumpChatListener(new PrivateLetterAdapter.onJumpToChatListener() {
                                        @Override
                                        public void onClickJump(int position) {
                                            // Reads the lists field at tap time, so it always sees
                                            // the current list, including rows appended by load
                                            // more, rather than the list that existed when the
                                            // listener was created.
                                            jumpToChat(lists.get(position));
                                        }
                                    });
                                    mRecycleView.setAdapter(mAdapter);
                                }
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
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * 打开与对方的私信: fromId/toId 取历史记录, uid 是对方 (发送对象), name 作标题
     */
    private void jumpToChat(MessageEntity entity) {
        Intent intent = new Intent(mContext, ChatWithNeibActivity.class);
        // Null ids are replaced with 0, so the chat screen gets a number for every id key.
        intent.putExtra("toId", entity.toId == null ? 0 : entity.toId);
        intent.putExtra("fromId", entity.fromId == null ? 0 : entity.fromId);
        intent.putExtra("userId", entity.uid == null ? 0 : entity.uid);
        intent.putExtra("title", entity.name);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void initListView() {
        final GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // Without a next page, load more does nothing: no request and no message.
                    if (hasNextPage == 1) {
                        // The page number is advanced before the request. On success it is
                        // overwritten by the server's pageNum; on error it is moved back, so the
                        // next pull asks for the same page again. For example, after page 1 an
                        // error leaves it at 1, and the next try requests 2.
                        mCurrentNum++;
                        String url = "notice/list.do?pageNum=" + mCurrentNum + "&pageSize=20&tabType=3";
                        VolleyManager.RequestGet(StringUtils.urlMigrate(url), "private_letter", new VolleyInterface(mContext) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        JSONArray array = data.optJSONArray("data");
                                        ArrayList<MessageEntity> more = new Gson().fromJson(array.toString(), new TypeToken<List<MessageEntity>>() {
                                        }.getType());
                                        // Updated even when the page is empty, so an empty last
                                        // page stops further loading.
                                        hasNextPage = data.optInt("hasNextPage");
                                        mCurrentNum = data.optInt("pageNum");
                                        if (more != null && more.size() > 0) {
                                            // Relies on an earlier page-1 load having set lists
                                            // and mAdapter. The rows are appended in place and the
                                            // same list is passed back to the adapter.
                                            lists.addAll(more);
                                            mAdapter.setData(lists);
                                        }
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
                    T.showShort("网络不给力");
                }
            }
        };

        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(true);
        // Shows the time kept in the static field by a previous instance.
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // The first load comes from initData, not from the view refreshing itself.
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Refresh and load more both go through GetData with the same getdata callbacks
                // and differ only in the boolean passed.
                new GetData(mXRefreshView, true, getdata).execute();
                // Saved so a recreated fragment can show it again.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mXRefreshView, false, getdata).execute();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only posts an event and touches no views, so it can run even before onCreateView.
        if (isVisibleToUser) {
            // 切到本页时刷新消息 tab 上的红点
            RxBus.getDefault().postEvent("rx_bus_refresh_message_tab_point");
        }
    }
}
