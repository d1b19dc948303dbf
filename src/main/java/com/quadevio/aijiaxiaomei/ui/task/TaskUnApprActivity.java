/*
 * Shows a paged list of repair tasks still awaiting the user's evaluation, loaded by POST requests
 * to one endpoint. The first page comes either from the "data" intent extra or from init(). In
 * both cases dealData parses it into the shared JSONArray and builds the adapter and the item
 * click handler. Load-more requests append to that same array, using lastId as the paging cursor.
 * Pull-to-refresh and load-more both run through GetData with the GetDataInterface callbacks, and
 * each row opens either the evaluation screen or the detail screen.
 */
package com.quadevio.aijiaxiaomei.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.appraisal.ApprFeedBackActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.util.DensityUtil;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.ScreenUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.ViewUtil;
import com.quadevio.aijiaxiaomei.widget.adapter.CommonAdapter;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.adapter.ViewCommonHolder;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskUnApprActivity extends BaseProgressActivity {
    private ListView list;
    private LinearLayout li_empty;
    private CommonAdapter madapter;
    /**
     * Holds every loaded task. dealData replaces it with the first page and loadmore appends to
     * it. The adapter and the item click handler both read from it, so a list position is also an
     * index here.
     */
    private JSONArray data;
    /**
     * Endpoint name passed through StringUtils.url for both first-page and load-more requests.
     */
    private String url = "task_list_yx_block";
    /**
     * Paging cursor: the id of the last task received, sent as "id" by loadmore. It is 0 until a
     * page has been parsed.
     */
    private int lastId = 0;
    /**
     * Running count of loaded tasks, set to the first page's size and raised by each appended
     * page.
     */
    private int nowSize = 0;
    private XRefreshView mRefreshView;
    /**
     * Page size sent as "num" on every request.
     */
    private final int getCount = 10;
    /**
     * Set to true once a load-more request returns an empty array.
     */
    private boolean noMore = false;

    /**
     * Static reference to the running activity, set in onCreate and cleared in onDestroy.
     */
    public static TaskUnApprActivity instance;
    /**
     * Static, so the last pull-refresh time outlives this instance; it is restored into the
     * refresh view in onCreate and updated after each refresh.
     */
    public static long lastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.through_list);
        // cxt must be set before any request or adapter is built, since they all use it as their
        // context.
        cxt = this;
        instance = this;
        setTitle("未评价");
        list = (ListView) findViewById(R.id.pts_list);
        li_empty = (LinearLayout) findViewById(R.id.li_empty);
        mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
        StatusBarUtils.setStatusBar(this);
        setLeftBack();
        // A non-empty "data" extra is treated as an already-fetched first page and rendered
        // without a request; otherwise the list stays empty until a refresh.
        String dataStr = getIntent().getStringExtra("data");
        if(!StringUtils.isEmpty(dataStr)){
            dealData(dataStr);
        }
        // Callbacks handed to GetData: refresh reloads the first page through init, and loadmore
        // fetches the page after lastId.
        GetDataInterface getdata = new GetDataInterface() {
            @Override
            public void refresh() {
                init();


            }

            @Override
            public void loadmore() {
                if (AppController.getInstance().isNetworkConnected()) {
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("id", String.valueOf(lastId));
                    m.put("num", String.valueOf(getCount));
                    m.put("uid", String.valueOf(AppController.uid));
                    m.put("s", "9");
                    VolleyManager.RequestPost(StringUtils.url(url), "feed", m, new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                // The server marks the end of the list with the literal "[]";
                                // nothing is appended in that case.
                                if (result.equals("[]")) {
                                    T.showShort("没有更多未评价报修单");
                                    noMore = true;
                                    dismiss();
                                } else {
                                    JSONArray adata = new JSONArray(result);
                                    int size = adata.length();
                                    // Example: with 10 tasks loaded and a new page of 10 whose
                                    // last id is 57, nowSize becomes 20 and the next loadmore asks
                                    // for tasks after id 57.
                                    nowSize += size;
                                    lastId = ((JSONObject) adata.get(size - 1)).optInt("id");
                                    for (int i = 0; i < size; i++) {
                                        JSONObject one = (JSONObject) adata.get(i);
                                        // Appending in place keeps the array the adapter already
                                        // holds, so notifyDataSetChanged is enough to show the new
                                        // rows.
                                        data.put(one);
                                    }
                                    madapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                setFailed();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                            setFailed();
                        }
                    });
                } else {
                    // The toast goes through runOnUiThread so it runs on the main thread whichever
                    // thread calls loadmore.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }

            }
        };
        // Both pull directions are enabled and auto refresh is off, so at start only what the
        // intent supplied is shown.
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mRefreshView, true, getdata).execute();
                // The refresh time is saved into the static field so a later instance shows the
                // same last-refresh time.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mRefreshView, false, getdata).execute();

            }

        });
        dismiss();
    }

    /**
     * Requests the first page without an id cursor. On success dealData rebuilds the array and
     * adapter from scratch, dropping any appended pages. A failed request only shows a toast.
     */
    public void init() {
        if (AppController.getInstance().isNetworkConnected()) {
            Map<String, String> m = new ArrayMap<String, String>();
            m.put("uid", String.valueOf(AppController.uid));
            m.put("s", "9");
            m.put("num", String.valueOf(getCount));
            VolleyManager.RequestPost(StringUtils.url(url), "task_unappr", m,
                    new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            dealData(result);
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");

                        }
                    });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * "[]" switches to the empty view and hides the list. Any other text must parse as a non-empty
     * JSON array of task objects, or the catch calls setFailed. It records the page size and last
     * id for paging, then builds a new adapter and click handler over the new array.
     */
    private void dealData(String result) {
        try {
            if (result.equals("[]")) {
                li_empty.setVisibility(View.VISIBLE);
                mRefreshView.setVisibility(View.GONE);
                dismiss();
            } else {
                li_empty.setVisibility(View.GONE);
                mRefreshView.setVisibility(View.VISIBLE);
                data = new JSONArray(result);
                nowSize = data.length();
                int aDataSize = data.length();
                // Example: a page whose last object has id 42 sets lastId to 42; optInt gives 0 if
                // that object has no id.
                lastId = ((JSONObject) data.get(aDataSize - 1)).optInt("id");
                madapter = new CommonAdapter(cxt, data, R.layout.item_task) {
                    @Override
                    public void convert(ViewCommonHolder helper, JSONObject one) {
                        try {
                            TextView task_content = (TextView) helper.getView(R.id.tv_content);
                            int blueColor = getResources().getColor(R.color.blue_name);
                            int blackColor = getResources().getColor(R.color.black_3);
                            // Builds the headline as HTML: "#big small#" in the blue resource
                            // color, then the content in the black resource color, with the colors
                            // inserted as integers.
                            String result = "<font color='"+blueColor+"'>" + "#" + one.optString("big") + " " + one.optString("small")+ "#" + "</font>" +"<font color='"+blackColor+"'>"+ one.optString("content") +"</font>";

                            task_content.setText(Html.fromHtml(result));
                            // create_time is read with get, which throws if the key is missing and
                            // sends the row to the catch.
                            helper.setText(R.id.tv_time, StringUtils.TimeStampToDate(one.get("create_time").toString(), "yyyy-MM-dd HH:mm"));
                            // The avatar and the nickname below come from app-wide data for the
                            // current user, not from the task, so every row shows the same person.
                            String headImgUrl = AppConfig.getInstance().getHeadImg_url();
                            CircleImageView headImg = (CircleImageView) helper.getView(R.id.iv_head);
                            if (!StringUtils.isEmpty(headImgUrl)) {
                                GlideUtils.loadImage(headImgUrl,R.drawable.iv_reading_index,headImg);
                            } else {
                                GlideUtils.loadImage(R.drawable.iv_head_default,R.drawable.iv_reading_index,headImg);
                            }
                            helper.setText(R.id.tv_name, ITianLuoUtil.getNick());
                            String address = new HouseInfoVo(one.optJSONObject("house_info")).getAddress();
                            helper.setText(R.id.tv_address, ITianLuoUtil.getAddress(address));

                            JSONArray images = null;
                            images = one.optJSONArray("images");
                            int imgNum = images.length();
                            GridLayout gv = (GridLayout) helper.getView(R.id.gv_imgs);
                            // Old children are removed first because a recycled row may still hold
                            // the previous task's thumbnails.
                            gv.removeAllViews();
                            if (images.length() > 0) {
                                gv.setVisibility(View.VISIBLE);
                                int width = ScreenUtils.getScreenWidth(cxt);
                                // Thumbnail size is worked out from the screen width minus 98dp.
                                int imgWidth = width - DensityUtil.dip2px(cxt, 98);
                                // Keeps the plain image URLs for the full-size viewer, while the
                                // thumbnails load through StringUtils.urlNewImg.
                                final List<String> proImgs = new ArrayList<String>(imgNum);// 大图地址
                                final List<View> imageViewsTh = new ArrayList<>();// 缩略图控件
                                for (int t = 0; t < imgNum; t++) {
                                    String imgUrl = images.optString(t);
                                    proImgs.add(t, imgUrl);
                                    // The loop index is copied to a final local so each click
                                    // opens the viewer at the image that was tapped.
                                    final int index = t;
                                    ImageView imageView = ViewUtil.createImageView(cxt, imgWidth, 4);
                                    GlideUtils.loadImage(StringUtils.urlNewImg(imgUrl),R.drawable.iv_reading,imageView);
                                    gv.addView(imageView);
                                    imageViewsTh.add(imageView);
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The URL list is copied into an array at click time,
                                            // because the viewer takes a String array.
                                            String[] s = new String[proImgs.size()];
                                            for (int i = 0; i < proImgs.size(); i++)
                                                s[i] = proImgs.get(i);
                                            ImageShowActivity.startImageActivity(cxt, imageViewsTh, s, index);
                                        }
                                    });
                                }

                            } else {
                                gv.setVisibility(View.GONE);
                            }
                            TextView status = (TextView) helper.getView(R.id.tv_status);
                            // This screen always hides the status label and shows the evaluate
                            // button.
                            status.setVisibility(View.GONE);
                            TextView tv_appraise = (TextView) helper.getView(R.id.tv_appraise);
                            tv_appraise.setVisibility(View.VISIBLE);
                            tv_appraise.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(cxt, ApprFeedBackActivity.class);
                                    // The evaluation screen gets the task id and a type of 3.
                                    it.putExtra("id", one.optInt("id"));
                                    it.putExtra("type", 3);
                                    startActivity(it);
                                    cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                }
                            });

                            LinearLayout li_delay = (LinearLayout) helper.getView(R.id.li_delay);
                            String StrDelay = one.optString("delay_time");
                            // With no delay_time the delay row is made INVISIBLE rather than GONE,
                            // so it still takes its space in the layout.
                            if (StringUtils.isEmpty(StrDelay)) {
                                li_delay.setVisibility(View.INVISIBLE);
                            } else {
                                helper.setText(R.id.task_delay, StrDelay);
                                li_delay.setVisibility(View.VISIBLE);
                            }
                            dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailed();
                        }
                    }
                };
                list.setAdapter(madapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            // The position indexes straight into data, which holds only while the
                            // list has no header views.
                            JSONObject one = (JSONObject) data.get(position);
                            Intent i = new Intent(cxt, UnifiedDetailActivity.class);

                            i.putExtra("type", "REPAIR");
                            // getInt throws if the task has no id; the catch then calls setFailed
                            // instead of opening the detail screen.
                            i.putExtra("id", one.getInt("id"));
                            i.putExtra("title", "报修详情");
                            cxt.startActivity(i);
                            cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        } catch (Exception e) {
                            setFailed();
                        }
                    }
                });
                dismiss();
            }

        } catch (Exception e) {
            setFailed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page to analytics under its page name; paired with the pause call in
        // onPause.
        UMengUtils.setUMengActNameResume("未评价",this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("未评价",this);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference stops it from holding on to the destroyed activity.
        instance = null;
        super.onDestroy();
    }
}
