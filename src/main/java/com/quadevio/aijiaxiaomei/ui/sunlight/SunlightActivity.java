/*
 * Builds a screen with a collapsing app bar, a public-finance summary card and a four-page pager
 * of IncomeOutFragment lists driven by a segmented tab bar. onCreate binds views, turns app bar
 * offsets into RxBus refresh events, sets up tabs and pager, then fetches the summary once, while
 * onResume refetches the badge count for the bottom-bar dot each time the screen comes back. The
 * summary response stores jumpUrl, which showPayInfo later reads to open a web page with zone,
 * house, user and token appended, gated by login and verification status. Three of the bottom-bar
 * clicks bring an existing screen to the front instead of stacking a new one.
 */
package com.quadevio.aijiaxiaomei.ui.sunlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.mine.ui.activity.MyCenterActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.ui.release.ReleaseActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.quadevio.aijiaxiaomei.widget.image.MarkImageView;
import com.quadevio.aijiaxiaomei.widget.tablayout.SegmentTabLayout;
import com.quadevio.aijiaxiaomei.widget.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunlightActivity extends AppCompatActivity {
    @BindView(R.id.mSTLayout)
    SegmentTabLayout mSTLayout;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.rl_clilc_shou_zhi)
    LinearLayout rl_clilc_shou_zhi;

    @BindView(R.id.iv_dot4)
    MarkImageView iv_dot4;
    @BindView(R.id.iv_dot2)
    MarkImageView iv_dot2;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.appbar)
    AppBarLayout mAppbar;
    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbar;
    @BindView(R.id.nickname)
    TextView mNickname;
    @BindView(R.id.tv_in_out_title)
    TextView mTvTitle;
    @BindView(R.id.tv_jump_to_url)
    TextView mJump;
    @BindView(R.id.tv_in_money)
    TextView mInMoney;
    @BindView(R.id.tv_out_money)
    TextView mOutMoney;
    @BindView(R.id.tv_left_money)
    TextView mTvLeftMoney;
    @BindView(R.id.iv_left_icon)
    ImageView mIvIcon;
    @BindView(R.id.line_circle)
    LinearLayout lineCircle;

    /**
     * Drives both the tab labels and the adapter's page count, and its order must match getItem's
     * position mapping: index 0 is the REPAIR page, 1 POST_THING, 2 COMPLAIN and 3 PRAISE.
     */
    private String[] TITLES = { "报修", "报事", "投诉", "表扬"};
    private MySunlightPagerAdapter adapter;
    /**
     * Written only by a successful balance response, so it stays null until that response arrives
     * and showPayInfo then takes its empty-link branch.
     */
    private String jumpUrl;
    /**
     * Holds this same activity; the click handlers cast it back to Activity for the navigation
     * helpers.
     */
    private Context cxt;
    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy, so other code
     * can reach the running instance only between those two calls.
     */
    public static SunlightActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunlight);
        StatusBarUtils.setStatusBlueBar(this);
        instance = this;
        cxt = this;
        // Must run after setContentView so the bound fields exist before the toolbar, app bar and
        // pager setup below touch them.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Reports the pull-to-refresh state on every app bar move so the hosted lists can enable
        // or disable refreshing.
        mAppbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.d("xuanfu",verticalOffset + "");
                // Only the two resting positions post an enable event; any offset between them
                // posts disable. With a total scroll range of 300, offset 0 posts the open event,
                // -300 posts the close event and -120 posts disable.
                if (verticalOffset == 0 || verticalOffset == -appBarLayout.getTotalScrollRange())
                {
                    if (isAppBarLayoutOpen(verticalOffset))
                    {
                        RxBus.getDefault().postEvent("rx_bus_set_resresh_enable_open");
                    }
                    else if (isAppBarLayoutClose(appBarLayout,verticalOffset))
                    {
                        RxBus.getDefault().postEvent("rx_bus_set_resresh_enable_close");
                    }
                    else
                    {
                        RxBus.getDefault().postEvent("rx_bus_set_resresh_disable");
                    }
                }
                else
                {
                    RxBus.getDefault().postEvent("rx_bus_set_resresh_disable");
                }
            }
        });
        // Tabs and pager are set up before the data request so the card and the pages exist when
        // the response lands.
        initTabsAndViewPager();
        initData();
        // The same user-tag check also decides in initTabsAndViewPager whether tab labels are set,
        // so this flag hides both the circle entry and the tab titles.
        if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc")))
        {
            lineCircle.setVisibility(View.GONE);
        }
        else
        {
            lineCircle.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Requests the public-finance summary once per creation; with no network it only shows a toast
     * and the card keeps its layout defaults.
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = "v2/sunshine/balanceOfPublic.do?";
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "shou_zhi", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String jsonStr) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        String res_code = json.optString("code");
                        if (StringUtils.isResponseOK(res_code)) {
                            JSONObject object = json.optJSONObject("data");
                            String title = object.optString("mmm");
                            String expend = object.optString("expend");
                            String income = object.optString("income");
                            String balance = object.optString("balance");
                            boolean needToShow = object.optBoolean("needToShow");
                            int type = object.optInt("type");
                            jumpUrl = object.optString("url");
                            // needToShow controls both the card's visibility and whether the link
                            // text is clickable, and the text fields are filled only when it is
                            // true.
                            rl_clilc_shou_zhi.setVisibility(needToShow ? View.VISIBLE : View.GONE);
                            if (needToShow) {
                                mTvTitle.setText(title);
                                mInMoney.setText(StringUtils.changTVsize(income));
                                mOutMoney.setText(StringUtils.changTVsize(expend));
                                mTvLeftMoney.setText(StringUtils.changTVsize(balance));
                                // optInt falls back to 0 when type is missing, so anything other
                                // than exactly 1 gets the red colour and the owe icon.
                                if (type == 1) {
                                    mTvLeftMoney.setTextColor(Color.parseColor("#4A4A4A"));
                                    mIvIcon.setImageResource(R.drawable.remain_money);
                                } else {
                                    mTvLeftMoney.setTextColor(Color.parseColor("#F7566C"));
                                    mIvIcon.setImageResource(R.drawable.owe_money);
                                }
                            }
                            mJump.setClickable(needToShow ? true : false);
                        } else {
                            // A non-OK code shows the server's msg text, and the card keeps its
                            // earlier state.
                            String msg = json.optString("msg");
                            T.showShort(msg);
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged, leaving the card and jumpUrl unchanged.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            SunlightActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    private void initTabsAndViewPager() {

        adapter = new MySunlightPagerAdapter(getSupportFragmentManager());
        pager.setOffscreenPageLimit(0);

        pager.setAdapter(adapter);

        // When the user tag equals this value, the tab bar gets no labels, but the adapter still
        // supplies all four pages.
        if (!AppConfig.getInstance().getUserTag().equals(new String("yincangugc")))
        {
            mSTLayout.setTabData(TITLES);
        }
        // This listener and the page-change listener below keep the tab bar and pager in step in
        // both directions, tab tap to page and swipe to tab.
        mSTLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSTLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT reuses an existing instance of the target screen in the task
     * instead of pushing a duplicate.
     */
    @OnClick(R.id.line_index)
    public void jumpToMainActivity(View view){
        Intent intent = new Intent(cxt, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Utils.gotoActWithAniZero((Activity) cxt,intent);
    }

    @OnClick(R.id.rl_release)
    public void jumpToRelease(View view){
        Intent intent=new Intent(cxt, ReleaseActivity.class);
        cxt.startActivity(intent);
    }
    @OnClick(R.id.line_circle)
    public void jumpToCircle(View view){
        Intent intent = new Intent(cxt, NeibCircleActivity.class);
        // The circle screen receives the stored user id and the zone_id value from AppConfig as
        // extras.
        intent.putExtra("uid", AppConfig.getInstance().getUid());
        intent.putExtra("zid", AppConfig.getInstance().getKeyInt("zone_id"));
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Utils.gotoActWithAniZero((Activity) cxt, intent);
    }

    @OnClick(R.id.line_home)
    public void jumpToMyTab(View view){
        Utils.gotoActWithAniZero((Activity) cxt, new Intent(cxt, MyCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @OnClick(R.id.rl_clilc_shou_zhi)
    public void showPayInfo(View view) {
        MobclickAgent.onEvent(cxt, "sunshine_money_click");
        if (StringUtils.isEmpty(jumpUrl)) {
            if (AppConfig.getInstance().getUid() > 0) {
            T.showShort("暂无链接");
            } else {
                startActivity(getLoginIntent());
            }
        } else {
            // The parameters begin with "&", so jumpUrl is expected to carry a query already; for
            // example "…/page?a=1" becomes "…/page?a=1&zoneId=…&inApp=1". Zone, house and user
            // come from AppController statics, and the token comes from AppConfig.
            String params = "&zoneId=" + AppController.zid + "&houseId=" + AppController.houseId + "&userId=" + AppController.uid + "&token=" + AppConfig.getInstance().getToken() + "&inApp=1";
            String url = jumpUrl + params;
            if (AppConfig.getInstance().getUid() > 0) {
                if (isStatus()) return;
                MainWebViewActivity.navTo(this, url, "收支公开", 0, true, false, "INOUT_V2");
            } else {
                Utils.gotoActWithAni(this, getLoginIntent());
            }
        }
    }


    /**
     * Returns true when the user is not yet verified; shows the confirm dialog or a waiting hint.
     */
    private boolean isStatus() {
        // Status 0 opens the confirm dialog; any other value up to 1 gets the waiting toast. Both
        // cases return true so the caller stops, and only values above 1 let navigation continue.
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

    private Intent getLoginIntent() {
        return new Intent(cxt, NewLoginActivity.class);
    }



    @Override
    protected void onDestroy() {
        pager = null;
        // Clearing the static handle keeps it from pointing at a destroyed activity.
        instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the badge shows the current count after the user
        // visits other tabs.
        if (AppController.getInstance().isNetworkConnected())
        {
            getMyHomeTabMark();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Creates one IncomeOutFragment per tab position with a fixed type key, and takes its titles
     * and count from TITLES.
     */
    public class MySunlightPagerAdapter extends FragmentPagerAdapter {

        public MySunlightPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return IncomeOutFragment.newInstance("REPAIR");
            }else if (position == 1){
                return IncomeOutFragment.newInstance("POST_THING");
            }else if (position == 2){
                return IncomeOutFragment.newInstance("COMPLAIN");
            }else if (position == 3){
                return IncomeOutFragment.newInstance("PRAISE");
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // pages are kept instead of being destroyed
        }
    }

    /**
     * Sums cornerMark over a two-level array under data and shows the total on iv_dot4. Items
     * whose id is 12 are left out, and a missing cornerMark counts as 0. For data
     * [[{id:3,cornerMark:2},{id:12,cornerMark:5}],[{id:7,cornerMark:1}]] the badge shows 3.
     */
    private void getMyHomeTabMark() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url =  "consumerHome/myTabMenu.do?";
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "my_tab_menu", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String jsonStr) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        int cornerMark = 0;
                        JSONArray dataArray = json.optJSONArray("data");
                        // If data is absent or empty, the total stays 0 and the badge is set to 0.
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONArray itemArray = dataArray.optJSONArray(i);
                                for (int j = 0; j < itemArray.length(); j++) {
                                    JSONObject itemJson = itemArray.getJSONObject(j);
                                    if (itemJson.optInt("id") != 12)
                                        cornerMark += itemJson.optInt("cornerMark");
                                }
                            }
                        }
                        iv_dot4.setNumber(cornerMark);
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
            SunlightActivity.this.runOnUiThread(() -> T.showShort("网络不给力"));
        }
    }

    /**
     * Collapsed means the offset's magnitude equals the full scroll range; with a range of 300,
     * offsets -300 and 300 both count.
     */
    public static boolean isAppBarLayoutClose(AppBarLayout appbarLayout,int verticalOffset) {
        return appbarLayout.getTotalScrollRange()==Math.abs(verticalOffset);
    }
    /**
     * Zero or positive offsets count as fully expanded.
     */
    public static boolean isAppBarLayoutOpen(int verticalOffset) {
        return verticalOffset>=0;
    }
}
