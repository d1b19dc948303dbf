/*
 * Runs the neighbourhood-circle screen: a collapsing header with an image banner, a tab strip over
 * a ViewPager of feed pages, and shortcut buttons to other screens. onCreate first loads cached
 * tab titles and type groups from AppConfig, then binds and configures the views, then fetches the
 * server's tab list and banner, and each fetch rebuilds its part of the UI. TITLES and Tags are
 * parallel arrays: TITLES[i] labels a tab, and Tags[i] is a comma-separated list of feed types for
 * that tab. RxBus subscriptions let other screens trigger tab, banner and badge reloads or a tab
 * switch. The static instance and mViewPager let other classes reach the live screen, and
 * onDestroy nulls them.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.circle.CircleBanner;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.main.adapter.NeibUrlImgAdapter;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.neib.adapter.BaseFragmentPagerAdapter;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.SunlightActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.TransitionEffect;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.utils.ScreenUtils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCircle;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;
import com.quadevio.aijiaxiaomei.widget.view.NickView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NeibCircleActivity extends AppCompatActivity {

    /**
     * Replaced by a new adapter on every tab reload (server fetch, offline fallback or the
     * rx_bus_refresh_tab event), so other code should not keep a reference to an older one.
     */
    public BaseFragmentPagerAdapter mAdapter;
    private Context cxt;
    public  DialogCircle dialogCircle;
    protected ProgressDialog progressDialog;
    public  NickView nickView;
    /**
     * The defaults are overwritten by cached values in getExtraData and by server values in
     * initTagAndTab; the two arrays must stay index-aligned with each other.
     */
    public  String TITLES[] = {"全部", "表扬投诉", "公共报修"};
    /**
     * Each entry groups feed types for the tab at the same index; for example "1,2" at index 1
     * puts types 1 and 2 under the second title.
     */
    public  String Tags[] = {"1,2,3,4,5", "1,2", "3"};
    /**
     * Collects every RxBus subscription made in initReceiver so that onDestroy can unsubscribe
     * them all.
     */
    private List<Subscription> rxEventList = new ArrayList<>();
    //近邻圈缓存的tab名称
    private String defTabName = "";

    /**
     * Bound by NeibCircleActivity_ViewBinding when ButterKnife.bind runs in onCreate.
     */
    @BindView(R.id.nickname) TextView mNickname;

    /**
     * Set in onCreate and cleared in onDestroy, so callers must check it for null before use.
     */
    public static NeibCircleActivity instance;
    public void setNeedMove() {

    }

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.appbar)
    AppBarLayout mAppbar;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbar;


    /**
     * The call order matters: ButterKnife.bind must run before initToolbar, which uses mToolbar
     * and mAppbar. getExtraData must run before initTagAndTab, so the offline fallback uses cached
     * tabs. initView must run before initTagAndTab, getBanner and the offline branch below,
     * because those touch mViewPager, tabs and mXBanner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neib_new);
        cxt = this;
        instance = this;
        StatusBarUtils.setStatusBlueBar(this);
        ButterKnife.bind(this);
        //近邻圈缓存的tab名称
        defTabName  = getIntent().getStringExtra("def_tab_name");
        initToolbar();
        getExtraData();
        initView();
        initTagAndTab();
        initReceiver();
        if (AppController.getInstance().isNetworkConnected()) {
            getBanner();
        } else {
            mXBanner.setVisibility(View.GONE);
        }
        // When the stored nick_opt value is 0, a NickView is created once and shown over the
        // screen.
        if (AppConfig.getInstance().getKeyInt("nick_opt") == 0) {
            if (nickView == null) {
                nickView = new NickView((Activity) cxt);
            }
            nickView.show();
        }
    }


    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");//设置主标题无内容
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // verticalOffset is 0 when the header is fully expanded and -getTotalScrollRange() when it
        // is fully collapsed. For example, with a range of 300, an offset of -120 posts the
        // disable event, 0 posts the open event and -300 posts the close event.
        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d("xuanfu",verticalOffset + "");
                // 滑动过程中
                if (verticalOffset != 0 && verticalOffset != -appBarLayout.getTotalScrollRange()) {
                    RxBus.getDefault().postEvent("rx_bus_neib_set_resresh_disable");
                } else {
                    // 滑动到最上方
                    if (isAppBarLayoutOpen(verticalOffset)) {
                        RxBus.getDefault().postEvent("rx_bus_neib_set_resresh_open");
                        // 滑动到最下方
                    } else if (isAppBarLayoutClose(appBarLayout, verticalOffset)) {
                        RxBus.getDefault().postEvent("rx_bus_neib_set_resresh_close");
                    } else {
                        RxBus.getDefault().postEvent("rx_bus_neib_set_resresh_disable");
                    }
                }
            }
        });
    }



    /**
     * 接收消息
     */
    private void initReceiver() {
        // Rebuilds the tabs from the values already cached in AppConfig, with no network request;
        // titles are split on "," and type groups on "/", the same format that initTagAndTab
        // writes.
        Subscription rxSubscription = RxBus.getDefault().registOnUiThread("rx_bus_refresh_tab")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        String mTAB = AppConfig.getInstance().getTab();
                        if (!StringUtils.isEmpty(mTAB)) {
                            TITLES = mTAB.split(",");
                        }
                        String mTAG = AppConfig.getInstance().getTag();
                        if (!StringUtils.isEmpty(mTAG)) {
                            Tags = mTAG.split("/");
                        }
                        mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), TITLES, Tags);
                        mViewPager.setAdapter(mAdapter);
                        tabs.setViewPager(mViewPager);
                    }
                });

        // Reloads only the banner.
        Subscription rxSubscription1 = RxBus.getDefault().registOnUiThread("rx_bus_refresh_circle_banner")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> getBanner());

        // Reloads both the banner and the server tab list; the tab reload replaces the adapter.
        Subscription rxSubscription2 = RxBus.getDefault().registOnUiThread("rx_bus_refresh_circle_banner_and_tab")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    getBanner();
                    initTagAndTab();
                });

        // Recomputes the badge number on iv_dot4.
        Subscription rxSubscription3 = RxBus.getDefault().registOnUiThread("rx_bus_refresh_jump_to_detail")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> getMyHomeTabMark());

        //切换近邻圈tab通知
        Subscription rxNeib=RxBus.getDefault().registOnUiThread("RX_BUS_neib_change_tab_event")
                .filter(o -> o instanceof String)
                .cast(String.class)
                .doOnError(e -> L.e("neib_change_tab","邻里圈tab切换失败..."))
                .subscribe(tabName->{
                    // Only String payloads reach here, because of the filter and cast above; the
                    // string is matched against the current TITLES.
                    changeTabBaoGuang(tabName);
                });


        // All five subscriptions are kept so that onDestroy can release them.
        rxEventList.add(rxSubscription);
        rxEventList.add(rxSubscription1);
        rxEventList.add(rxSubscription2);
        rxEventList.add(rxSubscription3);
        rxEventList.add(rxNeib);
    }

    /**
     * Assigned in initView; getBanner, initBanner and the lifecycle timer calls rely on that
     * having happened.
     */
    private LMBanners mXBanner;
    private ImageView iv_dot;
    private ImageView iv_dot2;
    /**
     * Shows the summed corner-mark count computed by getMyHomeTabMark.
     */
    private MarkImageView iv_dot4;


    /**
     * Requests banners for the stored zone id. A success with a non-empty data array shows and
     * fills the banner, an empty or missing array hides it, a non-OK code toasts the server's msg,
     * and malformed JSON is only printed. The offline toast is posted through runOnUiThread.
     */
    private void getBanner() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("banner/v2?zoneId=" + AppConfig.getInstance().getKeyInt("zone_id")), "banner", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result1) {
                    try {
                        JSONObject j = new JSONObject(result1);
                        if (StringUtils.isResponseOK(j.optString("code"))) {
                            JSONArray jsonArray = j.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass keeps the generic
                                // List<CircleBanner> type so that Gson can build typed elements.
                                List<CircleBanner> sunBanners = gson.fromJson(jsonArray.toString(), new TypeToken<List<CircleBanner>>() {
                                }.getType());
                                mXBanner.setVisibility(View.VISIBLE);
                                initBanner(sunBanners);
                            } else {
                                //如果没有Banner数据就隐藏Banner
                                mXBanner.setVisibility(View.GONE);
                            }
                        } else {
                            T.showShort(j.optString("msg"));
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
        } else {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");

                }
            });
        }
    }

    /**
     * Fixes the banner at 160dp high, auto-playing every 4000 ms with an 800 ms scroll and a
     * bottom-centre indicator. A null or empty list falls back to a single banner built from a
     * local drawable, so the banner never starts with nothing to show.
     */
    private void initBanner(List<CircleBanner> urlList) {
        mXBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 160)));
        mXBanner.setIsGuide(false);
        mXBanner.setAutoPlay(true);
        mXBanner.setVertical(false);
        mXBanner.setScrollDurtion(800);
        mXBanner.setIndicatorBottomPadding(15);
        mXBanner.setIndicatorWidth(5);
        mXBanner.setHoriZontalTransitionEffect(TransitionEffect.Default);
        mXBanner.setDurtion(4000);
        mXBanner.setIndicatorPosition(LMBanners.IndicaTorPosition.BOTTOM_MID);
        if (urlList != null && urlList.size() > 0) {
            mXBanner.setAdapter(new NeibUrlImgAdapter(cxt),
                    urlList);
        } else {
            List<CircleBanner> banners = new ArrayList<>();
            CircleBanner banner = new CircleBanner();
            banner.setResId(R.drawable.iv_banner_first);
            banners.add(banner);
            mXBanner.setAdapter(new NeibUrlImgAdapter(cxt),
                    banners);
        }
    }

    /**
     * Static so that other classes can switch pages; it is nulled in onDestroy, so static users
     * must check it for null.
     */
    public static ViewPager mViewPager;

    /**
     * Looks up the non-ButterKnife views and routes the four shortcut areas to neibclick; must run
     * before any tab or banner setup.
     */
    private void initView() {
        mXBanner = (LMBanners) findViewById(R.id.xbanner);
        iv_dot = (ImageView) findViewById(R.id.iv_dot);
        iv_dot2 = (ImageView) findViewById(R.id.iv_dot2);
        iv_dot4 = (MarkImageView) findViewById(R.id.iv_dot4);

        findViewById(R.id.line_home).setOnClickListener(neibclick);
        findViewById(R.id.line_index).setOnClickListener(neibclick);
        findViewById(R.id.rl_sunlight_property).setOnClickListener(neibclick);
        findViewById(R.id.rl_release).setOnClickListener(neibclick);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // ViewPager treats limits below 1 as 1, so one neighbouring page on each side is still
        // kept alive.
        mViewPager.setOffscreenPageLimit(0);
        // 设置Tab的样式
        tabs.setIndicatorColor(getResources().getColor(
                R.color.main_text_color_indicator));
        tabs.setTextSelectColor(getResources().getColor(
                R.color.main_text_color_indicator));
        tabs.setTextColor(getResources().getColor(
                R.color.main_text_color_indicator_noChoose));
        tabs.setIndicatorHeight(4);
        tabs.setTablinePadding(20);
        tabs.setTabPaddingLeftRight(18);

    }

    /**
     * Takes the cached titles (split on ",") and type groups (split on "/"). For example,
     * "1,2,3,4,5/1,2/3/" splits into three groups, because String.split drops trailing empty
     * strings. An empty cache keeps the defaults.
     */
    private void getExtraData() {
        String mTAB = AppConfig.getInstance().getTab();
        if (!StringUtils.isEmpty(mTAB)) {
            TITLES = mTAB.split(",");
        }
        String mTAG = AppConfig.getInstance().getTag();
        if (!StringUtils.isEmpty(mTAG)) {
            Tags = mTAG.split("/");
        }
    }

    /**
     * 初始化标签和TAB
     */
    private void initTagAndTab() {
        // Online, this fetches the tab list and rebuilds the adapter from it; offline, it builds
        // the adapter from the current TITLES and Tags, so getExtraData must already have run.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("v2/feeds/tabs.do?"), "tab_tag", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String jsondata) {
                    if (StringUtils.isEmpty(jsondata))
                        return;
                    try {
                        JSONObject j = new JSONObject(jsondata);
                        if (StringUtils.isResponseOK(j.optString("code"))) {
                            JSONArray ja = j.optJSONArray("data");
                            String mTAB = "";
                            String mTAG = "";
                            // Builds both strings with a trailing separator. For example, data
                            // [{name:A,types:"1,2"},{name:B,types:"3"}] gives mTAB "A,B," and mTAG
                            // "1,2/3/", which split into ["A","B"] and ["1,2","3"].
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = (JSONObject) ja.opt(i);
                                mTAB += jo.optString("name") + (",");
                                mTAG += jo.optString("types") + ("/");
                            }
                            // 只有数据不一样才保存
                            if (!AppConfig.getInstance().getTab().equals(mTAB)) {
                                AppConfig.getInstance().setTab(mTAB);
                                AppConfig.getInstance().setTag(mTAG);
                            }
                            if (!StringUtils.isEmpty(mTAB)) {
                                TITLES = mTAB.split(",");
                            }
                            if (!StringUtils.isEmpty(mTAG)) {
                                Tags = mTAG.split("/");
                            }
                            // The strip must be bound after setAdapter, because it reads its page
                            // titles and count from the pager's adapter.
                            mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), TITLES, Tags);
                            mViewPager.setAdapter(mAdapter);
                            tabs.setViewPager(mViewPager);

                            // Runs after the new adapter is in place, since it indexes TITLES and
                            // moves mViewPager; defTabName comes from the def_tab_name intent
                            // extra.
                            changeTabBaoGuang(defTabName);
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
            mAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), TITLES, Tags);
            mViewPager.setAdapter(mAdapter);
            tabs.setViewPager(mViewPager);
        }

    }

    /**
     * Handles the four shortcut areas registered in initView; each click starts another activity
     * and this screen stays in the task.
     */
    View.OnClickListener neibclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.line_home:
                    // 个人中心
                    Intent intent6 = new Intent(cxt, MyCenterActivity.class);
                    intent6.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent6);
                    break;
                case R.id.rl_sunlight_property:
                    // 阳光物业
                    Intent intent3 = new Intent(cxt, SunlightActivity.class);
                    cxt.startActivity(intent3);
                    break;
                case R.id.rl_release:
                    Intent intent7 = new Intent(cxt, ReleaseActivity.class);
                    cxt.startActivity(intent7);
                    break;
                case R.id.line_index:
                    // 首页
                    Intent intent2 = new Intent(cxt, MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
                    // stacking a new one.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent2);
                    break;
            }
        }
    };
    private PagerSlidingTabStrip tabs;

    /**
     * Stops banner auto-play while the screen is not in the foreground; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mXBanner != null) {
            mXBanner.stopImageTimerTask();
        }
    }

    /**
     * Each return to the screen restarts the banner timer, refreshes the nick view's head image
     * from AppConfig and reloads the badge count.
     */
    @Override
    protected void onResume() {
        if (mXBanner != null) {
            mXBanner.startImageTimerTask();
        }
        if (nickView != null) {
            nickView.setHead(AppConfig.getInstance().getHeadImg_url());
        }
        getMyHomeTabMark();
        super.onResume();
    }

    /**
     * 自定义tab切换宝光
     *
     * @param tabName 从近邻圈获取的缓存tab名称
     */
    private void changeTabBaoGuang(String tabName) {
        L.e("neib_change_tab","tab_name: " + tabName);
        // tabPos stays 0 when no title matches, and only positions above 0 switch pages. So a
        // match on the first tab, or no match at all, leaves the current page. For example, with
        // titles [全部, 表扬投诉, 公共报修], the name 公共报修 gives 2, and the pager smooth-scrolls there.
        if (StringUtils.isNotEmpty(tabName)) {
            int tabPos = 0;
            for (int i = 0; i < NeibCircleActivity.this.TITLES.length; i++) {
                if (!NeibCircleActivity.this.TITLES[i].equals(tabName)) {
                    continue;
                }
                tabPos = i;
                break;
            }
            if (tabPos>0){
                mViewPager.setCurrentItem(tabPos,true);
            }
        }
    }

    /**
     * Clears the banner's timer task once the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mXBanner != null) {
            mXBanner.clearImageTimerTask();
        }
    }

    /**
     * Sends the whole task to the background instead of finishing, so the activity and its
     * subscriptions stay alive.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }


    /**
     * A stored status of 1 or below (including negatives) returns true: status 0 opens
     * DialogConfirm for the current uid, and any other such value toasts a please-wait message.
     * Higher statuses return false with no UI.
     */
    private boolean isStatus() {
        if (AppConfig.getInstance().getStatus() <= 1) {
            if (AppConfig.getInstance().getStatus() == 0) {
                new DialogConfirm((Activity) cxt, AppConfig.getInstance().getUid()).show();
            } else {
                T.showShort("认证中，请耐心等待");
            }
            return true;
        }
        return false;
    }

    /**
     * Nulls the static references before unsubscribing, so no class keeps reaching a destroyed
     * activity through instance or mViewPager.
     */
    @Override
    protected void onDestroy() {

        instance = null;
        mViewPager = null;
        for (Subscription subscription : rxEventList) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * 获取我的模块标识
     */
    public void getMyHomeTabMark() {
        // Sums cornerMark across a nested array of arrays. For example,
        // [[{id:1,cornerMark:2},{id:12,cornerMark:5}],[{id:3,cornerMark:1}]] gives 3. An empty or
        // missing data array sets the badge to 0. A non-array element makes itemArray null, and
        // the resulting exception is caught and printed, leaving the badge unchanged.
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("consumerHome/myTabMenu.do"), "my_tab_menu", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        int jsonArraySum = 0;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray itemArray = jsonArray.optJSONArray(i);
                                for (int j = 0; j < itemArray.length(); j++) {
                                    JSONObject temp = itemArray.getJSONObject(j);
                                    // Entries with id 12 never add to the badge total.
                                    if (temp.optInt("id") == 12) {
                                        continue;
                                    }
                                    jsonArraySum += temp.optInt("cornerMark");
                                }
                            }
                        }
                        iv_dot4.setNumber(jsonArraySum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        }
    }

    /**
     * Walks every tab, and break leaves only the inner loop, so the last tab whose group contains
     * tag wins. For example, with Tags [1,2,3,4,5 / 1,2 / 3] and tag "3", the pager moves to 0 and
     * then to 2. The pager moves only when the index differs from the current page.
     */
    public void setNeedRefresh(String tag) {
        for (int i = 0; i < Tags.length; i++) {
            String fa[] = Tags[i].split(",");
            for (String f : fa) {
                if (f.equals(tag)) {

                    if (mViewPager.getCurrentItem() != i) {
                        mViewPager.setCurrentItem(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * An empty string only toasts. Otherwise uid and nick are posted. A response exactly equal to
     * {"status":0} shows the nick tip string. Any other response counts as success: it stores the
     * nick, updates NeibMsgActivity if it is live, and opens a DialogCircle.
     */
    private void postDetail(final String edit_str) {
        if (edit_str.equals("")) {
            T.showShort("内容不能为空");
        } else {
            Map<String, String> map = new ArrayMap<String, String>();
            map.put("uid", String.valueOf(AppConfig.getInstance().getUid()));
            map.put("nick", edit_str);
            VolleyManager.RequestPost(StringUtils.url("feed_my_brief"), "modfiy", map, new VolleyInterface(cxt, true) {
                @Override
                public void onMySuccess(String result) {

                    if (result.equals("{\"status\":0}")) {
                        T.showShort(getString(R.string.txt_nick_tip));
                    } else {
                        T.showShort("昵称设置成功");
                        AppConfig.getInstance().setNick(edit_str);
                        if (NeibMsgActivity.instance != null) {
                            NeibMsgActivity.instance.setName(edit_str);
                        }
                        dialogCircle = new DialogCircle((Activity) cxt);
                        dialogCircle.show();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("修改失败!");
                    L.d("err=" + error.getMessage());
                }
            });
        }
    }


    /**
     * AppBarLayout是否关闭状态
     */
    public static boolean isAppBarLayoutClose(AppBarLayout appBarLayout, int verticalOffset) {
        // Compares magnitudes. For example, with a range of 300, an offset of -300 returns true
        // and -299 returns false.
        return appBarLayout.getTotalScrollRange() == Math.abs(verticalOffset);
    }

    /**
     * AppBarLayout是否打开状态
     */
    public static boolean isAppBarLayoutOpen(int verticalOffset) {
        // An offset of 0 (fully expanded) counts as open; any negative offset does not.
        return verticalOffset >= 0;
    }
}
