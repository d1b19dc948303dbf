/*
 * Shows a paged list of repair tasks fetched from repair/household/repairTasks.do, optionally
 * filtered by status. newInstance stores the type and uid, and onCreate reads them back.
 * onActivityCreated sets up a delayed progress dialog for the visible tab, loads page one through
 * init, and wires pull-to-refresh and load-more to the getdata callbacks. init replaces
 * mAppraisalList and the adapter on each success; loadmore appends to that same list and advances
 * mCurrentPage and mHasNextPage, so it depends on init having succeeded once first.
 */
package com.quadevio.aijiaxiaomei.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseListFragment;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.util.DensityUtil;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.ScreenUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ViewUtil;
import com.quadevio.aijiaxiaomei.widget.adapter.AdapterInterface;
import com.quadevio.aijiaxiaomei.widget.adapter.CommonAdapter;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.adapter.ViewCommonHolder;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务中心
 */
public class TaskListFragment extends BaseListFragment {

    /**
     * Root view from onCreateView; init's success callback looks up li_empty and background
     * through it.
     */
    private View view;
    private ListView lv;
    private XRefreshView mRefreshView;
    /**
     * Static, so every instance shares it; it carries the refresh header's last-refresh time over
     * to newly created fragments through restoreLastRefreshTime.
     */
    public static long lastRefreshTime;
    /**
     * Rows shown by the list; assigned only when init gets a successful first page, and loadmore
     * appends to it, so it stays null until init has succeeded.
     */
    private JSONArray mAppraisalList;
    /**
     * Page number last confirmed by the server; loadmore raises it before each request and winds
     * it back when that request fails.
     */
    private int mCurrentPage;
    /**
     * True only when the server sent hasNextPage equal to 1; when false, loadmore sends no
     * request.
     */
    private boolean mHasNextPage;
    /**
     * Tab type from the arguments; it is compared with the pager's current item, so it also acts
     * as the tab index, and any nonzero value adds a status filter to the request.
     */
    private int which = 0;
    private CommonAdapter madapter;
    private int uid;
    /**
     * Set to null in onDestroy so the delayed timer task stops posting to it.
     */
    private MyHandler handler;
    /**
     * After a successful init this holds the same array as mAppraisalList.
     */
    JSONArray data;

