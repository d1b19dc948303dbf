/*
 * Shows one discussion, topic or report item with its paged comment list, and lets the user share
 * it, reply to it or reply to a comment. onCreate reads the item id and type from intent extras
 * or, when no id is given, from the launch URI. init then fetches the item detail, and initData
 * wires the pull-to-refresh view: refresh runs getComment for page one and load-more appends later
 * pages. Both responses fill the shared fields listData and mMomentData, and the adapter that ends
 * up on the list is built once both have arrived. RxBus events reload the item, switch to another
 * one or reinstall the row click handler, and onDestroy drops those subscriptions and releases the
 * adapter.
 */
package com.quadevio.aijiaxiaomei.ui.homeland;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.canstant.HttpConstant;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.adapter.DetailyAdpater;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMShareUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.adapter.GetData;
import com.quadevio.aijiaxiaomei.widget.adapter.GetDataInterface;
import com.quadevio.aijiaxiaomei.widget.dialog.NickSettingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 议事、专题、爆料详情
 */
public class DiscloseDetailActivity extends BaseProgressActivity {
    private XRefreshView mRefreshView;
    private Button mButton;
    private DetailyAdpater mDetailyAdapter;
    private TextView mTitle;
    private LinearLayout share_info;
    private ListView mListView;
    /**
     * Item detail from the detail response. It is null until init succeeds and again right after a
     * jump event, and every new adapter gets it together with mMomentData.
     */
    private JSONObject listData;
    /**
     * Comments for the item: getComment replaces this array with page one and loadmore appends
     * later pages to it.
     */
    private JSONArray mMomentData;
    /**
     * mType, itemId and first come from the intent extras that navTo sets, so each instance keeps
     * its own.
     */
    private int mType;//类型：1议事 2专题 3爆料
    private int itemId = -1;
    /**
     * Static, so the last pull-refresh time is shared by every instance and restored into each new
     * refresh view.
     */
    public static long lastRefreshTime = 0;
    /**
     * Built on the first reply tap made without a nick, then reused on later taps.
     */
    private NickSettingDialog nickDialog;
    private boolean first = false; // 是否第一次进来
    /**
     * Holds every RxBus subscription made in bindEvent so onDestroy can unsubscribe them all.
     */
    private List<Subscription> mSubscriptions = new ArrayList<>();

