/*
 * Shows a paged list of household access records, fetched from "accessManage/household/access.do"
 * in pages of 20, with the record kind chosen by the "type" argument. init loads page 1 and builds
 * a new adapter over the returned JSONArray. Pull-up loadmore appends later pages into that same
 * array, and pull-down refresh simply calls init again. mCurrentPageNum and mHasNexpPage carry
 * paging state between the two requests, and loadmore depends on init having succeeded first,
 * since only init creates madapter and mAppraisalList. Tapping a row opens a code screen for type
 * 0 or a detail screen for any other type.
 */
package com.quadevio.aijiaxiaomei.ui.through;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.adapter.CommonAdapter;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.adapter.ViewCommonHolder;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThroughListFragment extends BaseListFragment {

    private ListView lv;
    private View view;
    /**
     * Comes from the arguments and is compared with the pager's current item, so it also serves as
     * this fragment's tab index.
     */
    private int type = 0;
    private int uid;
    private XRefreshView mRefreshView;
    private MyHandler handler;
    /**
     * Refers to the same JSONArray instance as data and the adapter, so put() here grows the list
     * the adapter displays.
     */
    private JSONArray mAppraisalList;
    /**
     * Raised before a load-more request, lowered again on failure, and replaced by the server's
     * pageNum on success.
     */
    private int mCurrentPageNum = 1;
    /**
     * True only when the last response had hasNextPage equal to 1; while it is false, loadmore
     * sends nothing.
     */
    private boolean mHasNexpPage;
    private CommonAdapter madapter;
    private JSONArray data;
    private boolean noMore = false;
    private String typestr;
    /**
     * Static, so every instance shares one value, which restores the refresh header's last-refresh
     * time.
     */
    public static long lastRefreshTime;

    public static ThroughListFragment newInstance(int type,int uid) {
        ThroughListFragment fragment = new ThroughListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("uid",uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to 0, which selects the non-1 label and the code-screen
        // click branch.
        type = getArguments()!=null?getArguments().getInt("type"):0;
        uid = getArguments()!=null?getArguments().getInt("uid"):0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.task_listview, container, false);
        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.cxt = getActivity();
        // Message 1 comes from the one-second Timer below; the Timer thread posts to this handler
        // instead of touching the dialog itself.
        handler = new MyHandler(new HandlerInterface() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        // Shows the dialog only on the visible tab and only while the first-page
                        // request is still pending, so requests that finish within a second never
                        // show it.
                        if (AppraisalCenterActivity.pager != null && type == AppraisalCenterActivity.pager.getCurrentItem()) {
                            if (isRequesting) {
                                progressDialog.show();
                            }
                        }
                        break;
                }
            }
        });
        // Schedules the delayed dialog check only for the tab that is current when the activity is
        // created.
        if (type == AppraisalCenterActivity.pager.getCurrentItem()) {
            initProgressDialog();
            new Timer().schedule(new TimerTask() {
                public void run() {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }, 1000);
        }
        lv = (ListView) view.findViewById(R.id.list);
        mRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        // typestr is used only in the "no more" toast; type 1 gets one label and every other type
        // gets the second.
        if(type==1){
            typestr = "物品放行";
        }else{
            typestr = "访客通行";
        }
        // Loads page 1 directly, since auto refresh is turned off below.
        init();
        final GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                init();
            }
            @Override
            public void loadmore(){
                // The toast is posted through runOnUiThread so it shows no matter which thread
                // calls loadmore.
                if(!AppController.getInstance().isNetworkConnected()){
                    cxt.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            T.showShort("网络不给力");
                        }
                    });
                    return;
                }
                if(mHasNexpPage){
                    // For example, after page 1 this requests pageNum=2; if that request fails,
                    // the counter goes back to 1, so the next pull asks for page 2 again.
                    mCurrentPageNum = mCurrentPageNum + 1;
                    Map<String, String> params = new ArrayMap<>();
                    params.put("uid", String.valueOf(uid));
                    params.put("type", String.valueOf(type));
                    VolleyManager.RequestGet(StringUtils.urlMigrate("accessManage/household/access.do?pageNum="
                                    + mCurrentPageNum + "&pageSize=20&type=" + String.valueOf(type)),
                            "feed_more", new VolleyInterface(cxt) {

                                @Override
                                public void onMySuccess(String result) {
                                    try {
                                        JSONObject res = new JSONObject(result);
                                        if (StringUtils.isResponseOK(res.optString("code"))) {
                                            dismiss();
                                            JSONObject json = res.getJSONObject("data");
                                            // The server's page number overrides the local
                                            // counter, keeping later increments in step with the
                                            // server.
                                            mCurrentPageNum = json.optInt("pageNum");
                                            mHasNexpPage = json.optInt("hasNextPage")==1;
                                            JSONArray infoList =json.getJSONArray("data");
                                            int size = infoList.length();
                                            // Each item is appended to the shared array, then the
                                            // adapter is told to redraw the longer list.
                                            if (infoList != null && size > 0) {
                                                for(int i=0;i<size;i++) {
                                                    JSONObject map = (JSONObject) infoList.get(i);
                                                    mAppraisalList.put(map);
                                                }
                                                madapter.notifyDataSetChanged();
                                            }else{
                                                // An OK response with an empty page only shows a
                                                // toast that names the list kind; paging state is
                                                // still updated above.
                                                T.showShort("没有更多"+typestr);
                                            }
                                        }else {
                                            // On a non-OK code the optimistic increment is undone
                                            // and the server's msg is shown.
                                            mCurrentPageNum = mCurrentPageNum - 1;
                                            T.showShort(res.optString("msg"));
                                        }
                                    } catch (Exception e) {
                                        setFailed();
                                    }
                                }

                                @Override
                                public void onMyError(VolleyError error) {
                                    // Network or server errors also undo the increment, so the
                                    // same page is retried on the next pull.
                                    mCurrentPageNum = mCurrentPageNum - 1;
                                    T.showShort("服务器开小差");
                                    setFailed();
                                }
                            });
                }
            }
        };
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // true makes GetData call refresh, which re-runs init; the new refresh time is
                // then stored in the shared static.
                new GetData(mRefreshView,true, getdata).execute();
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mRefreshView,false, getdata).execute();
            }
        });
    }

    private void init(){
        // Returns early when offline, before isRequesting is set, so no delayed dialog appears.
        if(!AppController.getInstance().isNetworkConnected()){
            cxt.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        // Read by the handler's message 1 to decide whether the progress dialog is still needed.
        isRequesting = true;
        VolleyManager.RequestGet(StringUtils.urlMigrate("accessManage/household/access.do?pageNum=1&pageSize=20&type="
                + String.valueOf(type)), "feed_more", new VolleyInterface(cxt) {

            @Override
            public void onMySuccess(String result) {
                try {
                    isRequesting = false;
                    JSONObject res = new JSONObject(result);
                    if (StringUtils.isResponseOK(res.optString("code"))) {
                        // The empty placeholder gets the type's title text and is then hidden
                        // again below, so after any OK response the refresh list is what stays
                        // visible, whatever the item count.
                        view.findViewById(R.id.li_empty).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.background).setBackgroundResource(R.drawable.white);
                        mRefreshView.setVisibility(View.GONE);
                        TextView tv_empty_title = (TextView) view.findViewById(R.id.tv_empty_title);
                        if(type==1){
                            tv_empty_title.setText(getString(R.string.wupin_no));
                        }else {
                            tv_empty_title.setText(getString(R.string.fangke_no));
                        }
                        dismiss();
                        view.findViewById(R.id.li_empty).setVisibility(View.GONE);
                        mRefreshView.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.background).setBackgroundResource(R.drawable.gray_e);
                        JSONObject json = res.optJSONObject("data");
                        mCurrentPageNum = json.optInt("pageNum");
                        mHasNexpPage = json.optInt("hasNextPage")==1;
                        data = json.optJSONArray("data");
                        // Aliasing keeps load-more appends visible through this adapter; each
                        // refresh builds a fresh adapter over new page-1 data, which drops
                        // previously appended pages.
                        mAppraisalList = data;
                        madapter = new CommonAdapter(cxt, data, R.layout.item_through_list) {
                            @Override
                            public void convert(ViewCommonHolder holder, JSONObject item) {
                                try {
                                    String content = item.optString("content");
                                    // A record without text content is shown with a picture
                                    // placeholder label instead.
                                    if (StringUtils.isEmpty(content)) {
                                        holder.setText(R.id.tv_content, "[图片]");
                                    } else {
                                        holder.setText(R.id.tv_content, content);
                                    }
                                    holder.setText(R.id.tv_time, item.optString("time"));
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        lv.setAdapter(madapter);
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent=null;
                                try {
                                    // position indexes data, which also holds appended pages
                                    // because loadmore writes into the same array.
                                    JSONObject jb = data.getJSONObject(position);
                                    // Type 0 opens the code screen and other types open the detail
                                    // screen; both get the record's code and id extras.
                                    if(type==0) {
                                        intent = new Intent(cxt, ThroughCodeActivity.class);
                                        intent.putExtra("code",jb.optString("code"));
                                        intent.putExtra("id",jb.optInt("id"));
                                    }else{
                                        intent = new Intent(cxt, ThroughDetailActivity.class);
                                        intent.putExtra("id",jb.optInt("id"));
                                        intent.putExtra("code",jb.optString("code"));
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                cxt.startActivity(intent);
                                cxt.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                            }
                        });
                        dismiss();
                    } else {
                        T.showShort(res.optString("msg"));
                        dismiss();
                        setFailed();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or building the list, for example a response
                    // with no data object, ends in setFailed.
                    setFailed();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                T.showShort("服务器开小差");
                setFailed();
            }
        });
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
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending message 1; with handler set to null, a Timer task that fires later
        // sends nothing.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
