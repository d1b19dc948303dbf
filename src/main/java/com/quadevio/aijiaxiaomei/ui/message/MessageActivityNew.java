package com.quadevio.aijiaxiaomei.ui.message;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.TabEntity;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 描述:用于保存（消息、帖子、私信）tab数据
 */
public class MessageActivityNew extends BaseProgressActivity {

    @BindView(R.id.sliding_tab)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.vp)
    ViewPager mViewPager;

    /**
     * The adapter reads mFragments for getCount and getItem and mTitles for getPageTitle at the
     * same position, so both must be filled in step.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String[] mTitles = null;
    private  MyPagerAdapter mAdapter ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_activity_new);
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        cxt = this;
        // Registered before initData. The event only re-requests unread dots through refreshTab;
        // the tabs themselves are built once in initData.
        RxBus.getDefault().registOnUiThread("rx_bus_refresh_message_tab_point").observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                refreshTab();
            }
        });
        initTitle();
        initData();
    }

    /**
     * Builds the tabs once from the server list. With no network, an error code, an empty list or
     * a request error, no tabs are built; at most a toast is shown.
     */
    private void initData() {
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("notice/tab.do?");
            VolleyManager.RequestGet(url, "tab_point", new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(final String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (StringUtils.isResponseOK(object.optString("code"))) {
                            JSONArray array = object.optJSONArray("data");
                            Gson g = new Gson();
                            ArrayList<TabEntity> tab_list = g.fromJson(array.toString()
                                    , new TypeToken<List<TabEntity>>() {
                                    }.getType());
                            if (null != tab_list && tab_list.size() > 0) {
                                // The initial 3 is always replaced on the line below.
                                Integer LIST_SIZE = 3;
                                // this user tag only sees the first tab
                                String userTag = AppConfig.getInstance().getUserTag();
                                LIST_SIZE = userTag.equals(new String("yincangugc")) ? 1 : tab_list.size();

                                mTitles = new String[LIST_SIZE];
                                // Tab ids 1, 2 and 3 map to the message, post and private-letter
                                // fragments. A title is stored for every position up to LIST_SIZE.
                                for (int i = 0; i < LIST_SIZE; i++) {
                                    TabEntity tab = tab_list.get(i);
                                    mTitles[i] = tab.getName();
                                    if (tab.getId() == 1) {
                                        mFragments.add(MessageFragment.getInstance());
                                    } else if (tab.getId() == 2) {
                                        mFragments.add(PostFragment.getInstance());
                                    } else if (tab.getId() == 3) {
                                        mFragments.add(PrivateLetterFragment.getInstance());
                                    }
                                }
                                // The adapter is set only after fragments and titles are filled.
                                // setViewPager comes after setAdapter so the tab layout can read
                                // the page titles.
                                mAdapter = new MyPagerAdapter(getSupportFragmentManager());
                                mViewPager.setAdapter(mAdapter);
                                mTabLayout.setViewPager(mViewPager);

                                // A freshly built layout starts with no dots, so only unread tabs
                                // need updating here.
                                for (int i = 0; i < LIST_SIZE; i++) {
                                    if (tab_list.get(i).isHasNoRead()) {
                                        mTabLayout.showDot(i);
                                        mTabLayout.setMsgMargin(i, 20, 2);
                                    }
                                }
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
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * Repeats the same request but only updates dots on tabs that already exist. Read tabs get
     * hideMsg so dots set earlier are cleared.
     */
    private void refreshTab(){
        if (AppController.getInstance().isNetworkConnected()) {
            String url = StringUtils.urlMigrate("notice/tab.do?");
            VolleyManager.RequestGet(url, "tab_point", new VolleyInterface(cxt) {

                @Override
                public void onMySuccess(final String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (StringUtils.isResponseOK(object.optString("code"))) {
                            JSONArray array = object.optJSONArray("data");
                            Gson g = new Gson();
                            ArrayList<TabEntity> tab_list = g.fromJson(array.toString()
                                    , new TypeToken<List<TabEntity>>() {
                                    }.getType());
                            if (null != tab_list && tab_list.size() > 0) {
                                Integer LIST_SIZE = 3;
                                // this user tag only sees the first tab
                                String userTag = AppConfig.getInstance().getUserTag();
                                LIST_SIZE = userTag.equals(new String("yincangugc")) ? 1 : tab_list.size();
                                for (int i = 0; i < LIST_SIZE; i++) {
                                    if (tab_list.get(i).isHasNoRead()) {
                                        mTabLayout.showDot(i);
                                        mTabLayout.setMsgMargin(i, 20, 2);
                                    }else{
                                        mTabLayout.hideMsg(i);
                                    }
                                }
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
        } else {
            T.showShort("网络不给力");
        }
    }

    private void initTitle() {
        setLeftBack();
        setTitle("我的消息");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Pages come straight from mFragments, and fragments are never recreated by position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        // pages are kept, never destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
