/*
 * Shows the signed-in user's profile page: name, address, avatar and verification state, a
 * pull-to-refresh list of menu entries loaded from the server, and footer tabs that lead to other
 * screens. onCreate binds the views, registers a broadcast receiver and two RxBus subscriptions,
 * then fetches the menu through initData. onResume, and any "rx_bus_home_refresh_event", calls
 * refresh, which runs init: it re-posts the stored mobile and password, shows the returned profile
 * and saves it to AppConfig. The status field, written by initView and then by init, is what
 * isStatus reads to block features for users who are not yet verified.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.home.MyTabEntity;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfoVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.receiver.BroadReceiver;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviMyOrderListActivity;
import com.quadevio.aijiaxiaomei.ui.appraisal.AppraisalCenterActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponListActivity;
import com.quadevio.aijiaxiaomei.ui.main.adapter.MyHomeAdapter;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibMsgActivity;
import com.quadevio.aijiaxiaomei.ui.other.CallActivity;
import com.quadevio.aijiaxiaomei.ui.other.FeedbackListActivity;
import com.quadevio.aijiaxiaomei.ui.pay.MyAccountActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PrepaymentsActivity;
import com.quadevio.aijiaxiaomei.ui.privacy.PrivacyActivity;
import com.quadevio.aijiaxiaomei.ui.register.ModifyInfoActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagListActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.SunlightActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Screen that is moved to the background on back press instead of being closed, so one instance
 * tends to persist while the footer tabs reorder other screens to the front.
 */
public class HomeActivity extends BaseActivity {

    private TextView name;

    private TextView address;

    private LinearLayout rl_sunlight_property;
    private LinearLayout rl_release;

    /**
     * Static, so every instance of this screen shares the pull-to-refresh timestamp; initListView
     * restores it and each pull-down refresh overwrites it.
     */
    public static long lastRefreshTime;

    /**
     * Status read from AppConfig at creation. init compares the server's status with it to decide
     * whether a full re-login is needed.
     */
    private int mUserStatus;

    private HomeReceive homeReceive;
    private CircleImageView avtar;
    /**
     * Verification status used by isStatus and the header views: 0 and 1 block most features, and
     * 2 enables them. initView seeds it from AppConfig and init overwrites it from the server.
     */
    private int status = 0;
    private int house_id = 0;
    private LinearLayout line_circle;
    private ImageView iv_user_type;
    private TextView tv_user_type;
    private ImageView iv_location;
    private MyHomeAdapter mAdapter;
    private XRefreshView mXRefreshView;
    private ListView mListView;
    private ArrayList<MyTabEntity> mListData;
    private MarkImageView iv_dot4;
    /**
     * Sum of the cornerMark values of every menu entry except id 12, recomputed from zero on each
     * successful menu load and shown on iv_dot4.
     */
    private int cornerMarkCount;
    /**
     * Both subscriptions are created in initRxbus and released in onDestroy; they hold references
     * to this activity until unsubscribed.
     */
    private Subscription subscribe;
    private Subscription subscribe4;
    private TextView mBtnTest;


