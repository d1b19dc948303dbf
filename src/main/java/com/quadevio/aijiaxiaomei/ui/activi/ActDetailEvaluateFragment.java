/*
 * Shows the paged list of evaluations for one activity detail, with a like action on each row.
 * newInstance stores detailId in the arguments and onCreate reads it back. onCreateView inflates
 * the layout, and onActivityCreated looks up the views, wires the refresh view and loads page 1;
 * the lookups need the inflated view, so this order matters. initData and the load-more callback
 * share mdata, mCurrentNum and hasNextPage: the first replaces the list and paging state, and the
 * second appends the next page and keeps the state in step with the server. The adapter's like
 * button calls postRequestOrCancelZan with the row's id.
 */
package com.quadevio.aijiaxiaomei.ui.activi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActDetailEvalItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.adapter.ActDetailEvalAdapter;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.NickSettingDialog;
import com.quadevio.aijiaxiaomei.widget.scroll.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActDetailEvaluateFragment extends BaseListFragment {
    /**
     * Static, so the last refresh time is shared by every instance and outlives any single
     * fragment. initListView restores it into the refresh view, and onRefresh updates it.
     */
    public static long lastRefreshTime;//最后刷新数据的时间
    /**
     * detailId travels in the arguments Bundle, so it comes back when the system recreates the
     * fragment.
     */
    static ActDetailEvaluateFragment newInstance(int detailId) {
        ActDetailEvaluateFragment f = new ActDetailEvaluateFragment();
        Bundle args = new Bundle();
        args.putInt("detailId", detailId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, detailId falls back to 0, and that 0 is still sent in the request
        // query.
        detailId = getArguments() != null ? getArguments().getInt("detailId") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in the view field because onActivityCreated finds the child
        // views from it.
        view = inflater.inflate(R.layout.fragment_evaluate_act_detail, container, false);
        return view;
    }

    private View view;
    private int detailId;
    private ArrayList<ActDetailEvalItemVO> mdata;
    private XRefreshView mRefreshView;
    /**
     * 1 when the server reports another page; with any other value, loadmore requests nothing.
     */
    private int hasNextPage = 0;
    /**
     * Number of the last loaded page, starting at 1 to match the first request.
     */
    private int mCurrentNum = 1;
    private ListViewForScrollView mListView;
    private ActDetailEvalAdapter mAdapter;
    private NickSettingDialog nickDialog;
    private LinearLayout li_empty;
    private TextView tv_empty_title;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // cxt is set here, before initData, which uses it for the request callback and for the
        // offline toast.
        cxt = getActivity();
        mListView = (ListViewForScrollView) view.findViewById(R.id.list_activi_detail);
        mRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        li_empty = (LinearLayout) view.findViewById(R.id.li_empty);
        tv_empty_title = (TextView) view.findViewById(R.id.tv_empty_title);
        // The views are looked up first because initListView and initData both dereference
        // mRefreshView, mListView and the empty-state views.
        initListView();
        initData();
    }


    /**
     * 请求第一页数据
     */
    private void initData() {
        // Always requests page 1 with 20 rows. The refresh callback reuses this method, so every
        // success rebuilds the list from scratch.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(new StringBuilder(StringUtils.urlMigrate("marketingActivity/evaPageList.do?"))
                            .append("detailId=").append(detailId).append("&pageNum=1&pageSize=20").toString(),
                    "neib_circle_list", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                    JSONObject json = jsonObject.optJSONObject("data");
                                    JSONArray items = json.optJSONArray("data");
                                    // mdata is replaced, not appended to. loadmore later adds
                                    // pages to this same list, so it depends on this request
                                    // having succeeded first.
                                    mdata = (ArrayList<ActDetailEvalItemVO>) new Gson().fromJson(items.toString(),
                                            new TypeToken<List<ActDetailEvalItemVO>>() {
                                            }.getType());
                                    // Paging state is taken from the server's reply rather than
                                    // assumed.
                                    hasNextPage = json.optInt("hasNextPage");
                                    mCurrentNum = json.optInt("pageNum");
                                    // An empty list hides the refresh view, shows the empty layout
                                    // and sets its title; a non-empty list does the reverse.
                                    if (mdata != null && mdata.size() <= 0) {
                                        li_empty.setVisibility(View.VISIBLE);
                                        mRefreshView.setVisibility(View.GONE);
                                        tv_empty_title.setText("暂无数据");
                                    } else {
                                        li_empty.setVisibility(View.GONE);
                                        mRefreshView.setVisibility(View.VISIBLE);

                                        if (mdata != null && mdata.size() > 0) {
                                            // A new adapter and like listener are created on every
                                            // successful first-page load, replacing the previous
                                            // adapter on the list view.
                                            mAdapter = new ActDetailEvalAdapter(cxt);
                                            mListView.setAdapter(mAdapter);
                                            mAdapter.setOnLikeBtnClickListener(new ActDetailEvalAdapter.OnLikeBtnClickListener() {
                                                @Override
                                                public void clickLikeBtn(int eyaId) {
                                                    // A like on a row is sent with biz type EVALUATE and
                                                    // that row's id.
                                                    postRequestOrCancelZan("EVALUATE",eyaId);
                                                }
                                            });
                                            mAdapter.setListData(mdata);

                                        }
                                    }
                                } else {
                                    // A non-OK code shows the server's msg and leaves the current
                                    // list unchanged.
                                    T.showShort(jsonObject.optString("msg"));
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
            // The offline toast is posted through runOnUiThread, so it shows on the main thread
            // whichever thread calls initData.
            cxt.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        // Holds the actual requests. The refresh listener hands it to GetData with true, and the
        // load-more listener hands it over with false.
        GetDataInterface dataInterface = new GetDataInterface() {
            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // Nothing is requested unless the server said another page exists.
                    if (hasNextPage ==1) {
                        // The page number is advanced before the request and rolled back on
                        // failure. For example, from 1 the request asks for page 2; an error reply
                        // returns mCurrentNum to 1, while a success sets it to the server's
                        // pageNum.
                        mCurrentNum=mCurrentNum+1;
                        VolleyManager.RequestGet(new StringBuilder(StringUtils.urlMigrate("marketingActivity/evaPageList.do?"))
                                        .append("detailId=").append(detailId).append("&pageNum=")
                                        .append(mCurrentNum).append("&pageSize=20").toString(),
                                "zone_announcement", new VolleyInterface(cxt) {
                                    @Override
                                    public void onMySuccess(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                                JSONObject json = jsonObject.optJSONObject("data");
                                                JSONArray items = json.optJSONArray("data");
                                                List<ActDetailEvalItemVO> datas = new Gson().fromJson(items.toString(),
                                                        new TypeToken<List<ActDetailEvalItemVO>>() {}.getType());
                                                hasNextPage = json.optInt("hasNextPage");
                                                mCurrentNum = json.optInt("pageNum");
                                                if (datas != null && datas.size() > 0) {
                                                    // Rows are appended to the list built by initData,
                                                    // and the whole list is handed back to the adapter.
                                                    mdata.addAll(datas);
                                                    mAdapter.setListData(mdata);
                                                }
                                            } else {
                                                // Rolled back so that the next pull asks for the
                                                // same page again.
                                                mCurrentNum = mCurrentNum - 1;
                                                T.showShort(jsonObject.optString("msg"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {
                                        mCurrentNum = mCurrentNum - 1;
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

        // Only pull-up loading is enabled. Pull-down refresh is off, and the header does not move
        // when pulled.
        mRefreshView.setPullRefreshEnable(false);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(false);
        mRefreshView.setAutoRefresh(false);
        // 设置监听器
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mRefreshView, true, dataInterface).execute();
                // Saved to the static field after each refresh so that a later instance can
                // restore it.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isPullUp) {
                new GetData(mRefreshView, false, dataInterface).execute();
            }
        });
    }

    /*=========点赞/取消点赞==========*/
    public void postRequestOrCancelZan(String bizType, int bizId) {
        // Sends bizType and bizId as form parameters to biz/like.do. On success only a log line is
        // written, and neither mdata nor the adapter is changed here.
        if (AppController.getInstance().isNetworkConnected()) {
            Map<String, String> params = new HashMap<>();
            params.put("bizType", bizType);
            params.put("bizId", String.valueOf(bizId));
            VolleyManager.RequestPost(new StringBuilder(StringUtils.urlMigrate("biz/like.do")).toString(),
                    "post_act_request_or_cancel_zan", params, new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            // The reply is parsed as a Result carrying an Integer, and only its
                            // code and msg are read.
                            Result basesResult = (Result) GsonUtils.parse(result, new TypeToken<Result<Integer>>() {
                            }.getType());
                            if (StringUtils.isResponseOK(basesResult.code)) {
                                L.e("点赞/取肖,成功... ...");
                            } else {
                                T.showShort(basesResult.msg);
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                        }
                    });
        } else {
            // Unlike in initData, this offline toast is shown directly on the calling thread.
            T.showShort("网络不给力");
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass, so nothing reloads on resume. The
     * list changes only through initData and the load-more callback.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
