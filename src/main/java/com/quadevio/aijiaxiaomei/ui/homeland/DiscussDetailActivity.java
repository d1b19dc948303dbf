/*
 * Shows one item's detail screen for type 1, 2 or 3, with the item, its vote block and a paged
 * comment list in a single ListView. onCreate reads the item id, type and browse flag from the
 * intent, then wires views and clicks. init fetches the detail into listData, while initData sets
 * up pull-to-refresh: a refresh runs getComment for page 1, and load-more appends later pages to
 * mMomentData. Each response rebuilds the adapter from both pieces, and a vote event on RxBus
 * repeats both loads. The header's right area fetches share text and builds a share link from the
 * type.
 */
package com.quadevio.aijiaxiaomei.ui.homeland;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.canstant.HttpConstant;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.DetailyAdpater;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMShareUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 议事、专题、爆料的详情页面
 */
public class DiscussDetailActivity extends BaseProgressActivity {


    /**
     * Header's right-hand area; tapping it starts the share-info request.
     */
    private LinearLayout share_info;

    private TextView mTitle;
    private Button mButton;
    /**
     * Rebuilt by both init and getComment from listData and mMomentData; the old one is released
     * before each replacement and again in onDestroy.
     */
    private DetailyAdpater mDetailyAdapter;
    /**
     * Only 1, 2 and 3 are handled; they pick the title, the analytics page name and the share path
     * segment. Any other value keeps the layout's title.
     */
    private int mType;
    private ListView list;
    private ListView mListView;

    /**
     * Null until the first getComment success, which replaces it; load-more appends to it. Its
     * index i is list row i + 2.
     */
    private JSONArray mMomentData;
    /**
     * Detail object from the last successful init response.
     */
    private JSONObject listData;

    /**
     * Nick of the last clicked comment, passed to the reply screen with commentId.
     */
    private String name;

    private int itemId;
    private int commentId;
    private int optionIds;
    private int voteId;

    /**
     * When true, the detail request adds isBrowse=Y.
     */
    private boolean first;

    /**
     * Cancelled in onDestroy so vote events stop reloading this screen.
     */
    private Subscription mVoteSubscription;

    private XRefreshView mRefreshView;
    /**
     * 1 from the server means another page exists. Load-more requests only when this is 1; any
     * other value resets paging.
     */
    private int hasNextPage = 0;
    /**
     * Page last requested; getComment sets it to 1 and load-more raises it before each request.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclose_detaily);
        // cxt is the context used by the click listeners and every request callback below.
        cxt = this;
        // A missing extra gives itemId 0 and type 0.
        itemId = getIntent().getIntExtra("itemId", 0);
        mType = getIntent().getIntExtra("type", 0);
        first = getIntent().getBooleanExtra("first", false);
        StatusBarUtils.setStatusBar(this);
        setLeftBack();
        // 控件初始化
        initView();
        // 点击事件的初始化
        initClick();
        // 初始化数据
        init();
        // onResume also calls initData, so on a first start the refresh setup and initial comment
        // load run twice.
        initData();
        switch (mType) {
            case 1:
                mTitle.setText("议事详情");
                break;
            case 2:
                mTitle.setText("专题详情");
                break;
            case 3:
                mTitle.setText("爆料详情");
                break;
        }
        // Subscribed after the first loads start.
        bindEvent();
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {
        // A "rx_bus_post_vote" event reloads the detail and restarts the comments from page 1, so
        // vote changes elsewhere show up here.
        mVoteSubscription = RxBus.getDefault().registOnUiThread("rx_bus_post_vote")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        init();
                        initData();

                    }
                });
    }

    private void initView() {
        share_info = (LinearLayout) findViewById(R.id.header_right);
        mButton = (Button) findViewById(R.id.submit);
        mTitle = (TextView) findViewById(R.id.header_title);
        mListView = (ListView) findViewById(R.id.pts_list);
        mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
    }

    private void initClick() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replies to the item itself: comment id 0, together with an empty name.
                ReplayDiscloseActivity.navTo(cxt, itemId, 0, "");
            }
        });
        // Comment rows open the reply screen aimed at the tapped comment.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 and 1 are the item and its vote block and open nothing. Comments start at
                // row 2, so row 2 maps to mMomentData index 0 and row 6 to index 4.
                if (position == 0 || position == 1) {
                    return;
                }
                JSONObject obj = (JSONObject) mMomentData.opt(position - 2);
                // A row with no matching comment (opt returns null) keeps the commentId and name
                // from the last click.
                if (obj != null) {
                    commentId = obj.optInt("commentId");
                    name = obj.optString("nick");
                }
                ReplayDiscloseActivity.navTo(cxt, itemId, commentId, name);
            }
        });

        share_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRightGetShareParams();
            }
        });
    }

    /**
     * Static, so every instance of this screen shares it. The pull header of a new instance shows
     * the time of the last refresh on any of them.
     */
    public static long lastRefreshTime = 0L;