    /**
     * Setup order matters: initView must run before initFooter, initListView and initData, because
     * those use mXRefreshView, mListView and iv_dot4, which initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StatusBarUtils.setStatusBlueBar(this);
        cxt = this;

        // Swipe-back is turned off here and onBackPressed only backgrounds the task, so this
        // screen is never closed by a back gesture.
        setSwipeBackEnable(false);
        mUserStatus = AppConfig.getInstance().getStatus();
        initTitle();
        this.initView();
        this.initFooter();
        this.initReceiver();
        this.initListView();
        this.initData();
        this.initRxbus();
    }

    /**
     * The refresh event re-runs init (profile reload), not initData, so the menu list is not
     * refetched by it. The finish event closes this screen from elsewhere in the app.
     */
    private void initRxbus() {
        subscribe = RxBus.getDefault().registOnUiThread("rx_bus_home_refresh_event").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                refresh();
            }
        });

        subscribe4 = RxBus.getDefault().registOnUiThread("rx_bus_home_finish_event").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                finish();
            }
        });
    }

    /**
     * Only feeds the log line below, counting how many menu requests this instance has issued.
     */
    int tabCount = 0;

    /**
     * Loads the menu list. Both success and error replace mListData in place and hand it to the
     * adapter, creating the adapter on first use. Both also stop the refresh header and the
     * load-more footer so the pull gesture ends whatever the outcome.
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            L.e("request_count_tab", " HomeActivity ,myTabMenu" + (tabCount++));
            VolleyManager.RequestGet(StringUtils.urlMigrate("consumerHome/myTabMenu.do?"), "my_tab_menu", new VolleyInterface(this.cxt) {

                @Override
                public void onMyError(VolleyError error) {
                    mXRefreshView.stopRefresh();
                    mXRefreshView.stopLoadMore();
                    // On a failed request the list falls back to just the fixed moreButton entry,
                    // so the user can still reach the id 10 screen.
                    ArrayList<MyTabEntity> listData = new Gson().fromJson(moreButton, new TypeToken<List<MyTabEntity>>() {
                    }.getType());
                    if (mListData == null) {
                        mListData = new ArrayList<MyTabEntity>();
                    }
                    mListData.clear();
                    mListData.addAll(listData);
                    // The adapter is created lazily the first time there is data, then reused;
                    // setData is always given the same mListData instance that onItemClick
                    // indexes.
                    if (mListData != null && mListData.size() > 0) {
                        if (mAdapter == null) {
                            mAdapter = new MyHomeAdapter(cxt);
                            mListView.setAdapter(mAdapter);
                        }
                        mAdapter.setData(mListData);
                    }
                    T.showShort("服务器开小差");

                }

                @Override
                public void onMySuccess(String result) {
                    try {
                        mXRefreshView.stopRefresh();
                        mXRefreshView.stopLoadMore();
                        JSONObject json = new JSONObject(result);
                        // The "data" value is an array of arrays. Each inner array is one group of
                        // entries, and the groups are flattened in order into mListData.
                        JSONArray array = json.optJSONArray("data");
                        if (mListData == null) {
                            mListData = new ArrayList<MyTabEntity>();
                        }
                        mListData.clear();
                        cornerMarkCount = 0;
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                // Example: data [[a,b],[c]] yields a, b, c, and then the
                                // moreButton entry is added. If any step throws, the catch below
                                // leaves mListData partly filled and the adapter is not updated.
                                JSONArray jsonSubject = array.optJSONArray(i);
                                ArrayList<MyTabEntity> listData = new Gson().fromJson(jsonSubject.toString(), new TypeToken<List<MyTabEntity>>() {
                                }.getType());
                                mListData.addAll(listData);
                            }
                        }
                        // The fixed moreButton entry is always appended last, so the final row of
                        // a successful load is id 10.
                        ArrayList<MyTabEntity> listData = new Gson().fromJson(moreButton, new TypeToken<List<MyTabEntity>>() {
                        }.getType());
                        mListData.addAll(listData);
                        // Example: cornerMarks 2 (id 3), 5 (id 12) and 1 (id 8) give
                        // cornerMarkCount 3, because entries with id 12 are left out of the badge
                        // total.
                        for (int i = 0; i < mListData.size(); i++) {
                            MyTabEntity homeTabEntity = mListData.get(i);
                            if (homeTabEntity.id != 12) {
                                cornerMarkCount += homeTabEntity.cornerMark;
                            }
                        }
                        iv_dot4.setNumber(cornerMarkCount);

                        // mListData always holds at least the moreButton entry here, so this check
                        // only guards against the parse above producing nothing.
                        if (mListData != null && mListData.size() > 0) {
                            if (mAdapter == null) {
                                mAdapter = new MyHomeAdapter(cxt);
                                mListView.setAdapter(mAdapter);
                            }
                            mAdapter.setData(mListData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without a network no request is sent; the refresh indicators are still stopped so a
            // pull gesture does not hang.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mXRefreshView.stopRefresh();
                    mXRefreshView.stopLoadMore();
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Fixed JSON array with a single entry whose id is 10. It is parsed with Gson into MyTabEntity
     * and appended to every menu load, and it is the only entry shown when the request fails.
     */
    String moreButton = "[{\"groupId\": 3,\n" +
            "                \"iconUrl\": \"http://upload.example/itl/p/a47316f3-abb7-44e7-9bb2-00aa4be34ba9.png?token=TOKEN_PLACEHOLDER\",\n" +
            "                \"id\": 10,\n" +
            "                \"name\": \"更多\"}]";

    /**
     * Only pull-down refresh is enabled; load-more stays disabled, though its callback would also
     * re-run initData.
     */
    private void initListView() {
        mXRefreshView.setPullRefreshEnable(true);
        mXRefreshView.setPullLoadEnable(false);
        // Restores the shared static timestamp so the header shows when the list was last
        // refreshed, even across instances.
        mXRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mXRefreshView.setMoveHeadWhenDisablePullRefresh(true);
        mXRefreshView.setAutoRefresh(false);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                initData();
                // The timestamp is read right after initData starts the request, so it records
                // when the refresh began, not when it finished.
                lastRefreshTime = mXRefreshView.getLastRefreshTime();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                initData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mListData directly, which works because the adapter was given
                // this same list; the entry's server-side id picks the destination.
                MyTabEntity item = mListData.get(position);
                switch (item.id) {
                    case 10:
                        MobclickAgent.onEvent(cxt, "mine_func_more_click");
                        // Without a signed-in uid, tapping this entry does nothing.
                        if (AppConfig.getInstance().getUid() > 0) {
                            Intent intent = new Intent(cxt, SettingActivity.class);
                            Utils.gotoActWithAni(cxt, intent);
                        }
                        break;

                    case 9:  //隐私政策
                        MobclickAgent.onEvent(cxt, "mine_func_privite_click");
                        Intent intent2 = new Intent(cxt, PrivacyActivity.class);
                        startActivity(intent2);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 8:
                        MobclickAgent.onEvent(cxt, "mine_func_advice_click");
                        Intent intent1 = new Intent(cxt, FeedbackListActivity.class);
                        intent1.putExtra("uid", AppConfig.getInstance().getUid());
                        startActivity(intent1);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 7:
                        MobclickAgent.onEvent(cxt, "mine_func_number_click");
                        // Entries with no url are ignored. With a url, a signed-out user is sent
                        // to login and a signed-in but unverified user is stopped by isStatus.
                        if (StringUtils.isNotEmpty(item.url)) {
                            if (AppConfig.getInstance().getUid() > 0) {
                                if (isStatus()) {
                                    return;
                                }
                                String url = "";
                                // When StringUtils.needAddParam approves, zone, user, house and
                                // token values are appended with "&", so they extend a query
                                // string the url already has.
                                if (StringUtils.needAddParam(item.url)) {
                                    url = item.url + "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") + "&zoneName=" + AppConfig.getInstance().getZoneName() + "&userId=" + AppConfig.getInstance().getUid() + "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id") + "&token=" + AppConfig.getInstance().getToken();
                                } else {
                                    url = item.url;
                                }
                                MainWebViewActivity.navTo(cxt, url, "便民信息", item.bizId, true, true, "EASY_CONSULT");
                            } else {
                                startActivity(new Intent(cxt, NewLoginActivity.class));
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }
                        break;

                    case 6:
                        // Here the verification check comes before the login check, so an
                        // unverified user sees the status prompt even when the uid is 0.
                        if (isStatus()) {
                            return;
                        }
                        if (AppConfig.getInstance().getUid() > 0) {
                            Intent intent = new Intent(cxt, CallActivity.class);
                            Utils.gotoActWithAni(cxt, intent);
                        } else {
                            Intent intent9 = new Intent(cxt, NewLoginActivity.class);
                            Utils.gotoActWithAni(cxt, intent9);
                        }
                        break;

                    case 5:
                        MobclickAgent.onEvent(cxt, "mine_func_bill_click");
                        if (isStatus()) {
                            return;
                        }
                        Intent intent3 = new Intent(cxt, MyAccountActivity.class);
                        intent3.putExtra("uid", AppConfig.getInstance().getUid());
                        startActivity(intent3);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 4:
                        MobclickAgent.onEvent(cxt, "mine_func_inandout_click");
                        if (isStatus()) {
                            return;
                        }
                        Intent intent4 = new Intent(cxt, AppraisalCenterActivity.class);
                        intent4.putExtra("uid", AppConfig.getInstance().getUid());
                        // Entries 4, 2 and 1 all open AppraisalCenterActivity. Type 0 here and
                        // type 2 for entry 2 are passed as extras, while entry 1 sends no type.
                        intent4.putExtra("type", 0);
                        startActivity(intent4);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 3:
                        MobclickAgent.onEvent(cxt, "mine_func_post_click");
                        if (isStatus()) {
                            return;
                        }
                        Intent intent11 = new Intent(cxt, BagListActivity.class);
                        intent11.putExtra("uid", AppConfig.getInstance().getUid());
                        startActivity(intent11);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 2:
                        // Unlike most entries, this one is not gated by isStatus, so unverified
                        // users can open it.
                        MobclickAgent.onEvent(cxt, "mine_func_thing_click");
                        Intent intent5 = new Intent(cxt, AppraisalCenterActivity.class);
                        intent5.putExtra("uid", AppConfig.getInstance().getUid());
                        intent5.putExtra("type", 2);
                        startActivity(intent5);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 1:
                        MobclickAgent.onEvent(cxt, "mine_func_complain_click");
                        if (isStatus()) {
                            return;
                        }
                        Intent intent = new Intent(cxt, AppraisalCenterActivity.class);
                        intent.putExtra("uid", AppConfig.getInstance().getUid());
                        startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 11:
                        // Ids 11, 12 and 13 open their screens with no login or verification check
                        // and no analytics event.
                        Intent intent12 = new Intent(cxt, PrepaymentsActivity.class);
                        startActivity(intent12);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 12:
                        Intent intent13 = new Intent(cxt, CouponListActivity.class);
                        startActivity(intent13);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;

                    case 13:
                        Intent intent14 = new Intent(cxt, ActiviMyOrderListActivity.class);
                        startActivity(intent14);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Registered in initReceiver for the "cn.itianluo.pushsend" action and unregistered in
     * onDestroy; both must stay paired.
     */
    public class HomeReceive extends BroadReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.itianluo.pushsend")) {
            }
        }
    }

    /**
     * Registered once per onCreate; onDestroy must unregister the same instance, or the activity
     * leaks.
     */
    private void initReceiver() {
        homeReceive = new HomeReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.itianluo.pushsend");
        registerReceiver(homeReceive, filter);
    }

    /**
     * Wires the footer tabs to the shared homeclick listener and sets each tab's first visibility
     * from the stored status. init later updates these from the server's status.
     */
    private void initFooter() {
        findViewById(R.id.line_index).setOnClickListener(homeclick);

        line_circle = (LinearLayout) findViewById(R.id.line_circle);
        line_circle.setOnClickListener(homeclick);

        // The circle tab shows only for status 2 users whose stored tag differs from the fixed tag
        // compared here; every other status hides it.
        if (2 == AppConfig.getInstance().getStatus()) {
            if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
                line_circle.setVisibility(View.GONE);
            } else {
                line_circle.setVisibility(View.VISIBLE);
            }
        } else {
            line_circle.setVisibility(View.GONE);
        }
        rl_sunlight_property = (LinearLayout) findViewById(R.id.rl_sunlight_property);
        rl_sunlight_property.setOnClickListener(homeclick);
        // The sunlight tab shows only for status 2. The release tab's visibility is never changed
        // here, so it keeps its layout default.
        rl_sunlight_property.setVisibility(AppConfig.getInstance().getStatus() == 2 ? View.VISIBLE : View.GONE);

        rl_release = (LinearLayout) findViewById(R.id.rl_release);
        rl_release.setOnClickListener(homeclick);
    }

    /**
     * One listener serves the profile row and all footer tabs, switching on the clicked view's id.
     * Circle, sunlight and release are blocked by isStatus for unverified users.
     */
    View.OnClickListener homeclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int cmd = v.getId();
            switch (cmd) {

                case R.id.line_modify:
                    MobclickAgent.onEvent(cxt, "mine_func_mine_doc_click");
                    Intent intent = new Intent(cxt, ModifyInfoActivityNew.class);
                    intent.putExtra("uid", AppConfig.getInstance().getUid());
                    intent.putExtra("status", AppConfig.getInstance().getStatus());
                    Utils.gotoActWithAni(cxt, intent);
                    break;
                case R.id.line_circle:
                    if (isStatus()) {
                        return;
                    }
                    Intent intent1 = new Intent(cxt, NeibCircleActivity.class);
                    intent1.putExtra("uid", AppConfig.getInstance().getUid());
                    intent1.putExtra("zid", AppConfig.getInstance().getKeyInt("zone_id"));
                    // REORDER_TO_FRONT brings an existing instance of the target screen forward
                    // instead of stacking a new one, which keeps tab switching from growing the
                    // back stack.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Utils.gotoActWithAniZero(cxt, intent1);
                    break;
                case R.id.line_index:
                    Intent intent2 = new Intent(cxt, MainActivity.class);
                    // Returning to MainActivity reorders it to the front rather than finishing
                    // this screen; onBackPressed only backgrounds the task.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    Utils.gotoActWithAniZero(cxt, intent2);
                    break;
                case R.id.rl_sunlight_property:
                    if (isStatus()) {
                        return;
                    }
                    Intent prop = new Intent(cxt, SunlightActivity.class);
                    cxt.startActivity(prop);
                    break;
                case R.id.rl_release:
                    if (isStatus()) {
                        return;
                    }
                    Intent release = new Intent(cxt, ReleaseActivity.class);
                    cxt.startActivity(release);
            }
        }
    };


    /**
     * Binds header and list views and fills them from values cached in AppConfig, so the screen
     * shows something before init's network reply updates it.
     */
    private void initView() {
        // 用户信息
        findViewById(R.id.line_modify).setOnClickListener(homeclick);

        mXRefreshView = (XRefreshView) findViewById(R.id.x_refresh_view);
        mListView = (ListView) findViewById(R.id.pts_list);

        // A uid of 0 means no signed-in user, so the login screen is opened and this one is
        // finished. The rest of the method still runs in that call.
        if (AppConfig.getInstance().getUid() == 0) {
            Intent intent5 = new Intent(cxt, NewLoginActivity.class);
            Utils.gotoActWithAniZero(cxt, intent5);
            finish();
        }
        avtar = (CircleImageView) findViewById(R.id.user_avtar);
        avtar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(cxt, "mine_func_mine_head_click");
                Intent intent2 = new Intent(cxt, NeibMsgActivity.class);
                intent2.putExtra("uid", AppConfig.getInstance().getUid());
                cxt.startActivity(intent2);
            }
        });
        iv_user_type = (ImageView) findViewById(R.id.iv_user_type);
        iv_location = (ImageView) findViewById(R.id.iv_location);
        iv_dot4 = (MarkImageView) findViewById(R.id.iv_dot4);
        name = (TextView) findViewById(R.id.txt_name);
        address = (TextView) findViewById(R.id.txt_address);
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        mBtnTest = (TextView) findViewById(R.id.btn_test);

        // Loads the cached avatar url into the round image, with the default gray head drawable as
        // the placeholder.
        GlideUtils.loadImage(AppConfig.getInstance().getHeadImg_url(),R.drawable.iv_head_default_new_gray,avtar);

        name.setText(AppConfig.getInstance().getName());
        address.setText(AppConfig.getInstance().getAddress());
        // Seeds the status field used by isStatus until init replaces it with the server value.
        status = AppConfig.getInstance().getStatus();
        int type = AppConfig.getInstance().getKeyInt("type");
        // For verified users (status 2) the type label and type icon are hidden and the location
        // icon turns yellow. Type 1 and type 2 pick different icon drawables.
        if (status == 2) {
            tv_user_type.setVisibility(View.GONE);
            iv_location.setBackgroundResource(R.drawable.iv_location_yellow);
            iv_user_type.setVisibility(View.GONE);
            if (type == 1) {
                iv_user_type.setImageResource(R.drawable.iv_zuhu);
            } else if (type == 2) {
                iv_user_type.setImageResource(R.drawable.iv_yezhu);
            }
        }
    }

    /**
     * Sets the page title and hides the header's left button, since this screen has no back
     * navigation.
     */
    private void initTitle() {
        this.setTitle("我的");
        findViewById(R.id.header_left).setVisibility(View.GONE);
    }

    /*
     * 登录
     */
    private void init() {
        // Posts the stored mobile and password, then rebuilds the header and the stored profile
        // from the first object of the returned JSON array. Any getString or getInt on a missing
        // key throws, and the catch skips everything after it.
        if (AppController.getInstance().isNetworkConnected()) {
            Map<String, String> paramMap = new ArrayMap<String, String>();
            paramMap.put("mobile", AppConfig.getInstance().getKeyValue("mobile"));
            paramMap.put("pwd", AppConfig.getInstance().getKeyValue("password"));

            VolleyManager.RequestPost(StringUtils.url("login_block"), "str_obj_user", paramMap, new VolleyInterface(this.cxt) {

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }

                @Override
                public void onMySuccess(String result) {
                    try {
                        // The reply is expected to be a JSON array whose element 0 is the user
                        // object; an empty array throws and nothing is updated.
                        JSONArray array = new JSONArray(result);
                        JSONObject json = array.getJSONObject(0);
                        String avatar = json.optString("avtar");
                        // The first argument is the url string from the reply; the last is the
                        // avatar image view field of the same name. An empty url is saved as "".
                        GlideUtils.loadImage(avatar,R.drawable.iv_head_default_new_gray,avtar);
                        AppConfig.getInstance().saveHeadUrl(StringUtils.isNotEmpty(avatar) ? avatar : "");
                        String name = json.getString("name");
                        HomeActivity.this.name.setText(name);
                        int type = json.getInt("type");
                        int sex = json.getInt("sex");
                        int id = json.getInt("id");
                        String mobile = json.getString("mobile");
                        // house_id and status are written to fields, so later isStatus checks and
                        // the saveUserInfo call below use the server's values.
                        house_id = json.getInt("house_id");
                        String zone = json.optString("z_name");
                        status = json.getInt("ca_status");
                        // Status 2 shows the circle tab (unless the tag matches) and the sunlight
                        // tab. Any other status hides both and shows a text label instead.
                        if (status == 2) {
                            tv_user_type.setVisibility(View.GONE);
                            iv_location.setBackgroundResource(R.drawable.iv_location_yellow);
                            iv_user_type.setVisibility(View.GONE);
                            if (type == 1) {
                                iv_user_type.setImageResource(R.drawable.iv_zuhu);
                            } else if (type == 2) {
                                iv_user_type.setImageResource(R.drawable.iv_yezhu);
                            }
                            if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
                                line_circle.setVisibility(View.GONE);
                            } else {
                                line_circle.setVisibility(View.VISIBLE);
                            }
                            rl_sunlight_property.setVisibility(View.VISIBLE);
                        } else {
                            // Non-verified branch: status 0 and every other non-2 value get
                            // different label texts on tv_user_type.
                            iv_location.setBackgroundResource(R.drawable.iv_location_none);
                            tv_user_type.setVisibility(View.VISIBLE);
                            iv_user_type.setVisibility(View.GONE);
                            if (status == 0) {
                                tv_user_type.setText("认证被拒绝");
                            } else {
                                tv_user_type.setText("认证中");
                            }
                            line_circle.setVisibility(View.GONE);
                            rl_sunlight_property.setVisibility(View.GONE);
                            // For non-verified users a nonzero stored type replaces the server's
                            // type before saving. Example: server type 1, stored type 2 gives a
                            // saved type of 2; a stored 0 keeps the server's value.
                            if (AppConfig.getInstance().getKeyInt("type") != 0) {
                                type = AppConfig.getInstance().getKeyInt("type");
                            }
                        }

                        // house_info is optional; house details are saved only when the object is
                        // present, but it is still passed on to build the address text.
                        JSONObject obj = json.optJSONObject("house_info");
                        if (obj != null) {
                            AppConfig.getInstance().saveHouseInfo(house_id, obj.optInt("house_num"), obj.optString("block_name"), obj.optInt("block_id"),
                                    obj.optInt("door_num"), obj.optInt("build_num"));
                        }
                        // The displayed and saved address is built by ITianLuoUtil.getAddress from
                        // the zone name and the house info's address.
                        String addr = ITianLuoUtil.getAddress(zone, new HouseInfoVo(obj).getAddress());
                        HomeActivity.this.address.setText(addr);
                        // Persists the whole profile, including the token and tag from the reply,
                        // so later screens and the next initView read these values.
                        AppConfig.getInstance().saveUserInfo(id, name, json.optInt("identity"),
                                sex, addr, mobile, house_id, json.optInt("zone_id"), zone,
                                status, type, json.optString("hoster"), json.optString("relationship"), json.optString("token"), json.optString("city"), json.optString("nick"), json.optString("tag"));
                        // A status change triggers a full login again unless the status captured
                        // at creation was 3. Example: created with 1, server says 2, so status 2
                        // is stored and ITianLuoUtil.login runs once, and mUserStatus becomes 2 so
                        // it will not repeat.
                        if ((mUserStatus != status) && (mUserStatus != 3)) {
                            mUserStatus = status;
                            AppConfig.getInstance().setKeyValue("status", status);
                            ITianLuoUtil.login(cxt, AppConfig.getInstance().getKeyValue("mobile"), AppConfig.getInstance().getKeyValue("password"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            // Offline, only a toast is shown and the cached profile stays on screen.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }


    /**
     * Every time the screen becomes visible the profile is reloaded from the server, so changes
     * made on other screens show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppController.getInstance().isNetworkConnected()) {
            refresh();
        } else {
            T.showShort("网络不给力");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Public entry point used by onResume and the RxBus refresh event. It reloads only the
     * profile, not the menu list.
     */
    public void refresh() {
        this.init();
    }

    /**
     * Returns true and shows feedback when the user may not use a feature. Status 0 opens a
     * confirm dialog for the current uid, and status 1 shows a waiting toast. Any status above 1
     * returns false, so the caller proceeds.
     */
    private boolean isStatus() {
        if (status <= 1) {
            if (status == 0) {
                DialogConfirm dialog = new DialogConfirm(cxt, AppConfig.getInstance().getUid());
                dialog.show();
            } else {
                T.showShort("认证中，请耐心等待");
            }
            return true;
        }
        return false;
    }

    /**
     * Keeping the activity alive means onCreate setup, the receiver and the RxBus subscriptions
     * persist while the app is in the background.
     */
    @Override
    public void onBackPressed() {
        // 不关闭页面，只把任务移到后台
        moveTaskToBack(true);
    }

    /**
     * Subscriptions are released before super.onDestroy; the receiver registered in initReceiver
     * is unregistered afterwards. Both fields are set in onCreate, so this assumes onCreate
     * completed.
     */
    @Override
    protected void onDestroy() {
        subscribe.unsubscribe();
        subscribe4.unsubscribe();
        super.onDestroy();
        unregisterReceiver(homeReceive);
    }


}