    /**
     * Packs type and uid into the arguments bundle, which the framework restores with the
     * fragment. For example, newInstance(2, uid) makes a tab that requests status=2 tasks.
     */
    static TaskListFragment newInstance(int type, int uid) {
        TaskListFragment pageFragment = new TaskListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("uid", uid);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both values fall back to 0, which means the request carries no status
        // filter.
        which = getArguments() != null ? getArguments().getInt("type") : 0;
        uid = getArguments() != null ? getArguments().getInt("uid") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.task_listview, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cxt = getActivity();
        // Reacts only to message 1. It shows the progress dialog only if this tab is still the
        // pager's current item and the first-page request has not answered yet, so a quick
        // response never shows a dialog.
        handler = new MyHandler(new HandlerInterface() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The null check covers the case where the static pager is gone by the
                        // time the delayed message arrives.
                        if (TaskCenterActivity.pager != null) {
                            if (which == TaskCenterActivity.pager.getCurrentItem() && isRequesting) {
                                progressDialog.show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });


        // Only the tab that is current when the fragment starts schedules the delayed dialog;
        // other tabs load without one.
        if (which == TaskCenterActivity.pager.getCurrentItem()) {
            initProgressDialog();
            // One-shot Timer with a 1000 ms delay. The task runs on the timer thread, so it posts
            // a message to the handler instead of touching the dialog itself.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            timer.schedule(task, 1000);
        }
        lv = (ListView) view.findViewById(R.id.list);
        mRefreshView = (XRefreshView) view.findViewById(R.id.x_refresh_view);
        // Loads page one right away, before the refresh listener is attached.
        init();

        //刷新与加载更多的回调
        final GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                init();
            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    // With no further page reported, nothing is requested and the list stays as it
                    // is.
                    if (mHasNextPage) {
                        mCurrentPage++;
                        // Captured so both failure paths can restore the counter to the page
                        // before this attempt. For example, if page 3 is loaded and the attempt at
                        // 4 fails, the counter returns to 3 and the next load-more tries 4 again.
                        final int requestedPage = mCurrentPage;
                        StringBuilder builder = new StringBuilder(
                                "repair/household/repairTasks.do?pageNum=");
                        builder.append(String.valueOf(mCurrentPage));
                        // For which = 2 and page 4 this builds
                        // repair/household/repairTasks.do?pageNum=4&pageSize=20&status=2 before
                        // urlMigrate.
                        builder.append("&pageSize=20");
                        if (which != 0) {
                            builder.append("&status=");
                            builder.append(String.valueOf(which));
                        }

                        String url = StringUtils.urlMigrate(builder
                                .toString());

                        // Uses the request tag "task", which differs from the tag that init uses.
                        VolleyManager.RequestGet(url, "task",
                                new VolleyInterface(cxt) {

                                    @Override
                                    public void onMySuccess(String result) {
                                        try {
                                            JSONObject obj = new JSONObject(
                                                    result);
                                            if (StringUtils.isResponseOK(obj
                                                    .optString("code"))) {
                                                JSONObject data = obj
                                                        .optJSONObject("data");
                                                // The server's pageNum overwrites the locally raised
                                                // counter, so the two stay in step.
                                                mCurrentPage = data
                                                        .optInt("pageNum");
                                                mHasNextPage = data
                                                        .optInt("hasNextPage") == 1;
                                                JSONArray array = data.optJSONArray("data");
                                                int length = array != null ? array.length() : 0;

                                                // A missing or empty array leaves the list unchanged
                                                // and only shows the no-more-orders text.
                                                if (array != null && length > 0) {
                                                    for (int i = 0; i < length; i++) {
                                                        JSONObject house = (JSONObject) array
                                                                .get(i);
                                                        // Appends into the list that the adapter was built
                                                        // with, then notifies it, so no new adapter is
                                                        // needed.
                                                        mAppraisalList.put(house);
                                                    }
                                                    madapter.notifyDataSetChanged();
                                                } else {
                                                    T.showShort("没有更多报修单");
                                                }
                                            } else {
                                                T.showShort(obj
                                                        .optString("msg"));
                                            }
                                        } catch (Exception e) {
                                            // A missing data object also ends up here, because the
                                            // optInt calls on a null result throw, so the page
                                            // rollback applies to it as well.
                                            mCurrentPage = requestedPage - 1;
                                            setFailed();
                                        }
                                    }

                                    @Override
                                    public void onMyError(VolleyError error) {
                                        mCurrentPage = requestedPage - 1;
                                        T.showShort("服务器开小差");
                                        setFailed();
                                    }
                                });

                    }
                } else {
                    // The message is run through runOnUiThread so it reaches the UI thread
                    // whatever thread calls loadmore.
                    cxt.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }
            }
        };


        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        // Restores the shared timestamp so the header shows the time of the last refresh from any
        // instance.
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // Auto refresh is off because init has already requested page one.
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down passes true and load-more passes false to GetData along with getdata;
                // after the call, the header's refresh time is copied into the shared static
                // field.
                new GetData(mRefreshView, true, getdata).execute();
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mRefreshView, false, getdata).execute();
            }
        });
    }


    /**
     * Requests page one with the same filter as loadmore and, on success, rebuilds the adapter and
     * the item click handler from scratch. Any rows appended by load-more are dropped.
     */
    private void init() {
        if (AppController.getInstance().isNetworkConnected()) {
            // Stays true until the success callback clears it; the delayed handler reads it to
            // decide whether to show the dialog.
            isRequesting = true;
            StringBuilder builder = new StringBuilder(
                    "repair/household/repairTasks.do?pageNum=1&pageSize=20");

            // 不等于0的时候
            if (which != 0) {
                builder.append("&status=");
                builder.append(String.valueOf(which));
            }

            String url = StringUtils.urlMigrate(builder.toString());

            VolleyManager
                    .RequestGet(url, "str_obj_task_all", new VolleyInterface(
                            cxt) {

                        @Override
                        public void onMySuccess(String result) {
                            try {
                                // Cleared before parsing, so a response that later fails to parse
                                // still stops the delayed dialog from appearing.
                                isRequesting = false;
                                JSONObject obj = new JSONObject(result);
                                if (StringUtils.isResponseOK(obj
                                        .optString("code"))) {
                                    // A good response hides the empty placeholder, shows the
                                    // refresh view and sets the gray background.
                                    view.findViewById(R.id.li_empty).setVisibility(View.GONE);
                                    mRefreshView.setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.background).setBackgroundResource(R.drawable.gray_e);
                                    JSONObject jsonData = obj
                                            .optJSONObject("data");
                                    mCurrentPage = jsonData.optInt("pageNum");
                                    mHasNextPage = jsonData.optInt("hasNextPage") == 1;
                                    data = jsonData
                                            .optJSONArray("data");
                                    // A new array replaces the old list on each refresh, so
                                    // load-more continues from the server's pageNum for this fresh
                                    // first page.
                                    mAppraisalList = data;

                                    madapter = new CommonAdapter(cxt, mAppraisalList, R.layout.item_task, new AdapterInterface() {
                                        @Override
                                        public void convert(ViewCommonHolder holder, JSONObject obj, int count) {
                                            try {
                                                int status = obj.optInt("status");

                                                final TextView tv_goto = (TextView) holder.getView(R.id.tv_goto);
                                                // The goto link shows only where count is 0 and
                                                // TaskCenterActivity.instance.count is positive;
                                                // every other row hides it, so reused views do not
                                                // keep a stale link.
                                                if (count == 0 && TaskCenterActivity.instance.count > 0) {
                                                    tv_goto.setVisibility(View.VISIBLE);
                                                    tv_goto.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            Intent pend_intent = new Intent(cxt, TaskUnApprActivity.class);
                                                            // Sends TaskCenterActivity.instance.data to
                                                            // TaskUnApprActivity under the extra "data".
                                                            pend_intent.putExtra("data", TaskCenterActivity.instance.data);
                                                            startActivity(pend_intent);
                                                        }
                                                    });

                                                } else {
                                                    tv_goto.setVisibility(View.GONE);
                                                }


                                                final TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                                                // The blue_name part wraps the category in hashes:
                                                // big "A" with small "B" gives "#A B#", followed
                                                // directly by the content in black_3.
                                                tvContent.setText(Html.fromHtml("<font color='" + getResources().getColor(R.color.blue_name) + "'>" + "#" + obj.optString("big") + " " + obj.optString("small") + "#" + "</font><font color='" + getResources().getColor(R.color.black_3) + "'>" + obj.optString("content") + "</font>"));

                                                // 时间
                                                holder.setText(R.id.tv_time, StringUtils.getPlanTimeDetail(obj.optString("createTime")));

                                                // The key is spelled "avtar" as the server sends it;
                                                // an empty value falls back to the default head
                                                // drawable.
                                                String img_url = obj.optString("avtar");
                                                CircleImageView iv_head = (CircleImageView) holder.getView(R.id.iv_head);
                                                if (!StringUtils.isEmpty(img_url)) {
                                                    GlideUtils.loadImage(img_url, R.drawable.iv_reading_index, iv_head);
                                                } else {
                                                    GlideUtils.loadImage(R.drawable.iv_head_default, R.drawable.iv_reading_index, iv_head);
                                                }
                                                // The name comes from ITianLuoUtil.getNick rather
                                                // than from the row's JSON.
                                                holder.setText(R.id.tv_name, ITianLuoUtil.getNick());

                                                HouseInfoVo houseInfoVo = new HouseInfoVo(obj.optJSONObject("houseInfo"));
                                                holder.setText(R.id.tv_address, ITianLuoUtil.getAddress(houseInfoVo.getAddress()));

                                                // If the row has no images array, optJSONArray
                                                // returns null and the length call below throws, so
                                                // the catch block handles that row.
                                                final JSONArray array = obj.optJSONArray("images");

                                                int size = array.length();
                                                GridLayout gridLayout = (GridLayout) holder.getView(R.id.gv_imgs);
                                                // Clears the old images first so a reused row view
                                                // does not keep the previous row's pictures.
                                                gridLayout.removeAllViews();

                                                if (array.length() > 0) {
                                                    gridLayout.setVisibility(View.VISIBLE);
                                                    int screenWidth = ScreenUtils.getScreenWidth(cxt);
                                                    // Width given to each image is the screen width
                                                    // minus 98 dp, converted to pixels, and passed with
                                                    // 4 to ViewUtil.createImageView.
                                                    int width = screenWidth - DensityUtil.dip2px(cxt, 98);
                                                    final List<String> list = new ArrayList<>(size);
                                                    final List<ImageView> imageList = new ArrayList<>();
                                                    for (int i = 0; i < size; i++) {
                                                        final String url = array.optString(i);
                                                        list.add(i, url);
                                                        final ImageView image_children = ViewUtil.createImageView(cxt, width, 4);
                                                        GlideUtils.loadImage(url, R.drawable.iv_reading, image_children);
                                                        gridLayout.addView(image_children);
                                                        imageList.add(image_children);
                                                        // Copied into a final local so each click handler
                                                        // opens the viewer at its own image, with all of the
                                                        // row's URLs and image views.
                                                        final int index = i;
                                                        image_children.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Copies the row's URLs into the String array that
                                                                // ImageShowActivity.startImageActivity takes.
                                                                String[] list2 = new String[list.size()];
                                                                for (int i = 0; i < list.size(); i++) {
                                                                    list2[i] = list.get(i);
                                                                }
                                                                ImageShowActivity.startImageActivity(cxt, imageList, list2, index);
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    gridLayout.setVisibility(View.GONE);
                                                }


                                                TextView tvStatus = (TextView) holder.getView(R.id.tv_status);
                                                LinearLayout li_delay = (LinearLayout) holder.getView(R.id.li_delay);

                                                // 工单延迟
                                                String delayTime = obj.optString("delayTime");
                                                if (StringUtils.isEmpty(delayTime)) {
                                                    // INVISIBLE rather than GONE keeps the delay area's
                                                    // space, so rows stay the same height with or
                                                    // without a delay.
                                                    li_delay.setVisibility(View.INVISIBLE);
                                                } else {
                                                    holder.setText(R.id.task_delay, delayTime);
                                                    li_delay.setVisibility(View.VISIBLE);
                                                }

                                                tvStatus.setText(obj.optString("updateNotice"));
                                                // Status 6 shows the notice in gray_9; every other
                                                // status uses btn_yellow.
                                                if (status != 6) {
                                                    tvStatus.setTextColor(getResources().getColor(R.color.btn_yellow));
                                                } else {
                                                    tvStatus.setTextColor(getResources().getColor(R.color.gray_9));
                                                }
                                                // Called after each row binds successfully, as well
                                                // as once after the adapter is set.
                                                dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                setFailed();
                                            }
                                        }
                                    }) {
                                        @Override
                                        public void convert(ViewCommonHolder holder, JSONObject obj) {

                                        }
                                    };
                                    lv.setAdapter(madapter);
                                    // 条目点击事件
                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            try {
                                                // The position indexes mAppraisalList directly,
                                                // which still holds after load-more, because
                                                // appended rows go to the end of the same array.
                                                JSONObject obj = (JSONObject) mAppraisalList
                                                        .get(position);

                                                Intent toApprDetail = new Intent(
                                                        cxt,
                                                        UnifiedDetailActivity.class);
                                                // The detail screen gets the type "REPAIR", the
                                                // row's integer id and a fixed title; a row without
                                                // an int id throws and goes to the catch block.
                                                toApprDetail.putExtra("type", "REPAIR");
                                                toApprDetail.putExtra("id", obj.getInt("id"));
                                                toApprDetail.putExtra("title", "报修详情");

                                                cxt.startActivity(toApprDetail);
                                                cxt.overridePendingTransition(
                                                        R.anim.in_from_right,
                                                        R.anim.out_to_left);
                                            } catch (Exception e) {
                                                setFailed();
                                            }
                                        }
                                    });
                                    dismiss();
                                } else {
                                    // A non-OK code leaves the previous list and adapter in place
                                    // and shows the server's msg.
                                    T.showShort(obj
                                            .optString("msg"));
                                }
                            } catch (Exception e) {
                                setFailed();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            // On a network error isRequesting stays true, so the delayed dialog
                            // can still appear.
                            T.showShort("服务器开小差");
                            setFailed();
                        }
                    });

        } else {
            // The message is run through runOnUiThread so it reaches the UI thread whatever thread
            // calls init.
            cxt.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending message 1 so the delayed dialog cannot appear after destruction;
        // nulling the handler makes the timer task skip sending.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

}
