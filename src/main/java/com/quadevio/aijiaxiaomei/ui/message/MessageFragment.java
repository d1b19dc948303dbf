/*
 * Shows the list of notice groups. Once the host activity exists, it fetches notice/groupList.do,
 * turns the "data" array into MessageGroupEntity objects and hands them to a NoticeAdapter; an
 * empty array shows the empty panel instead. Tapping a group sends a request through clearRedPoint
 * to clear that group's unread mark and opens MessageSecondActivity for the group's type at the
 * same time. A successful clear reloads the list. The isBack flag connects the tap to onResume,
 * which posts a tab-point refresh event once when the user comes back. The views are bound in
 * onCreateView and released in onDestroyView, and the network callbacks use the bound fields that
 * exist between those two calls.
 */
package com.quadevio.aijiaxiaomei.ui.message;

import android.app.Activity;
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
import com.quadevio.aijiaxiaomei.data.entitys.message.MessageGroupEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.message.adapter.NoticeAdapter;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {

    @BindView(R.id.list) RecyclerView mRecycleView;
    @BindView(R.id.x_refresh_view) XRefreshView mXRefreshView;
    @BindView(R.id.tv_empty_title) TextView tvEmptyTitle;
    @BindView(R.id.li_empty) LinearLayout liEmpty;

    /**
     * Holds the most recently parsed group list. The click listener reads from it by position at
     * tap time, and each load replaces it rather than appending to it.
     */
    private ArrayList<MessageGroupEntity> lists;
    private Unbinder unbinder;
    private Activity mContext;
    private NoticeAdapter mAdapter;
    /**
     * Set to true when a group is tapped and consumed by onResume, so the tab-point event is
     * posted only on return from a tapped group, not on every resume.
     */
    private boolean isBack;
    /**
     * Static, so the last refresh time outlives a recreated fragment and is shared by all
     * instances; initListView restores it into the refresh view.
     */
    public static long lastRefreshTime;

    /**
     * Creates a fragment with no arguments; all of its content comes from the network load in
     * initData.
     */
    public static MessageFragment getInstance() {
        MessageFragment mf = new MessageFragment();
        return mf;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView;
        mView = inflater.inflate(R.layout.task_listview_message, container, false);
        // Keeps the Unbinder so that onDestroyView can clear the four bound view fields.
        unbinder = ButterKnife.bind(this, mView);
        return mView;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext must be set before initListView and initData run, because the request callback,
        // the adapter and the navigation on tap all use it.
        mContext = getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecycleView.setLayoutManager(layoutManager);
        initListView();
        initData();
    }

    private void initData() {
        // With no connection, no request is sent and whatever the list already shows stays as it
        // is.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("notice/groupList.do?"),
                    "sunlight", new VolleyInterface(mContext) {
                        @Override public void onMySuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (StringUtils.isResponseOK(object.optString("code"))) {
                                    JSONArray jsonArray = object.optJSONArray("data");
                                    // If the response has no "data" array, jsonArray is null and
                                    // toString throws; the catch below swallows this, so the views
                                    // keep their previous state.
                                    lists = new Gson().fromJson(jsonArray.toString(),
                                            new TypeToken<List<MessageGroupEntity>>() {
                                            }.getType());
                                    // An empty array shows the empty panel with a "no related
                                    // notices" title and hides the list. The early return leaves
                                    // the adapter holding its old data.
                                    if (lists != null && lists.size() <= 0) {
                                        liEmpty.setVisibility(View.VISIBLE);
                                        mXRefreshView.setVisibility(View.GONE);
                                        tvEmptyTitle.setText("没有相关通知");
                                        return;
                                    }
                                    liEmpty.setVisibility(View.GONE);
                                    mXRefreshView.setVisibility(View.VISIBLE);
                                    if (lists != null && lists.size() > 0) {
                                        // The adapter is created only on the first non-empty load;
                                        // later loads only swap its data.
                                        if (mAdapter == null) {
                                            mAdapter = new NoticeAdapter(mContext);
                                            mRecycleView.setAdapter(mAdapter);
                                        }
                                        mAdapter.setData(lists);
                                        // The listener is set again on every load. It reads the
                                        // lists field when tapped, so a position always maps into
                                        // the latest list.
                                        mAdapter.setOnItemClickListener(
                                                new NoticeAdapter.OnItemClickListener() {
                                                    @Override public void onItemClick(int position) {
                                                        MessageGroupEntity entity =
                                                                lists.get(position);
                                                        // Set before leaving so that onResume, when the user
                                                        // returns, posts the tab-point refresh.
                                                        isBack = true;
                                                        // The clear request and the navigation start
                                                        // together, so the clear's response, and any reload
                                                        // it triggers, may arrive while the second screen is
                                                        // open.
                                                        clearRedPoint(entity);
                                                        MessageSecondActivity.navTo(mContext,
                                                                entity.type);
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

        // refresh reloads the groups and posts the tab-point event. loadmore is empty because the
        // group list is fetched in one request without pages.
        final GetDataInterface getdata = new GetDataInterface() {

            @Override public void refresh() {
                initData();
                RxBus.getDefault().postEvent("rx_bus_refresh_message_tab_point");
            }

            @Override public void loadmore() {

            }
        };
        // Pull-to-refresh and pull-to-load are both switched off for this list, unlike the paged
        // list in MessageSecondActivity.
        mXRefreshView.setPullRefreshEnable(false);
        mXRefreshView.setPullLoadEnable(false);
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override public void onRefresh(boolean isPullDown) {
                // 刷新数据
                new GetData(mXRefreshView, true, getdata).execute();
                // Copies the view's refresh time into the static field so that a recreated
                // fragment can restore it.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override public void onLoadMore(boolean isSilence) {

            }
        });

    }

    /**
     * Sends the tapped group's type to notice/clearGroup.do. Only a success code together with
     * data equal to 1 calls initData; for example, a data value of 1 reloads the groups, while 0
     * leaves the list untouched.
     */
    public void clearRedPoint(final MessageGroupEntity entity) {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(
                    StringUtils.urlMigrate("notice/clearGroup.do?type=" + entity.type), "clear",
                    new VolleyInterface(mContext) {
                        @Override public void onMySuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (StringUtils.isResponseOK(object.optString("code"))) {
                                    // optInt gives 0 when "data" is missing or not a number, so
                                    // such responses count as no change.
                                    if (object.optInt("data") == 1) {
                                        initData();
                                    }
                                }
                            } catch (JSONException e) {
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

    @Override public void onResume() {
        super.onResume();
        // Fires once per tap: the flag is reset before posting, so a later resume for any other
        // reason posts nothing.
        if (isBack) {
            isBack = false;
            RxBus.getDefault().postEvent("rx_bus_refresh_message_tab_point");
        }
    }

    @Override public void onPause() {
        super.onPause();

    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields bound in onCreateView; the binding throws if it is unbound a
        // second time, so this must pair with exactly one bind.
        unbinder.unbind();
    }
}