    /**
     * Last tapped comment. If a tapped row has no comment entry, the reply screen gets the values
     * from the previous tap.
     */
    private int commentId = 0;
    private String name;  // 点击后要回复的用户名
    /**
     * 1 means the server reported another page, and only then does loadmore send a request.
     */
    private int hasNextPage = 0;   //是否有更多数据
    /**
     * Last page fetched. getComment sets it to 1, loadmore raises it before a request and lowers
     * it again if that request fails.
     */
    private int pageNum = 1; // 第几页（默认第一页）



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclose_detaily);
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setLeftBack();
        // Views must be looked up before init, initData and the title switch below touch them.
        initView();
        initClick();
        itemId = getIntent().getIntExtra("itemId", -1);
        mType = getIntent().getIntExtra("type", 0);
        first = getIntent().getBooleanExtra("first", false);
        // The deep-link branch only runs when the intent carries no item id.
        if (itemId == -1) {
            Uri data = getIntent().getData();
            String id = data.getQueryParameter("id");
            // Integer.parseInt throws NumberFormatException when the id parameter is absent or not
            // a number.
            itemId = Integer.parseInt(id);
            String type = data.getQueryParameter("type");
            // A type other than these three names leaves mType at 0.
            if ("baoliao".equals(type)) {
                mType = 3;
            } else if ("zhuanti".equals(type)) {
                mType = 2;
            } else if ("yishi".equals(type)) {
                mType = 1;
            }
        }
        // init and initData each send their own request, so the detail and the first comment page
        // load side by side.
        init();
        //评论的初始化
        initData();

        // With type 0 no case matches and the title text is left as it was.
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
        bindEvent();
    }

    /**
     * Subscribes to three bus events on the UI thread and keeps each subscription for onDestroy.
     */
    private void bindEvent() {
        // A posted vote reloads both the detail and page one of the comments for the current item.
        mSubscriptions.add(RxBus.getDefault().registOnUiThread("rx_bus_post_vote")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object o) {
                        initData();
                        init();
                        if (mDetailyAdapter != null) {
                            mDetailyAdapter.notifyDataSetChanged();
                        }
                    }
                }));
        // Only Integer payloads pass the filter. The value is taken as the id of a discussion item
        // to show in this same screen.
        mSubscriptions.add(RxBus.getDefault()
                .registOnUiThread("rx_bus_disclose_jump_discuss_refresh_activiy_event")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return o instanceof Integer;
                    }
                })
                .cast(Integer.class)
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable.toString());
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Both data fields are cleared before the reloads, so init will not attach
                        // an adapter until getComment has fresh comments, and the old comments
                        // cannot be tapped meanwhile.
                        mType = 1;
                        mTitle.setText("议事详情");
                        itemId = integer;
                        listData = null;
                        mMomentData = null;
                        init();
                        initData();
                        if (mDetailyAdapter != null) {
                            mDetailyAdapter.notifyDataSetChanged();
                        }
                    }
                }));

        //列表项点击
        mSubscriptions.add(RxBus.getDefault().registOnUiThread("rx_bus_fix_click")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // Positions 0 and 1 are treated as header rows, so list position i
                                // maps to comment i - 2. For example, tapping position 2 replies
                                // to the first comment. While a jump's reload is on
                                // its way the comments are cleared and a tap opens nothing.
                                if (i != 0 && i != 1 && mMomentData != null) {
                                    JSONObject comment = (JSONObject) mMomentData.opt(i - 2);
                                    if (comment != null) {
                                        commentId = comment.optInt("commentId");
                                        name = comment.optString("nick");
                                    }
                                    ReplayDiscloseActivity.navTo(cxt, itemId, commentId, name);
                                }
                            }
                        });
                    }
                }));
    }

    private void initView() {
        share_info = (LinearLayout) findViewById(R.id.header_right);
        share_info.setVisibility(View.INVISIBLE);
        mButton = (Button) findViewById(R.id.submit);
        mTitle = (TextView) findViewById(R.id.header_title);
        mListView = (ListView) findViewById(R.id.pts_list);
        mRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);

    }

    /**
     * Wires the reply button, the comment rows and the share button.
     */
    private void initClick() {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断是否设置过昵称 没有的话 就弹出来
                String nick = AppConfig.getInstance().getKeyValue("nick");
                // An empty stored nick means none has been set, so the user must choose one before
                // replying.
                if ("".equals(nick)) {
                    if (nickDialog == null) {
                        nickDialog = new NickSettingDialog(cxt);
                    }
                    // Saving in the dialog goes through postDetail, which opens the reply screen
                    // only after the server accepts the nick.
                    nickDialog.setYesOnclickListener("保存", new NickSettingDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick(String edit_str) {
                            postDetail(edit_str);
                        }
                    });
                    nickDialog.show();
                } else {
                    // Replies to the item itself: comment id 0.
                    ReplayDiscloseActivity.navTo(cxt, itemId, 0, "");
                }
            }
        });

        // Same position rule as the bus-installed listener: rows 0 and 1 are skipped, and nothing
        // happens before comments have loaded.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (i != 0 && i != 1 && mMomentData != null) {
                    JSONObject comment = (JSONObject) mMomentData.opt(i - 2);
                    if (comment != null) {
                        commentId = comment.optInt("commentId");
                        name = comment.optString("nick");
                    }
                    ReplayDiscloseActivity.navTo(cxt, itemId, commentId, name);
                }
            }
        });

        share_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share button starts invisible in initView, so this runs only once it has
                // been made visible.
                clickRightGetShareParams();
            }
        });
    }

    //更新数据
    private void postDetail(final String edit_str) {
        if (AppController.getInstance().isNetworkConnected()) {
            // An empty nick is rejected locally and no request is sent.
            if (edit_str.equals("")) {
                T.showShort("内容不能为空");
            } else {
                Map<String, String> params = new ArrayMap<>();
                params.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
                params.put("nick", edit_str);
                VolleyManager.RequestPost(StringUtils.url("feed_my_brief"), "modfiy", params, new VolleyInterface(cxt, true) {
                    @Override
                    public void onMySuccess(String result) {
                        // Only this exact response text counts as the nick already being set. Any
                        // other successful response is treated as a saved nick.
                        if (result.equals("{\"status\":0}")) {// 设置过昵称了
                            T.showShort(getString(R.string.txt_nick_tip));
                        } else {
                            T.showShort("昵称设置成功");
                            if (nickDialog != null) {
                                nickDialog.dismiss();
                            }
                            AppConfig.getInstance().setNick(edit_str);
                            // The static instance is non-null only while that screen exists, so
                            // this updates its displayed name in place.
                            if (NeibMsgActivity.instance != null) {
                                NeibMsgActivity.instance.setName(edit_str);
                            }
                            //跳到评论页
                            ReplayDiscloseActivity.navTo(cxt, itemId, 0, "");
                        }
                    }

                    @Override
                    public void onMyError(VolleyError err) {
                        T.showShort("服务器开小差");
                        L.d("err=" + err.getMessage());
                    }
                });
            }
        } else {
            // Without a network connection no request is sent and only the toast is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    //加载更多
    //刷新控件
    private void initData() {
        // refresh reloads page 1. loadmore appends the following page to the existing comments.
        GetDataInterface getdata = new GetDataInterface() {

            @Override
            public void refresh() {
                getComment();
            }

            @Override
            public void loadmore() {
                // 上拉加载更多评论
                if (AppController.getInstance().isNetworkConnected()) {
                    // When the last response reported no next page, the counters go back to page 1
                    // and no request is sent.
                    if (hasNextPage != 1) {
                        hasNextPage = 0;
                        pageNum = 1;
                    } else {
                        // For example, with pageNum 1 and hasNextPage 1, this requests pageNum=2
                        // with 20 comments per page.
                        pageNum += 1;
                        VolleyManager.RequestGet(StringUtils.urlMigrate("protect/commentList.do?id=" + itemId + "&pageNum=" + pageNum + "&pageSize=20"), "homeland_detail_comment", new VolleyInterface(cxt) {
                            @Override
                            public void onMySuccess(String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (!StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                        // A non-OK code stops paging by resetting both counters.
                                        hasNextPage = 0;
                                        pageNum = 1;
                                    } else {
                                        JSONObject data = jsonObject.optJSONObject("data");
                                        hasNextPage = data.optInt("hasNextPage");
                                        JSONArray dataArray = data.optJSONArray("data");
                                        int len = dataArray.length();
                                        for (int i = 0; i < len; i++) {
                                            JSONObject comment = (JSONObject) dataArray.get(i);
                                            // New comments go onto the end of mMomentData, the
                                            // array handed to the adapter when page one loaded,
                                            // and the adapter is then told to redraw.
                                            mMomentData.put(comment);
                                        }
                                        mDetailyAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onMyError(VolleyError err) {
                                // Undoes the increment, so the next load-more asks for the same
                                // page again.
                                pageNum -= 1;
                                T.showShort("服务器开小差");
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort("网络不给力");
                        }
                    });
                }

            }
        };

        // Pull-down and pull-up are both enabled, and the header shows the refresh time shared
        // through the static field.
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        mRefreshView.restoreLastRefreshTime(lastRefreshTime);

        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        // Auto refresh is off because the first load is started explicitly below.
        mRefreshView.setAutoRefresh(false);

        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new GetData(mRefreshView, true, getdata).execute();
                // Saved to the static field right after starting, so the next screen restores this
                // time.
                lastRefreshTime = mRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // false selects the load-more path of getdata.
                new GetData(mRefreshView, false, getdata).execute();
            }
        });
        // Starts a refresh straight away with the same flag that onRefresh passes. Because
        // onResume also calls initData, a new screen sends this first load from both onCreate and
        // onResume.
        new GetData(mRefreshView, true, getdata).execute();
    }

    //获取评论信息
    private void getComment() {
        // Loads page one of the comments and rebuilds the list adapter from it.
        if (AppController.getInstance().isNetworkConnected()) {
            // A refresh always restarts paging, so a later load-more asks for page 2.
            pageNum = 1;
            VolleyManager.RequestGet(StringUtils.urlMigrate("protect/commentList.do?id=" + itemId + "&pageNum=" + pageNum + "&pageSize=20"), "homeland_detail_comment", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // With a non-OK code the current comments and adapter are kept as they
                        // were.
                        if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            hasNextPage = data.optInt("hasNextPage");
                            // Unlike loadmore, this replaces the whole array, dropping any pages
                            // appended earlier.
                            mMomentData = data.getJSONArray("data");
                            if (mDetailyAdapter != null) {
                                // The old adapter is released before a new one takes its place,
                                // and the same happens in init and onDestroy.
                                mDetailyAdapter.release();
                            }
                            // listData may still be null here if the detail has not arrived yet.
                            // init then builds another adapter once it does.
                            mDetailyAdapter = new DetailyAdpater(listData, mMomentData, cxt);
                            mListView.setAdapter(mDetailyAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError err) {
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
     * Fetches the item detail for itemId and stores it in listData.
     */
    private void init() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = "protect/detail.do?id=" + itemId;
            // While first is true, every init() call sends isBrowse=Y, including reloads triggered
            // by bus events, because nothing in this class clears the flag.
            if (first) {
                url += "&isBrowse=Y";
            }

            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "homeland_detail",
                    new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                    // The adapter built here uses the current mMomentData. When
                                    // the replies are already loaded it goes on the list at once,
                                    // so a detail answered after them is shown too.
                                    listData = jsonObject.optJSONObject("data");
                                    //拼接数据
                                    if (mDetailyAdapter != null) {
                                        mDetailyAdapter.release();
                                    }
                                    mDetailyAdapter = new DetailyAdpater(listData, mMomentData, cxt);
                                    if (mMomentData != null) {
                                        // If the comments are still pending, the adapter is built
                                        // but not attached. getComment later builds its own
                                        // adapter from the stored listData.
                                        mListView.setAdapter(mDetailyAdapter);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError err) {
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
     * Fetches the title, icon address and text for sharing this item from the server, then hands
     * them to share.
     */
    private void clickRightGetShareParams() {
        if (AppController.getInstance().isNetworkConnected()) {
            L.e("umengsocial", "友盟分享版本: 7.2.1");
            VolleyManager.RequestGet(StringUtils.urlMigrate("protect/shareInfo.do?itemId=" + itemId), "share/info",
                    new VolleyInterface(this) {
                        @Override
                        public void onMySuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (StringUtils.isResponseOK(jsonObject.optString("code"))) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    String title = data.optString("title");
                                    String iconUrl = data.optString("iconUrl");
                                    String content = data.optString("content");
                                    // Only title and content are used for the share. The thumbnail
                                    // comes from the app logo in share.
                                    share(title, iconUrl, content);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError err) {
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
     * Builds the page address for this item from the type name and id and opens the share panel
     * with the logo as thumbnail.
     */
    private void share(String title, final String iconUrl, final String content) {
        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        String type = null;
        // Maps the numeric type back to the same names that onCreate reads from the launch URI.
        switch (mType) {
            case 1: // 议事
                type = "yishi";
                break;
            case 2://专题
                type = "zhuanti";
                break;
            case 3://爆料
                type = "baoliao";
                break;
        }
        // For example, mType 3 and itemId 42 give host_dis_share + "/baoliao?id=42&type=baoliao".
        UMShareUtils.share(this, HttpConstant.host_dis_share + "/" + type + "?id=" + itemId + "&type=" + type, title, content, thumbBmp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page under a name chosen by item type. Type 0 is not reported, and onPause
        // uses the same names.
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
        // Every return to this screen rebuilds the refresh listener and reloads page one of the
        // comments.
        initData();

    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // Unsubscribing stops bus events from reaching this destroyed screen through the listeners
        // that hold it.
        for (Subscription subscription : mSubscriptions) {
            subscription.unsubscribe();
        }
        if (mDetailyAdapter != null) {
            mDetailyAdapter.release();
        }
    }

    /**
     * 导航
     *
     * @param activity
     * @param id       详情的ID
     * @param disType  类型：1议事 2专题 3爆料
     * @param first    是否第一次进来，第一次的话请求时带上 isBrowse=Y
     */
    public static void navTo(Activity activity, int id, int disType, boolean first) {
        // Opens the detail screen for one item.
        Intent intent = new Intent(activity, DiscloseDetailActivity.class);
        // Item id, type and the browse flag go into intent extras, so each instance keeps its own.
        intent.putExtra("itemId", id);
        intent.putExtra("type", disType);
        intent.putExtra("first", first);
        activity.startActivity(intent);
        // Slide-in transition, with the new screen entering from the right.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