    /**
     * GetData gets true from onRefresh and the initial load, and false from onLoadMore. Refresh
     * maps to getComment and load-more to the next-page request below.
     */
    private void initData() {
        GetDataInterface dataInterface = new GetDataInterface() {
            @Override
            public void refresh() {
                getComment();
            }

            @Override
            public void loadmore() {
                // Offline, load-more only shows a toast and leaves pageNum and hasNextPage
                // unchanged.
                if (!AppController.getInstance().isNetworkConnected()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                    return;
                }
                if (hasNextPage == 1) {
                    // pageNum goes up before the request, so a page of 20 is asked for once per
                    // load-more. A refresh starts again from page 1.
                    pageNum++;
                    String url = StringUtils.urlMigrate("protect/commentList.do?id=" + itemId + "&pageNum=" + pageNum + "&pageSize=20");
                    VolleyManager.RequestGet(url, "homeland_detail_comment", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                if (StringUtils.isResponseOK(json.optString("code"))) {
                                    JSONObject data = json.optJSONObject("data");

                                    // The server's flag replaces the local one, so the last page
                                    // sets it to something other than 1 and load-more stops.
                                    hasNextPage = data.optInt("hasNextPage");
                                    JSONArray array = data.optJSONArray("data");
                                    for (int i = 0, len = array.length(); i < len; i++) {
                                        JSONObject object = (JSONObject) array.get(i);
                                        // Each comment is appended in server order after those
                                        // already shown, then the adapter is told the data
                                        // changed.
                                        mMomentData.put(object);
                                    }
                                    mDetailyAdapter.notifyDataSetChanged();

                                } else {
                                    // A non-OK code resets paging, so load-more does nothing until
                                    // a refresh sets hasNextPage again.
                                    hasNextPage = 0;
                                    pageNum = 1;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            // Undoes the increment made before the request, so a retry asks for
                            // the same page. Example: pageNum 2 becomes 3, the request fails, and
                            // it goes back to 2.
                            pageNum--;
                            T.showShort("服务器开小差");
                        }
                    });
                } else {
                    // No next page: paging goes back to page 1 and nothing is requested.
                    hasNextPage = 0;
                    pageNum = 1;
                }

            }
        };
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        // Restores the shared static time so the header can show when the last refresh happened.
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mRefreshView, true, dataInterface).execute();
                // Saves the refresh view's last refresh time into the shared static after each
                // pull refresh.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new GetData(mRefreshView, false, dataInterface).execute();
            }
        });
        // Starts a refresh at setup, so getComment runs without a pull.
        new GetData(mRefreshView, true, dataInterface).execute();
    }

    private void getComment() {
        if (!AppController.getInstance().isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        // A refresh always restarts at page 1, whatever load-more had reached.
        pageNum = 1;
        String url = StringUtils.urlMigrate("protect/commentList.do?id=" + itemId + "&pageNum=" + pageNum + "&pageSize=20");
        VolleyManager.RequestGet(url, "homeland_detail_comment", new VolleyInterface(cxt) {

            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (StringUtils.isResponseOK(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        // The flag is updated before the array is replaced, so load-more checks it
                        // against the new first page.
                        hasNextPage = data.optInt("hasNextPage");
                        // Replaces the whole comment array and builds a new adapter, attached to
                        // the list with whatever listData holds at that moment.
                        mMomentData = data.getJSONArray("data");
                        // The replaced adapter is released before the new one takes its place.
                        if (mDetailyAdapter != null) {
                            mDetailyAdapter.release();
                        }
                        mDetailyAdapter = new DetailyAdpater(listData, mMomentData, cxt);
                        mListView.setAdapter(mDetailyAdapter);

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
    }

    private void init() {
        if (!AppController.getInstance().isNetworkConnected()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
            return;
        }
        // The browse flag only changes the query string; the response is handled the same either
        // way.
        String url = first ? StringUtils.urlMigrate("protect/detail.do?id=" + itemId + "&isBrowse=Y")
                : StringUtils.urlMigrate("protect/detail.do?id=" + itemId);
        VolleyManager.RequestGet(url, "homeland_detail", new VolleyInterface(cxt) {

            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (StringUtils.isResponseOK(json.optString("code"))) {
                        // Stored even when no comments have loaded yet, so a later getComment
                        // builds its adapter with it.
                        listData = json.optJSONObject("data");
                        // Detail data rebuilds the adapter here; it goes on the list at once
                        // when the replies are already loaded, else when getComment runs.
                        if (mDetailyAdapter != null) {
                            mDetailyAdapter.release();
                        }
                        mDetailyAdapter = new DetailyAdpater(listData, mMomentData, cxt);
                        if (mMomentData != null) {
                            mListView.setAdapter(mDetailyAdapter);
                        }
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
    }

    private void clickRightGetShareParams() {
        // Logs a fixed tag and message before each share-info request.
        L.e("umengsocial", "友盟分享版本: 7.2.1");
        String url = StringUtils.urlMigrate("protect/shareInfo.do?itemId=" + itemId);
        VolleyManager.RequestGet(url, "share_info_request", new VolleyInterface(this) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (StringUtils.isResponseOK(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        String title = data.optString("title");
                        String iconUrl = data.optString("iconUrl");
                        String content = data.optString("content");
                        // Sharing happens only on an OK code; the title, icon URL and content come
                        // from the response's data object.
                        share(title, iconUrl, content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed share-info request shows nothing, unlike the other requests here.
            @Override
            public void onMyError(VolleyError error) {
            }
        });
    }

    /**
     * 向好友分享
     */
    private void share(String title, String iconurl, String content) {
        // The bundled logo is used as the share image; the iconurl argument is not used.
        Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        String url;
        String type = null;
        switch (mType) {
            case 1:
                type = "yishi";
                break;
            case 2:
                type = "zhuanti";
                break;
            case 3:
                type = "baoliao";
                break;
        }
        // Example: mType 2 and itemId 15 give host_dis_share + "/zhuanti?id=15&type=zhuanti".
        url = HttpConstant.host_dis_share + "/" + type + "?id=" + itemId + "&type=" + type;
        UMShareUtils.share(this, url, title, content, shareBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page names passed to the analytics helper on resume match those given on pause.
        switch (mType) {
            case 1:
                UMengUtils.setUMengActNameResume("议事详情", this);
                break;
            case 2:
                UMengUtils.setUMengActNameResume("专题详情", this);
                break;
            case 3:
                UMengUtils.setUMengActNameResume("爆料详情", this);
                break;
        }
        // Runs each time the screen comes to the front, which sets up a new listener and reloads
        // comments from page 1.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the resume call in onResume for the same type.
        switch (mType) {
            case 1:
                UMengUtils.setUMengActNamePause("议事详情", this);
                break;
            case 2:
                UMengUtils.setUMengActNamePause("专题详情", this);
                break;
            case 3:
                UMengUtils.setUMengActNamePause("爆料详情", this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a vote event after the screen is gone would still run init and initData.
        if (mVoteSubscription != null) {
            mVoteSubscription.unsubscribe();
        }
        if (mDetailyAdapter != null) {
            mDetailyAdapter.release();
        }
    }

    /**
     * 跳转到详情页
     *
     * @param cxt
     * @param itemId 详情的id
     * @param type   类型：1 议事，2 专题，3 爆料
     * @param first  是否在请求详情时带上浏览标记
     */
    public static void navTo(Context cxt, int itemId, int type, boolean first) {
        // The extras are the ones onCreate reads, under the same key names.
        Intent intent = new Intent(cxt, DiscussDetailActivity.class);
        // Item id, type and the browse flag go into intent extras, so each instance keeps its own.
        intent.putExtra("itemId", itemId);
        intent.putExtra("type", type);
        intent.putExtra("first", first);
        cxt.startActivity(intent);
    }
}
