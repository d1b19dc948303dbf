/*
 * Runs the app's home screen, which is rebuilt from one MainInfoVO that MainPresenter delivers
 * through the MainView callbacks (getMainInfo, getTabTotalCount, showLoading, hideLoading,
 * showError). Each delivery clears mBaseLayout and adds, in order, the top view (banner, express
 * card, feature menu), one section per server block in server order, and the activity section
 * last; the data is also cached per zone and user in ACache for offline use. Every tap goes
 * through the same gates: a uid above zero (else the login screen) and isStatus(). Taps then reach
 * either a native screen via clickModuleItem or a web page via startH5. onResume reloads the data,
 * runs the notice popup flags and restarts the banner timer; onDestroy unsubscribes the RxBus
 * events and unregisters both receivers that onCreate set up.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.TianluoAndFix;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.cache.ACache;
import com.quadevio.aijiaxiaomei.data.entitys.activi.OwnNoticeEntity;
import com.quadevio.aijiaxiaomei.data.entitys.home.AllDataEntity;
import com.quadevio.aijiaxiaomei.data.entitys.home.HomeBlockEntity;
import com.quadevio.aijiaxiaomei.data.entitys.home.HomeFuncEntity;
import com.quadevio.aijiaxiaomei.data.entitys.home.IndexTurnEntity;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainActBlockVO;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainActVO;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainExpressVO;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainInfoVO;
import com.quadevio.aijiaxiaomei.data.entitys.home.MenuEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.receiver.BroadReceiver;
import com.quadevio.aijiaxiaomei.receiver.MyReceive;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviDetailActivity;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviListActivity;
import com.quadevio.aijiaxiaomei.ui.appraisal.ApprpostChoose;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.chat.ChatActivity;
import com.quadevio.aijiaxiaomei.ui.device.DeviceListActivity;
import com.quadevio.aijiaxiaomei.ui.door.DoorActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.DiscloseDetailActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.HomeLandListActivity;
import com.quadevio.aijiaxiaomei.ui.main.adapter.AdvertisIngAdapter;
import com.quadevio.aijiaxiaomei.ui.main.adapter.MainActBannerAdapter;
import com.quadevio.aijiaxiaomei.ui.main.adapter.MainCircleBannerAdapter;
import com.quadevio.aijiaxiaomei.ui.main.adapter.MainGridActAdapter;
import com.quadevio.aijiaxiaomei.ui.main.adapter.MainGridHuaTiAdapter;
import com.quadevio.aijiaxiaomei.ui.main.mvp.MainPresenter;
import com.quadevio.aijiaxiaomei.ui.main.mvp.MainView;
import com.quadevio.aijiaxiaomei.ui.message.MessageActivityNew;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibDetailActivityNew;
import com.quadevio.aijiaxiaomei.ui.park.ParkInfoMapActivity;
import com.quadevio.aijiaxiaomei.ui.pay.PaymentLifeActivityNew;
import com.quadevio.aijiaxiaomei.ui.payment.activity.PaymentForLifeActivity;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagListActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseActivity;
import com.quadevio.aijiaxiaomei.ui.report.ReportActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.SunlightActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskChooseActivity;
import com.quadevio.aijiaxiaomei.ui.through.ThroughChooseActivity;
import com.quadevio.aijiaxiaomei.ui.vote.VoteActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.ALiYunPushUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UpgradeManager;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogStayWaiting;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;
import com.quadevio.aijiaxiaomei.widget.image.RoundImageView;
import com.quadevio.aijiaxiaomei.widget.scroll.Api23ScrollView;
import com.quadevio.aijiaxiaomei.widget.scroll.MyGridView;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements MainView {

    /**
     * Prefix shared by every cached home-page entry; the zone and user are appended by cacheKey().
     */
    private static final String CACHE_KEY = "main_data_cache_";

    /**
     * Builds the key from the stored zone id and uid, for example zone 12 and uid 345 give
     * "main_data_cache_12_345". Switching zone or user therefore reads and writes a different
     * entry. getMainInfo and getMainInfoFromCache must keep using this same method, or cached
     * pages would never be found again.
     */
    private static String cacheKey() {
        return CACHE_KEY + AppConfig.getInstance().getKeyInt("zone_id") + "_" + AppConfig.getInstance().getUid();
    }

    /**
     * Assigned in onCreate before initTopView runs, since every inflate call in this class goes
     * through it.
     */
    private LayoutInflater mInflater;

    /**
     * Container for the whole scrollable page; getMainInfo empties it and refills it on every data
     * delivery.
     */
    @BindView(R.id.ll_base_layout)
    LinearLayout mBaseLayout;//主界面布局

    @BindView(R.id.x_refresh_view)
    XRefreshView mRefreshView;
    @BindView(R.id.xs_scrollview)
    Api23ScrollView mScrollView;

    private MainReceiver mMainReceiver;
    private ACache mACache;//缓存

    /**
     * Local copy of the certification status, compared with the server's caStatus in getMainInfo.
     * The value 2 unlocks the footer entries in initFooterButton, and 3 is excluded from the
     * automatic re-login.
     */
    private int mUserStatus;

    @BindView(R.id.img_my)
    MarkImageView imgMy;
    @BindView(R.id.img_dot_red)
    ImageView imgMsgDot;//消息未读小红点

    /**
     * Footer entry whose visibility initFooterButton sets from the status and the user tag.
     */
    @BindView(R.id.line_circle)
    View mViewCircle;
    @BindView(R.id.rl_sunlight_property)
    View mViewPublic;

    /**
     * Receiver bound to the "bag_list" tag that reloads the page without a forced refresh; it is
     * released in onDestroy.
     */
    private MyReceive myReceiver;
    /**
     * Inflated once. It is re-added at index 0 on each rebuild, because removeAllViews in
     * getMainInfo detaches it.
     */
    private View mTopView;//顶部布局
    private FrameLayout mTopBagView;//顶部快递布局

    private TextView tvBagTime;//顶部快递布局
    private TextView tvBagCompany;//顶部快递布局
    private View bagLine;
    private MarkImageView imgTopBagCount;//顶部快递布局


    /**
     * Filled with one inflated item per menu entry on every bindTopData call, after the previous
     * items are removed.
     */
    private LinearLayout mFeatureLayout;//功能菜单布局

    /**
     * Created lazily the first time activity data arrives and reused on later rebuilds, so
     * initHuoDong runs at most once while mHuoDongView holds it.
     */
    private View mHuoDongView;//活动布局
    private MyGridView mHuoDongGrid;//活动列表
    private LMBanners mHuoDongBanner, mTopBanner;//活动banner

    private MainGridActAdapter mGridAdapter;
    /**
     * Last page data received; the zone switch button reads its zone list.
     */
    private MainInfoVO mMainInfoVO;
    private MainPresenter mMainPresenter;
    /**
     * Holds every RxBus subscription made in bindEvent so onDestroy can unsubscribe all of them.
     */
    private List<Subscription> eventList = new ArrayList<>();//事件监听集合
    /**
     * Set to 1 just before the notice dialog screen is opened. The onResume that follows on return
     * then skips requesting the notice again, and resets the flag to 0.
     */
    private int booleanIsFromNotice;//是否刚显示过公告弹窗

    @BindView(R.id.ll_own_notice_container)
    LinearLayout llOwnNoticeContainer;
    @BindView(R.id.tv_own_notice)
    TextView tvOwnNotice;

    /**
     * Starts at 1 so the first onResume after onCreate does not send a second notice request,
     * because onCreate already sent the "START" one; onResume sets it to 0.
     */
    private int booleanIsFirst = 1;//是否是第一次进入


    /**
     * The order matters. The presenter must exist before initBroadReceiver and initRefreshView,
     * whose callbacks call it, and mInflater must be set before initTopView. The page data itself
     * is not loaded here but in onResume, which always follows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cxt = this;
        mMainPresenter = new MainPresenter(cxt, this);


        ButterKnife.bind(this);
        StatusBarUtils.setStatusBlueBar(this);
        setSwipeBackEnable(false);
        TianluoAndFix.init(this);
        mInflater = LayoutInflater.from(this);
        // Uses its own cache directory name, so these entries are kept apart from other ACache
        // stores.
        mACache = ACache.get(this, "main_data_cache_files");

        initTopView();//初始化顶部布局
        initBroadReceiver();//初始化推送广播
        initRefreshView();//初始化下拉刷新

        // Read before initFooterButton, which decides footer visibility from this value.
        mUserStatus = AppConfig.getInstance().getStatus();
        initFooterButton();
        // Binds the push account only for a signed-in user; changeUser repeats this after an
        // account switch.
        if (AppConfig.getInstance().getUid() > 0)
            ALiYunPushUtils.bindAccount(AppConfig.getInstance().getUid());
        bindEvent();

        //START:刚打开app,OTHER:其他
        initBooleanShowNotice("START");

    }




    /**
     * @param type START:刚打开app,OTHER:其他
     */
    private void initBooleanShowNotice(String type) {
        // Without a network no request is sent and only a message is produced, so neither the
        // floating banner nor the dialog appears.
        if (AppController.getInstance().isNetworkConnected()) {

            // The request is tagged "owner_notice", and the type string tells the server whether
            // this is app start or a later resume.
            VolleyManager.RequestGet(StringUtils.urlMigrate("askForPayment/floatingAndDialogTip.do?type=" + type), "owner_notice", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        // Only a response whose code passes isResponseOK is parsed. A missing
                        // "data" object or a parse failure throws, is caught below and printed,
                        // and leaves the banner as it was.
                        if (StringUtils.isResponseOK(jsonObj.optString("code"))) {
                            JSONObject jsonObject = jsonObj.optJSONObject("data");
                            OwnNoticeEntity data = new Gson().fromJson(jsonObject.toString(), OwnNoticeEntity.class);

                            // A floatingWindowShow of 1 fades the banner in over 500 ms, then
                            // fades it out over 500 ms after a 3000 ms delay and finally sets it
                            // to GONE. Any other value hides it at once.
                            if (data.floatingWindowShow == 1) {
                                llOwnNoticeContainer.setVisibility(View.VISIBLE);
                                tvOwnNotice.setText(data.floatingWindowText);
                                // setListener(null) clears the end listener left by an earlier
                                // fade-out on this view's animator, so the GONE from that listener
                                // does not fire when the fade-in ends.
                                llOwnNoticeContainer.animate()
                                        .alpha(1.0f)
                                        .setDuration(500)
                                        .setListener(null);

                                llOwnNoticeContainer.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                llOwnNoticeContainer.animate()
                                                        .alpha(0f)
                                                        .setDuration(500)
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            @Override
                                                            public void onAnimationEnd(Animator animation) {
                                                                llOwnNoticeContainer.setVisibility(View.GONE);
                                                            }
                                                        });
                                            }
                                        }, 3000
                                );
                            } else {
                                llOwnNoticeContainer.setVisibility(View.GONE);
                            }

                            // The flag is set before navigating, so the onResume that runs when
                            // the user comes back from the dialog screen does not request the
                            // notice a second time.
                            if (data.dialogShow == 1) {
                                booleanIsFromNotice = 1;
                                PaymentNoticeActivity.navTo(MainActivity.this, data.dialogPic, data.dialogText);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Request failures are ignored, so the page simply shows no notice.
                @Override
                public void onMyError(VolleyError error) {

                }
            });


        } else {
            T.showShort("请检查网络");
        }
    }

    //从缓存获取数据
    @Override
    public void getMainInfoFromCache() {
        MainInfoVO mDataEntity = (MainInfoVO) mACache.getAsObject(cacheKey());
        if (mDataEntity != null)
            getMainInfo(mDataEntity);
        else
            mMainPresenter.getDefaultPageInfo();
    }

    /**
     * 初始化底部布局按钮
     */
    private void initFooterButton() {
        // Status 2 shows the public entry and also the circle entry, unless the user tag equals
        // the literal compared below. Every other status hides both entries.
        if (2 == mUserStatus) {
            mViewPublic.setVisibility(View.VISIBLE);
            if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
                mViewCircle.setVisibility(View.GONE);
            } else {
                mViewCircle.setVisibility(View.VISIBLE);
            }
        } else {
            mViewPublic.setVisibility(View.GONE);
            mViewCircle.setVisibility(View.GONE);
        }
    }

    //初始化广播
    private void initBroadReceiver() {

        // Registers for the push broadcast action; MainReceiver refreshes the unread dots when it
        // arrives, and onDestroy unregisters it.
        mMainReceiver = new MainReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.itianluo.pushsend");
        registerReceiver(mMainReceiver, intentFilter);

        // A "bag_list" delivery reloads the page with false, the same argument pull-to-refresh
        // uses.
        myReceiver = new MyReceive(cxt, "bag_list", data -> mMainPresenter.getMainPageInfo(false));
    }

    /**
     * Four bus events are subscribed on the main thread. Each subscription is stored in eventList,
     * because without the unsubscribe in onDestroy these callbacks would keep firing against a
     * destroyed activity.
     */
    private void bindEvent() {
        Subscription event1 = RxBus.getDefault().registOnUiThread("rx_bus_clear_icon")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Hides the unread-message dot when another screen signals that messages
                        // were cleared.
                        imgMsgDot.setVisibility(View.GONE);
                    }
                });
        Subscription event2 = RxBus.getDefault().registOnUiThread("rx_bus_change_user_event")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        changeUser();
                    }
                });
        Subscription event3 = RxBus.getDefault().registOnUiThread("rx_bus_home_finish_event")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Passing null makes setTitles fall back to the stored zone name, or to
                        // the fixed default title.
                        setTitles(null);
                    }
                });
        Subscription event4 = RxBus.getDefault().registOnUiThread("rx_bus_login_success")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object o) {
                        // After a successful login the page is reloaded, so the new user's data
                        // and status replace what was shown.
                        mMainPresenter.getMainPageInfo(false);
                    }
                });
        eventList.add(event1);
        eventList.add(event2);
        eventList.add(event3);
        eventList.add(event4);
    }

    /**
     * Reloads with a forced refresh and rebinds push to the new uid. For a user whose status is
     * not 2, the presenter's default page is also requested.
     */
    public void changeUser() {
        mMainPresenter.getMainPageInfo(true);
        if (AppConfig.getInstance().getUid() > 0)
            ALiYunPushUtils.bindAccount(AppConfig.getInstance().getUid());
        if (AppConfig.getInstance().getStatus() != 2)//如果未认证
            mMainPresenter.getDefaultPageInfo();
    }


    /**
     * 初始化下拉刷新布局
     */
    private void initRefreshView() {
        // Only pull-down refresh is enabled; load-more is off and auto refresh is off, because
        // onResume already loads data. restoreLastRefreshTime uses the lastRefreshTime value that
        // showLoading saves.
        mRefreshView.setMoveForHorizontal(true);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(false);

        mRefreshView.restoreLastRefreshTime(lastRefreshTime);
        mRefreshView.setMoveHeadWhenDisablePullRefresh(true);

        mRefreshView.setAutoRefresh(false);
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Both pull directions end in the same non-forced reload; hideLoading or showError
                // stop the spinner afterwards.
                mMainPresenter.getMainPageInfo(false);
            }
        });
    }

    //  <-------------------------------------------------------------------   请求数据    --------------------------------------------------------------------------------------->

    @Override
    public void getMainInfo(MainInfoVO data) {
        // Cached only while the network is connected, so data replayed from the cache while
        // offline is not written back.
        this.mMainInfoVO = data;

        if (AppController.getInstance().isNetworkConnected()) {
            //将网络数据缓存
            mACache.put(cacheKey(), data);
        }
        // A status change triggers a re-login with the stored mobile and password, unless the
        // local status is 3. For example, local 1 with server 2 logs in again and then updates to
        // 2; local 3 with server 2 only updates.
        if (mUserStatus != mMainInfoVO.caStatus && mUserStatus != 3) {
            //自动登录
            ITianLuoUtil.login(cxt, AppConfig.getInstance().getKeyValue("mobile"), AppConfig.getInstance().getKeyValue("password"));
        }
        // Keeps the local and stored status in step with the server and redraws the footer, which
        // depends on it.
        if (mUserStatus != mMainInfoVO.caStatus) {
            mUserStatus = mMainInfoVO.caStatus;
            AppConfig.getInstance().setKeyValue("status", mMainInfoVO.caStatus);
            initFooterButton();
        }

        setTitles(data.zones);

        // The rebuild order fixes the layout: everything is cleared, the reused top view goes back
        // at index 0, then one section per server block follows, and the activity section always
        // comes last.
        mBaseLayout.removeAllViews();
        //添加顶部布局
        if (mTopView == null)
            initTopView();
        mBaseLayout.addView(mTopView, 0);

        bindTopData(data.homeFunc, data.expressBlock);
        bindDynamicData(data.homeBlock);
        // The activity section is shown only when the block has banners or a list. Under the
        // hidden user tag the view is still created but never added or bound.
        if (data.activityBlock != null) {
            if (data.activityBlock.activityBanners != null || data.activityBlock.activityList != null) {//如果有数据展出界面
                if (mHuoDongView == null)
                    initHuoDong();//初始化活动布局
                if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
                } else {
                    mBaseLayout.addView(mHuoDongView);
                    bindHuoDongData(data.activityBlock);
                }
            }
        }
        // Scrolls back to the top after each rebuild, so the new content starts at the top view.
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void getTabTotalCount(int data) {
        // The count from the presenter becomes the badge number on the personal-center icon.
        imgMy.setNumber(data);
    }


    //  <-------------------------------------------------------------------    顶部布局      --------------------------------------------------------------------------------------->

    //初始化顶部布局
    private void initTopView() {
        // Looks up the top banner, express card and menu container once. Tapping the express card
        // calls module 3 with an empty url, which clickModuleItem turns into the native parcel
        // list.
        mTopView = mInflater.inflate(R.layout.activity_main_head, null);
        mTopBanner = (LMBanners) mTopView.findViewById(R.id.lm_top_banner);

        mTopBagView = (FrameLayout) mTopView.findViewById(R.id.fl_bag_info_view);
        imgTopBagCount = (MarkImageView) mTopView.findViewById(R.id.img_bag_count);
        tvBagTime = (TextView) mTopView.findViewById(R.id.tv_bag_time);
        tvBagCompany = (TextView) mTopView.findViewById(R.id.tv_bag_company_info);
        bagLine = mTopView.findViewById(R.id.bag_view_line);
        mFeatureLayout = (LinearLayout) mTopView.findViewById(R.id.ll_main_features_layout);

        mTopBagView.setOnClickListener(v -> clickTopMenuItem(3, "", ""));//点击快递进入快递模块
    }

    /**
     * 绑定顶部布局数据
     */
    private void bindTopData(HomeFuncEntity homeFunc, MainExpressVO express) {

        // The red dot shows only when the unread count is above zero.
        imgMsgDot.setVisibility(homeFunc.noReadCount > 0 ? View.VISIBLE : View.GONE);

        mTopBanner.setIndicatorBottomPadding(15);// 设置图标的底部间隔(距离上面的按钮的偏移)
        mTopBanner.setIndicatorPosition(LMBanners.IndicaTorPosition.BOTTOM_MID);// 设置图标居中
        // With no turn images, a single empty IndexTurnEntity is passed, so the banner still has
        // one page instead of an empty adapter.
        if (homeFunc.indexTurn != null && homeFunc.indexTurn.size() > 0) {
            mTopBanner.setAdapter(new MainCircleBannerAdapter(cxt), homeFunc.indexTurn);// 设置适配器
        } else {
            List<IndexTurnEntity> mData = new ArrayList<>();
            mData.add(new IndexTurnEntity());
            mTopBanner.setAdapter(new MainCircleBannerAdapter(cxt), mData);// 设置适配器
        }

        // A null express record hides both the card and its divider line. Otherwise the badge,
        // time and company code come from the record.
        if (express != null) {
            mTopBagView.setVisibility(View.VISIBLE);
            bagLine.setVisibility(View.VISIBLE);
            imgTopBagCount.setNumber(express.cornMark);
            tvBagTime.setText(express.time);
            tvBagCompany.setText(express.companyCode);
        } else {
            mTopBagView.setVisibility(View.GONE);
            bagLine.setVisibility(View.GONE);
        }

        // A null menu leaves the previous items in place; otherwise the layout is cleared and one
        // item is inflated per entry, in list order.
        if (homeFunc.menu != null) {
            int count = homeFunc.menu.size();
            mFeatureLayout.removeAllViews();

            for (int i = 0; i < count; i++) {
                MenuEntity mMenu = homeFunc.menu.get(i);
                FrameLayout topMenuLayout = (FrameLayout) mInflater.inflate(R.layout.item_main_menu_layout, null);
                MarkImageView imgMarkView = (MarkImageView) topMenuLayout.findViewById(R.id.img_menu_icon);
                TextView tvMark = (TextView) topMenuLayout.findViewById(R.id.tv_menu_name);

                tvMark.setText(mMenu.name);

                // A badge is set only for a positive count, so zero leaves the inflated icon's
                // default state.
                if (mMenu.cornerMark > 0)
                    imgMarkView.setNumber(mMenu.cornerMark);

                // A remote icon URL is preferred, with the app logo as its placeholder; otherwise
                // the entry's local resource id is loaded.
                if (StringUtils.isNotEmpty(mMenu.icon))
                    GlideUtils.loadImage(mMenu.icon, R.drawable.ajtl_logo, imgMarkView);
                else
                    GlideUtils.loadImage(mMenu.iconResId, imgMarkView);

                // Each item passes its own module, url and name to clickTopMenuItem, which decides
                // the destination.
                topMenuLayout.setOnClickListener(v -> clickTopMenuItem(mMenu.module, mMenu.url, mMenu.name));
                mFeatureLayout.addView(topMenuLayout, i);
            }
        }
    }

    //  <-------------------------------------------------------------------    中间布局      --------------------------------------------------------------------------------------->

    /**
     * 中间动态布局
     */
    private void bindDynamicData(List<HomeBlockEntity> data) {
        // Blocks are appended in server order and routed by blockCode. Unknown codes and blocks
        // with an empty allData add nothing. Under the hidden user tag, the HOME, ZONE_NOTICE and
        // ZONE_TOPIC sections are left out, while ZONE_SUBJECT is still shown.
        if (data != null && data.size() > 0) {
            for (HomeBlockEntity mBlock : data) {
                switch (mBlock.blockCode) {
                    case "HOME":  //首页轮播图
                        if (mBlock.allData != null && mBlock.allData.size() > 0) {
                            if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
                            } else {
                                mBaseLayout.addView(initGuangGaoView(mBlock.allData));
                            }
                        }
                        break;
                    case "ZONE_NOTICE": //小区公告下面
                        if (mBlock.allData != null && mBlock.allData.size() > 0) {
                            if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
                            } else {
                                mBaseLayout.addView(initGongGaoAndBaoGuangView(mBlock.allData));
                            }

                        }
                        break;
                    case "ZONE_TOPIC": //话题圈
                        if (mBlock.allData != null && mBlock.allData.size() > 0) {
                            if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
                            } else {
                                mBaseLayout.addView(initHuaTiView(mBlock.allData, mBlock.blockTitle));
                            }
                        }
                        break;
                    case "ZONE_SUBJECT": //小区专题
                        if (mBlock.allData != null && mBlock.allData.size() > 0) {
                            mBaseLayout.addView(initZhuanTiView(mBlock.allData, mBlock.blockTitle));
                        }
                        break;
                }
            }
        }
    }

    /**
     * 广告布局
     *
     * @param guanggaoList 首页轮播图
     */
    private View initGuangGaoView(List<AllDataEntity> guanggaoList) {
        // A new banner view is built on every rebuild from the given list; nothing of it is kept
        // between rebuilds.
        View guangGaoView = mInflater.inflate(R.layout.activity_main_guan_gao, null);
        LMBanners banner = (LMBanners) guangGaoView.findViewById(R.id.lm_guan_gao_banner);
        banner.setIndicatorBottomPadding(15);// 设置图标的底部间隔
        banner.setIndicatorPosition(LMBanners.IndicaTorPosition.BOTTOM_MID);// 设置图标居中
        banner.setAdapter(new AdvertisIngAdapter(cxt), guanggaoList);// 设置适配器
        return guangGaoView;
    }

    /**
     * 首页小区通告下面
     */
    private View initGongGaoAndBaoGuangView(List<AllDataEntity> data) {
        // The two cards are filled by position: item 0 fills the notice card and item 1 the second
        // card, and further items are ignored. With only one item, the second card keeps its
        // layout defaults and gets no click listeners.
        View mBottomView = mInflater.inflate(R.layout.activity_main_gong_gao, null);
        TextView tvGongGaoMore = (TextView) mBottomView.findViewById(R.id.tv_bulletin_more_btn);
        TextView tvBaoGuangMore = (TextView) mBottomView.findViewById(R.id.tv_explosion_more_btn);

        TextView tvGongGaoTitle = (TextView) mBottomView.findViewById(R.id.tv_bulletin_title);
        TextView tvBaoGuangTitle = (TextView) mBottomView.findViewById(R.id.tv_explosion_title);

        TextView tvGongGaoContent = (TextView) mBottomView.findViewById(R.id.tv_bulletin_content);
        FrameLayout flGongGao = (FrameLayout) mBottomView.findViewById(R.id.fl_gong_gao_view);
        FrameLayout flBaoGuang = (FrameLayout) mBottomView.findViewById(R.id.fl_bao_guang_view);

        TextView tvBaoGuangContent = (TextView) mBottomView.findViewById(R.id.tv_explosion_content);

        TextView tvGongGaoTag = (TextView) mBottomView.findViewById(R.id.tv_bulletin_tag);
        TextView tvBaoGuangTag = (TextView) mBottomView.findViewById(R.id.tv_explosion_tag);

        TextView tvGongGaoTime = (TextView) mBottomView.findViewById(R.id.tv_bulletin_time);
        TextView tvBaoGuangTime = (TextView) mBottomView.findViewById(R.id.tv_explosion_time);

        if (data.size() > 0) {
            AllDataEntity mGongGao = data.get(0);
            tvGongGaoContent.setText(mGongGao.content);
            // The tag label is shown only when the tab text is not empty; otherwise it is removed
            // from the layout.
            if (StringUtils.isNotEmpty(mGongGao.tab)) {
                tvGongGaoTag.setVisibility(View.VISIBLE);
                tvGongGaoTag.setText(mGongGao.tab);
            } else {
                tvGongGaoTag.setVisibility(View.GONE);
            }
            tvGongGaoTitle.setText(mGongGao.bizText);
            tvGongGaoTime.setText(mGongGao.time);

            // The notice card opens the web page only when it has a url, with sharing and comments
            // on and the biz type "NOTIFICATION".
            flGongGao.setOnClickListener(v -> {
                if (StringUtils.isNotEmpty(mGongGao.url))//请求公告详情URL值
                    startH5(mGongGao.url, mGongGao.content, mGongGao.bizId, true, true, "NOTIFICATION");
            });
            // The "more" button goes to the announcement list only when isTab is 1; any other
            // value makes the tap do nothing.
            tvGongGaoMore.setOnClickListener(v -> {
                if (mGongGao.isTab == 1)//是否展示更多
                    clickModuleItem(null, null, new Intent(cxt, ZoneAnnouncementActivity.class));
            });
        }

        if (data.size() > 1) {
            AllDataEntity mBaoGuang = data.get(1);
            tvBaoGuangContent.setText(mBaoGuang.content);
            if (StringUtils.isNotEmpty(mBaoGuang.tab)) {
                tvBaoGuangTag.setText(mBaoGuang.tab);
                tvBaoGuangTag.setVisibility(View.VISIBLE);
            } else {
                tvBaoGuangTag.setVisibility(View.GONE);
            }
            tvBaoGuangTitle.setText(mBaoGuang.bizText);
            tvBaoGuangTime.setText(mBaoGuang.time);

            // The "more" button opens the circle screen with this card's bizText as the default
            // tab name, reordering an existing instance to the front. It also posts the same name
            // on RxBus, so a subscriber to that event receives it even when no new instance is
            // created.
            if (mBaoGuang.isTab == 1) {//是否展示更多
                tvBaoGuangMore.setOnClickListener(v -> {
                    clickModuleItem(null, null, new Intent(cxt, NeibCircleActivity.class).putExtra("uid", AppConfig.getInstance().getUid()).putExtra("zid", AppConfig.getInstance().getKeyInt("zone_id")).putExtra("def_tab_name", mBaoGuang.bizText).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    RxBus.getDefault().postEvent("RX_BUS_neib_change_tab_event", mBaoGuang.bizText);
                });
            }
            // The card opens the feed detail only for a positive bizId; with 0 or less it is not
            // clickable.
            if (mBaoGuang.bizId > 0) {//爆料ID大于0时，跳转此界面
                flBaoGuang.setOnClickListener(v -> clickModuleItem(null, null, new Intent(cxt, NeibDetailActivityNew.class).putExtra("feedId", mBaoGuang.bizId)));
            }
        }

        return mBottomView;
    }


    /**
     * 话题圈布局
     */
    private View initHuaTiView(List<AllDataEntity> allData, String title) {
        // Grid taps first check login and status, then ignore items with no positive bizId. NOTICE
        // and SUBJECT open the web page. PROTECT maps the child type to 1, 2 or 3 for
        // DiscloseDetailActivity and ignores any other child type. SUBJECT_SHARE opens the feed
        // detail, and any other type does nothing.
        View mHuaTiView = mInflater.inflate(R.layout.activity_main_hua_ti, null);

        TextView tvBtn = (TextView) mHuaTiView.findViewById(R.id.tv_hua_ti_more_btn);
        TextView tvHuaTiTitle = (TextView) mHuaTiView.findViewById(R.id.tv_hua_ti_title);

        MyGridView bottomHuaTi = (MyGridView) mHuaTiView.findViewById(R.id.bottom_hua_ti_grid);

        tvHuaTiTitle.setText(title);
        MainGridHuaTiAdapter mTopicsAdapter = new MainGridHuaTiAdapter(this, allData);
        bottomHuaTi.setAdapter(mTopicsAdapter);

        bottomHuaTi.setOnItemClickListener((parent, view, position, id) -> {
            if (AppConfig.getInstance().getUid() <= 0) {
                toLoginActivity();
                return;
            }
            if (isStatus()) return;
            AllDataEntity item = mTopicsAdapter.getItem(position);
            if (item == null || item.bizId <= 0) return;
            switch (item.subBizType) {
                case "NOTICE":
                case "SUBJECT":
                    startH5(item.url, item.content, item.bizId, true, true, "NOTIFICATION");
                    break;
                case "PROTECT":
                    int protectType = 0;
                    if ("议事".equals(item.childType))
                        protectType = 1;
                    else if ("专题".equals(item.childType))
                        protectType = 2;
                    else if ("爆料".equals(item.childType))
                        protectType = 3;
                    if (protectType > 0)
                        DiscloseDetailActivity.navTo(this, item.bizId, protectType, true);
                    break;
                case "SUBJECT_SHARE":
                    Utils.gotoActWithAni(cxt, new Intent(cxt, NeibDetailActivityNew.class).putExtra("feedId", item.bizId));
            }
        });
        // Logs the analytics event before the login check, so logged-out taps are counted too.
        // This path opens the login screen through Utils.gotoActWithAni instead of
        // toLoginActivity.
        tvBtn.setOnClickListener(v -> {
            MobclickAgent.onEvent(cxt, "index_topic_more_click");
            if (AppConfig.getInstance().getUid() <= 0) {
                Utils.gotoActWithAni(cxt, new Intent(cxt, NewLoginActivity.class));
                return;
            }
            if (isStatus()) return;
            Utils.gotoActWithAniZero(cxt, new Intent(cxt, NeibCircleActivity.class).putExtra("uid", AppConfig.getInstance().getUid()).putExtra("zid", AppConfig.getInstance().getKeyInt("zone_id")).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        });
        return mHuaTiView;
    }

    /**
     * 小区专题布局
     */
    private View initZhuanTiView(List<AllDataEntity> data, String title) {
        // Only the first item of the block is shown.
        AllDataEntity mBottom = data.get(0);//第一个二级动态数据：小区专题

        View mZhuanTiView = mInflater.inflate(R.layout.activity_main_zhuan_ti, null);

        TextView tvBtn = (TextView) mZhuanTiView.findViewById(R.id.tv_bulletin_more_btn);
        TextView tvHuaTiTitle = (TextView) mZhuanTiView.findViewById(R.id.tv_zhuan_ti_title);
        RoundImageView imgPic = (RoundImageView) mZhuanTiView.findViewById(R.id.img_zhuan_ti);
        TextView tvDay = (TextView) mZhuanTiView.findViewById(R.id.tv_zhuan_ti_day);
        TextView tvMon = (TextView) mZhuanTiView.findViewById(R.id.tv_zhuan_ti_month);
        TextView tvContent = (TextView) mZhuanTiView.findViewById(R.id.tv_zhuan_ti_content);

        tvHuaTiTitle.setText(title);
        GlideUtils.loadImage(mBottom.pic, imgPic);
        tvContent.setText(mBottom.content);
        // A time such as "a b" puts "a" in the day view and "b" in the month view, and any third
        // part is ignored. A time with no space leaves both views at their layout defaults.
        if (mBottom.time.contains(" ")) {
            String[] mTimes = mBottom.time.split(" ");
            tvDay.setText(mTimes[0]);
            tvMon.setText(mTimes[1]);
        }

        // The whole card opens the item's page as a shareable, commentable "NOTIFICATION".
        mZhuanTiView.setOnClickListener(v -> startH5(mBottom.url, mBottom.content, mBottom.bizId, true, true, "NOTIFICATION"));

        tvBtn.setOnClickListener(v -> clickModuleItem(null, null, new Intent(this, ZoneTopicsActivity.class)));
        return mZhuanTiView;
    }

    /**
     * 界面底部布局
     */
    private void initHuoDong() {
        // The adapter created here means mGridAdapter is never null by the time bindHuoDongData
        // runs.
        mHuoDongView = mInflater.inflate(R.layout.activity_main_bottom, null);
        mHuoDongBanner = (LMBanners) mHuoDongView.findViewById(R.id.lm_bottom_activity_banner);
        mHuoDongGrid = (MyGridView) mHuoDongView.findViewById(R.id.bottom_activity_grid);
        TextView tvHuoDongMore = (TextView) mHuoDongView.findViewById(R.id.tv_bulletin_more_btn);

        mGridAdapter = new MainGridActAdapter(this);
        mHuoDongGrid.setAdapter(mGridAdapter);

        // The "more" link passes a null url, so clickModuleItem applies the login and status gates
        // and then opens the native activity list.
        tvHuoDongMore.setOnClickListener(v -> clickModuleItem(null, null, new Intent(cxt, ActiviListActivity.class)));


        mHuoDongGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid taps need a signed-in, certified user; an item that the adapter returns as
                // null is ignored.
                if (AppConfig.getInstance().getUid() <= 0) {
                    toLoginActivity();
                    return;
                }
                if (isStatus()) return;
                MainActVO mainAct = mGridAdapter.getItem(position);
                if (mainAct != null) {
                    Intent intent = new Intent(cxt, ActiviDetailActivity.class);
                    intent.putExtra("act_detail_id", mainAct.bizId);
                    Utils.gotoActWithAni(cxt, intent);
                }
            }
        });
    }

    /**
     * 绑定bottom数据
     */
    private void bindHuoDongData(MainActBlockVO data) {
        // The banner is hidden when there are no activity banners and shown with a fresh adapter
        // otherwise.
        mHuoDongBanner.setIndicatorBottomPadding(15);// 设置图标的底部间隔(距离上面的按钮的偏移)
        mHuoDongBanner.setIndicatorPosition(LMBanners.IndicaTorPosition.BOTTOM_MID);// 设置图标居中
        if (data.activityBanners != null && data.activityBanners.size() > 0) {
            mHuoDongBanner.setVisibility(View.VISIBLE);
            mHuoDongBanner.setAdapter(new MainActBannerAdapter(cxt), data.activityBanners);// 设置适配器
        } else {
            mHuoDongBanner.setVisibility(View.GONE);
        }
        // mGridAdapter is always set by initHuoDong, so this branch runs on every bind and
        // installs a new, empty adapter before the list is set on it.
        if (mGridAdapter != null) {//不为空就换新的适配器
            mGridAdapter = new MainGridActAdapter(this);
            mHuoDongGrid.setAdapter(mGridAdapter);
        }
        mGridAdapter.setGridData(data.activityList);//绑定数据
    }

    /**
     * 设置标题
     */
    private void setTitles(List<String> zName) {
        // A signed-in user with at least one zone sees the first zone's name. Otherwise the stored
        // zone name is used, or the fixed default title when that is empty.
        if (AppConfig.getInstance().getUid() > 0 && zName != null && zName.size() > 0) {
            setTitle(zName.get(0));
        } else {
            String ad = AppConfig.getInstance().getZoneName();
            setTitle(StringUtils.isEmpty(ad) ? "爱家小美" : ad);
        }
    }

    //  <-------------------------------------------------------------------    标题栏      --------------------------------------------------------------------------------------->

    /**
     * 切换小区
     */
    @OnClick(R.id.hewi_left)
    public void clickHeadLeftSwitchZone(View view) {
        // Only acts when the user has more than one zone; a single zone or no data makes the tap
        // do nothing.
        if (mMainInfoVO != null && mMainInfoVO.zones != null && mMainInfoVO.zones.size() > 1) {
            T.showShort("点这里切换小区, 正在开发中, 请期待... ...");
        }
    }

    /**
     * 扫一扫
     */
    @OnClick(R.id.scanView)
    public void clickHeadScanView(View imageView) {
        // Starts the scanner after the login and status gates; the result comes back in
        // onActivityResult under Utils.SCANNIN_GREQUEST_CODE.
        if (AppConfig.getInstance().getUid() <= 0) {
            toLoginActivity();
            return;
        }
        if (isStatus()) return;

        MobclickAgent.onEvent(cxt, "index_qrcode_click");
        Utils.jumpToScan(cxt);
    }

    //跳转进入阳光物业
    @OnClick(R.id.llSunlightPublic)
    public void clickFooterPublic(View view) {
        // The footer entries repeat the same gate: a logged-out user goes to login, and an
        // uncertified one is stopped by isStatus.
        if (AppConfig.getInstance().getUid() <= 0) {
            toLoginActivity();
            return;
        }
        if (isStatus()) return;
        Intent intent = new Intent(cxt, SunlightActivity.class);
        cxt.startActivity(intent);
    }

    //跳转发布界面
    @OnClick(R.id.llShowRelease)
    public void clickFooterShowRelease(View view) {
        if (AppConfig.getInstance().getUid() <= 0) {
            toLoginActivity();
            return;
        }
        if (isStatus()) return;
        Intent intent = new Intent(cxt, ReleaseActivity.class);
        cxt.startActivity(intent);
    }

    //底部布局切换界面
    @OnClick(R.id.llShowCircle)
    public void clickFooterCircle(View view) {
        if (AppConfig.getInstance().getUid() <= 0) {
            toLoginActivity();
            return;
        }
        if (isStatus()) return;
        Utils.gotoActWithAniZero(cxt, new Intent(cxt, NeibCircleActivity.class).putExtra("uid", AppConfig.getInstance().getUid()).putExtra("zid", AppConfig.getInstance().getKeyInt("zone_id")).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    //进入个人中心
    @OnClick(R.id.llShowHome)
    public void clickFooterHome(View view) {
        // The personal center checks only login, not certification status.
        if (AppConfig.getInstance().getUid() <= 0) {
            toLoginActivity();
            return;
        }
        Utils.gotoActWithAniZero(cxt, new Intent(cxt, MyCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * 消息列表
     */
    @OnClick(R.id.hewi_head_right)
    public void clickHeadMsgView(View view) {
        // The analytics event is sent before the login check, so taps from logged-out users are
        // counted as well.
        MobclickAgent.onEvent(cxt, "index_notice_click");
        if (AppConfig.getInstance().getUid() <= 0) {
            toLoginActivity();
            return;
        }
        if (isStatus()) return;
        startActivity(new Intent(cxt, MessageActivityNew.class).putExtra("uid", AppConfig.getInstance().getUid()));
    }

    //扫描结果监听
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two QR formats are handled. A text containing "biztype" is a device code; any other text
        // must be three parts joined by underscores. A failed scan, or one under another request
        // code, falls through to super.
        if (resultCode == Activity.RESULT_OK && requestCode == Utils.SCANNIN_GREQUEST_CODE) {
            if (data != null) {
                String url = data.getStringExtra("result");
                if (url.contains("biztype")) {//停车设备列表
                    // The biztype value runs from after "biztype=" to the next "&". For example,
                    // "x?biztype=device&qrId=7&qrTitle=Gate&zoneName=A&zoneId=12" gives "device".
                    String p = url.substring(url.indexOf("biztype=") + 8, url.length());
                    String s = p.indexOf("&") >= 0 ? p.substring(0, p.indexOf("&")) : p;
                    if ("device".equals(s)) {
                        String[] split = url.split("&");
                        String qrId = "";
                        String qrTitle = "";
                        String zoneName = "";
                        int zoneId = 0;
                        // Each "&" segment is split on "=", and only the four known keys are read.
                        // In the example above, qrId is "7" and zoneId 12 is compared with the
                        // stored zone; a match opens the device list titled "[A][Gate]".
                        for (String sp : split) {
                            String[] strings = sp.split("=");
                            if (strings.length > 1) {
                                if ("qrId".equals(strings[0])) {
                                    qrId = strings[1];
                                } else if ("qrTitle".equals(strings[0])) {
                                    qrTitle = strings[1];
                                } else if ("zoneName".equals(strings[0])) {
                                    zoneName = strings[1];
                                } else if ("zoneId".equals(strings[0])) {
                                    zoneId = Integer.valueOf(strings[1]);
                                }
                            }
                        }
                        if (StringUtils.isNotEmpty(qrId)) {
                            if (zoneId == AppConfig.getInstance().getKeyInt("zone_id")) {
                                String title = "[" + zoneName + "][" + qrTitle + "]";
                                startActivity(new Intent(this, DeviceListActivity.class).putExtra("qrId", qrId).putExtra("title", title));
                            } else
                                showError("不在同一个小区");
                        }
                    }
                    // Every biztype code returns here without calling super, including codes whose
                    // value is not "device", which are ignored silently.
                    return;
                } else {//快递取件
                    // For example, "12_ABC_9" with stored zone 12 sends "ABC" to
                    // requestPostOfficePickup. A different first part reports the wrong zone, and
                    // any part count other than three reports an invalid code.
                    String[] split = url.split("_");
                    if (split.length == 3) {
                        if (String.valueOf(AppConfig.getInstance().getKeyInt("zone_id")).equals(split[0])) {
                            mMainPresenter.requestPostOfficePickup(split[1]);
                        } else {
                            showError("您不是该小区住户");
                        }
                    } else {
                        showError("无效二维码");
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**************************************************************************************************************/
    /**
     * 界面跳转总接口
     */
    private void clickTopMenuItem(int module, String url, String title) {
        // Routes a menu module code. Codes 1, 2, 3, 4, 5, 10, 15, 19, 23 and 24 go through
        // clickModuleItem, so an empty url opens the native screen and a url opens the web page.
        // Codes 6, 7, 8 and 13 only produce a message, and unknown codes apply the gates but open
        // nothing.
        switch (module) {
            case 1://咨询
                MobclickAgent.onEvent(cxt, "index_func_consult_click");
                clickModuleItem(url, title, new Intent(this, ChatActivity.class));

                break;
            case 2:
                MobclickAgent.onEvent(cxt, "index_func_complain_click");//报事
                clickModuleItem(url, title, new Intent(this, ApprpostChoose.class));

                break;
            case 3:
                MobclickAgent.onEvent(cxt, "index_func_post_click");//快递
                clickModuleItem(url, title, new Intent(this, BagListActivity.class).putExtra("uid", AppConfig.getInstance().getUid()));

                break;

            case 4:
                MobclickAgent.onEvent(cxt, "index_func_fix_click");//维修
                clickModuleItem(url, title, new Intent(this, TaskChooseActivity.class));

                break;

            case 5:
                MobclickAgent.onEvent(cxt, "index_func_guest_click");//访客
                clickModuleItem(url, title, new Intent(this, ThroughChooseActivity.class));

                break;
            case 6:
                T.showShort("该模块暂未开放");
                break;
            case 7:
                T.showShort("该模块暂未开放");
                break;
            case 8:
                T.showShort("该模块暂未开放");
                break;
            // With no url, the door screen needs login, status and the Bluetooth permission
            // requested through Acp; a denial produces a message. With a url, the web page is
            // opened for any signed-in user.
            case 14://点击我的门禁，拼接参数跳转
                if (StringUtils.isEmpty(url)) {
                    if (AppConfig.getInstance().getUid() <= 0) {
                        toLoginActivity();
                        return;
                    }
                    if (isStatus()) return;
                    Acp.getInstance(cxt).request(new AcpOptions.Builder().setPermissions(Manifest.permission.BLUETOOTH).build(), new AcpListener() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(cxt, DoorActivity.class);
                            intent.putExtra("uid", AppConfig.getInstance().getUid());
                            startActivity(intent);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            T.showShort("没有权限");
                        }
                    });

                } else {
                    if (AppConfig.getInstance().getUid() > 0) {
                        startH5(url, title, 0, false, false, "");
                    } else {
                        toLoginActivity();
                    }
                }
                break;
            // Adds mobile, token and zone id after "&", so the server url is expected to carry a
            // query already. An empty url does nothing.
            case 22://约看  点击跳转进入H5
                MobclickAgent.onEvent(cxt, "index_func_date_click");
                if (StringUtils.isNotEmpty(url)) {
                    String urlSuffix = "&mobile=" + AppConfig.getInstance().getMobile() //
                            + "&token=" + AppConfig.getInstance().getToken() //
                            + "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id");

                    if (AppConfig.getInstance().getUid() > 0) {
                        if (isStatus()) return;
                        MainWebViewActivity.navTo(this, url + urlSuffix, title, 0, false, false, "");
                    } else {
                        toLoginActivity();
                    }
                }
                break;
            // Same as the booking case but without the zone id.
            case 18://点击资料拼接参数，跳转
                MobclickAgent.onEvent(cxt, "index_func_document_click");
                if (StringUtils.isNotEmpty(url)) {
                    String urlSuffix = "&mobile=" + AppConfig.getInstance().getMobile() //
                            + "&token=" + AppConfig.getInstance().getToken();

                    if (AppConfig.getInstance().getUid() > 0) {
                        if (isStatus()) return;
                        MainWebViewActivity.navTo(this, url + urlSuffix, title, 0, false, false, "");
                    } else {
                        toLoginActivity();
                    }
                }
                break;
            case 24://生活缴费

                MobclickAgent.onEvent(cxt, "index_func_lifefee_click");

                clickModuleItem(url, title, new Intent(this, PaymentForLifeActivity.class));

                break;
            case 10://投票
                clickModuleItem(url, title, new Intent(this, VoteActivity.class).putExtra("uid", AppConfig.getInstance().getUid()));
                break;
            case 11:
                if (StringUtils.isEmpty(url)) {
                    if (AppConfig.getInstance().getUid() <= 0) {
                        toLoginActivity();
                    } else {
                        T.showShort("暂无链接");
                    }
                } else { //点击任务跳转
                    if (AppConfig.getInstance().getUid() > 0) {
                        startH5(url, title, 0, false, false, "");
                    } else {
                        toLoginActivity();
                    }
                }
                break;
            case 15://水电缴费
                MobclickAgent.onEvent(cxt, "index_func_lifefee_click");

                clickModuleItem(url, title, new Intent(this, PaymentLifeActivityNew.class));

                break;
            case 19:
                MobclickAgent.onEvent(cxt, "index_func_parking_click");//停车

                clickModuleItem(url, title, new Intent(this, ParkInfoMapActivity.class));
                break;
            // The full parameter set is appended only when needAddParam accepts the url; otherwise
            // the url is opened unchanged after the gates.
            case 100://图标跳转，拼接参数
                if (StringUtils.isNotEmpty(url)) {
                    String urlSuffix = "&mobile=" + AppConfig.getInstance().getMobile() //
                            + "&token=" + AppConfig.getInstance().getToken() //
                            + "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") //
                            + "&zoneName=" + AppConfig.getInstance().getZoneName() //
                            + "&userId=" + AppConfig.getInstance().getUid() //
                            + "&houseInfoId=" + AppConfig.getInstance().getHouseId();
                    if (StringUtils.needAddParam(url)) {
                        url += urlSuffix;
                    }
                    if (AppConfig.getInstance().getUid() > 0) {
                        if (isStatus()) return;
                        MainWebViewActivity.navTo(this, url, title, 0, false, false, "");
                    } else {
                        toLoginActivity();
                    }
                }
                break;
            // The url is rebuilt by getRequestPublicParams and opened with an explicit intent
            // carrying isShenPi and sharing on, followed by a slide transition.
            case 21://点击审批图标，拼接参数，携带固定参数，跳转进入H5
                MobclickAgent.onEvent(cxt, "index_func_approve_click");
                if (StringUtils.isNotEmpty(url)) {
                    String s = StringUtils.getRequestPublicParams(url);
                    if (AppConfig.getInstance().getUid() > 0) {
                        if (isStatus()) return;

                        Intent intent = new Intent(cxt, MainWebViewActivity.class);
                        intent.putExtra("url", s);
                        intent.putExtra("title", title);
                        intent.putExtra("canShare", true);
                        intent.putExtra("canComment", false);
                        intent.putExtra("bizId", 0);
                        intent.putExtra("isShenPi", true);
                        cxt.startActivity(intent);
                        cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    } else {
                        toLoginActivity();
                    }
                }
                break;
            case 23://事件上报
                MobclickAgent.onEvent(cxt, "index_func_event_click");
                clickModuleItem(url, title, new Intent(this, ReportActivity.class));
                break;
            // Takes the zone, house and user ids from AppController's static fields rather than
            // AppConfig, adds the token and inApp=1, and opens the page with sharing on and biz
            // type "INOUT_V2".
            case 17://出入证   点击拼接url参数跳转
                MobclickAgent.onEvent(cxt, "index_func_openings_click");//出入证
                if (StringUtils.isEmpty(url)) {
                    if (AppConfig.getInstance().getUid() > 0) {
                        T.showShort("暂无链接");
                    } else {
                        toLoginActivity();
                    }
                } else {
                    String mUrl = url + "&zoneId=" + AppController.zid // 小区ID
                            + "&houseId=" + AppController.houseId//房间ID
                            + "&userId=" + AppController.uid//用户ID
                            + "&token=" + AppConfig.getInstance().getToken()//token
                            + "&inApp=1";//APP标识

                    if (AppConfig.getInstance().getUid() > 0) {
                        if (isStatus()) return;

                        MainWebViewActivity.navTo(this, mUrl, title, 0, true, false, "INOUT_V2");
                    } else {
                        toLoginActivity();
                    }
                }
                break;
            // Opens the list only when the url is empty; a module 20 entry with a url does
            // nothing.
            case 20:
                MobclickAgent.onEvent(cxt, "index_func_protect_click");
                if (StringUtils.isEmpty(url)) {
                    if (AppConfig.getInstance().getUid() > 0) {
                        if (isStatus()) return;
                        HomeLandListActivity.navTo(this);
                    } else
                        toLoginActivity();
                }
                break;
            case 13:
                T.showShort("该模块暂未开放");
                break;
            // Shows a waiting dialog with the menu title and requires neither login nor status.
            case 99:
                new DialogStayWaiting(cxt, title).show();
                break;
            default:
                if (AppConfig.getInstance().getUid() > 0) {
                    if (isStatus()) return;
                } else {
                    toLoginActivity();
                }
                break;
        }
    }

    /**
     * An empty url means a native screen: logged-out users go to login, uncertified users are
     * stopped by isStatus, and the rest get the intent. A non-empty url is handed to startH5,
     * which applies the same gates itself.
     */
    private void clickModuleItem(String url, String title, Intent mIntent) {
        if (StringUtils.isEmpty(url)) {
            if (AppConfig.getInstance().getUid() > 0) {
                if (isStatus()) return;
                Utils.gotoActWithAni(this, mIntent);
            } else {
                toLoginActivity();
            }
        } else {
            startH5(url, title, 0, false, false, "");
        }
    }

    /**
     * 启动H5
     */
    private void startH5(String url, String title, int bizId, boolean canShare, boolean canComment, String bizType) {
        // The zone, zone name, user, house and token parameters are appended only when
        // needAddParam accepts the url. The house id here is read from the "house_id" key, while
        // module 100 uses getHouseId.
        if (AppConfig.getInstance().getUid() > 0) {
            if (isStatus()) return;
            if (StringUtils.needAddParam(url))
                url += "&zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") //
                        + "&zoneName=" + AppConfig.getInstance().getZoneName()//
                        + "&userId=" + AppConfig.getInstance().getUid()//
                        + "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id")//
                        + "&token=" + AppConfig.getInstance().getToken();
            MainWebViewActivity.navTo(cxt, url, title, bizId, canShare, canComment, bizType);

        } else {
            toLoginActivity();
        }
    }

    /**
     * Returns true when the action must stop. Status 0 opens the confirm dialog for the uid, any
     * other value at or below 1 produces the waiting message, and values of 2 and above pass.
     */
    private boolean isStatus() {
        if (AppConfig.getInstance().getStatus() <= 1) {
            if (AppConfig.getInstance().getStatus() == 0) {
                new DialogConfirm(cxt, AppConfig.getInstance().getUid()).show();
            } else {
                T.showShort("认证中，请耐心等待");
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the payment screen directly, with no login or status gate.
     */
    @OnClick(R.id.btnLifePayment)
    public void jumpToPay(View view) {
        startActivity(new Intent(cxt, PaymentLifeActivityNew.class));
    }

    /**
     * 推送广播监听
     */
    private class MainReceiver extends BroadReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.itianluo.pushsend")) {
                mMainPresenter.getDeskTopDot();
                mMainPresenter.getMainTabTotalDot();
            }
        }
    }

    /**
     * The shared logged-out path, with a right-to-left slide transition.
     */
    private void toLoginActivity() {
        startActivity(new Intent(cxt, NewLoginActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void showLoading() {
        // Saves the header's last refresh time into the inherited field that initRefreshView
        // restores.
        lastRefreshTime = mRefreshView.getLastRefreshTime();
    }

    @Override
    public void hideLoading() {
        mRefreshView.stopRefresh();

    }

    @Override
    public void showError(String error) {
        // Stops the pull-down spinner so a failed request does not leave it running. The scan
        // handler in onActivityResult also reports its errors here.
        mRefreshView.stopRefresh();
        T.showShort(error);
        L.e(error);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so returning keeps this activity
        // and its state.
        moveTaskToBack(true);
    }

    //  <-------------------------------------------------------------------    生命周期      --------------------------------------------------------------------------------------->

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        // Each resume checks for updates, restarts the banner timer, and reloads the page. A
        // connected, signed-in user gets a forced network load; otherwise the cache is used, with
        // the default page as fallback. The unread dots are refreshed every time.
        UpgradeManager.getInstance(cxt).checkUpdate(false);
        super.onResume();
        if (mTopBanner != null)
            mTopBanner.startImageTimerTask();

        if (AppController.getInstance().isNetworkConnected() && AppConfig.getInstance().getUid() > 0) {
            mMainPresenter.getMainPageInfo(true);
        } else {
            getMainInfoFromCache();
        }
        mMainPresenter.getDeskTopDot();
        mMainPresenter.getMainTabTotalDot();

        // The permission result is not used; both callbacks are empty.
        Acp.getInstance(cxt).request(new AcpOptions.Builder().setPermissions(Manifest.permission.INTERNET, Manifest.permission.VIBRATE).build(), new AcpListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });

        // Shows the intro dialog on every resume until it is dismissed from inside.
        if (AppConfig.getInstance().getExperience()) {
            showDestConfirmDialog();
        }

        // Trace of the flags: the first resume sees booleanIsFirst 1 and skips; the return from
        // the notice dialog sees booleanIsFromNotice 1 and skips. Every other resume sends an
        // "OTHER" request, and both flags are reset to 0 afterwards.
        if (booleanIsFromNotice != 1) {
            if (booleanIsFirst == 0) {
                //START:刚打开app,OTHER:其他
                initBooleanShowNotice("OTHER");
            }
        }
        booleanIsFromNotice = 0;
        booleanIsFirst = 0;
    }

    /**
     * The experience flag is cleared only by tapping image_hint, so dismissing the dialog any
     * other way brings it back on the next resume.
     */
    private void showDestConfirmDialog() {

        final Dialog mDialog = new Dialog(this,
                R.style.mask_dialog);
        View destSetView = mInflater.inflate(R.layout.performance_desc_dialog, null);
        destSetView.findViewById(R.id.image_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                AppConfig.getInstance().setExperience(false);
            }
        });

        mDialog.getWindow().setGravity(Gravity.CENTER);
        // -1 for both sizes is MATCH_PARENT, so the content fills the dialog window.
        mDialog.setContentView(destSetView, new LinearLayout.LayoutParams(-1, -1));
        mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        mDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Together with onPause and onResume, this keeps the top banner's timer running only while
        // the screen is visible.
        if (mTopBanner != null)
            mTopBanner.clearImageTimerTask();
    }

    @Override
    protected void onPause() {
        if (mTopBanner != null)
            mTopBanner.stopImageTimerTask();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter first, then the bus subscriptions and both receivers registered
        // in initBroadReceiver, before the base class tears down.
        if (mMainPresenter != null)
            mMainPresenter.onDestroy();
        for (Subscription event : eventList) {
            event.unsubscribe();
        }
        myReceiver.unregisterReceiver(cxt);
        unregisterReceiver(mMainReceiver);

        super.onDestroy();
    }
}
