/*
 * Hosts the repair-order list as three tabs over a ViewPager. Each tab is a TaskListFragment built
 * from a page type and the user id taken from the launching intent. The static fields pager,
 * instance, selected and needRefresh let other code reach the live activity. onPause saves the
 * current tab in selected, and when needRefresh is set, onResume rebinds the adapter and returns
 * to that tab. getUnAppr fetches the first page of household repair tasks and keeps the raw
 * response in data and the item count in count.
 */
package com.quadevio.aijiaxiaomei.ui.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseFragmentActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskCenterActivity extends BaseFragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null outside the activity's lifetime.
     */
    public static ViewPager pager;
    private MyPagerAdapter adapter;
    public String data;
    private int uid = 0;
    protected ProgressDialog progressDialog;
    /**
     * Static handle to the live activity; it is null after onDestroy.
     */
    public static TaskCenterActivity instance;
    /**
     * Starts as the "type" extra, which defaults to 0, and is used directly as a tab index, so
     * meaningful values are 0 to 2.
     */
    public static int selected;
    public int count = 0;
    /**
     * When this is true on resume, the tabs are rebuilt once and the flag is reset to false.
     */
    public static boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_center);
        cxt = this;
        instance = this;
        setTitle("我的报修单");
        StatusBarUtils.setStatusBar(this);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);


        Intent intent = getIntent();
        uid = intent.getIntExtra("uid", 0);
        // The "type" extra selects a tab, not a page type. For example, type 1 opens the "待完成"
        // tab, whose fragment gets page type 3.
        selected = intent.getIntExtra("type", 0);
        adapter = new MyPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);

        tabs.setIndicatorColor(getResources().getColor(R.color.blue_bd));
        tabs.setTextSelectColor(getResources().getColor(R.color.blue_bd));
        tabs.setIndicatorHeight(4);
        tabs.setTablinePadding(20);
        tabs.setTabPaddingLeftRight(18);
        tabs.setViewPager(pager);
        pager.setCurrentItem(selected);
        // The header's left control finishes the activity directly.
        findViewById(R.id.header_left).setOnClickListener(v -> finish());

    }
    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The tab count and the titles both come from this array, so adding a tab means adding a
         * title here and a case in getItem.
         */
        private final String[] TITLES = {"全部", "待完成", "待付款"};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
		@Override
		public int getCount() {
			return TITLES.length;
		}
		/**
		 * Maps each tab position to the page type passed to the fragment: 0 to 0, 1 to 3, 2 to 5.
		 * The default branch would pass the position unchanged, but getCount limits positions to 0
		 * through 2.
		 */
		@Override
		public Fragment getItem(int position) {
		    int pageType;
            switch (position) {
                case 0:
                    pageType = 0;
                    break;
                case 1:
                    pageType = 3;
                    break;
                case 2:
                    pageType = 5;
                    break;
                default:
                    pageType = position;
                    break;
            }
            return TaskListFragment.newInstance(pageType, uid);
		}

	}

    /**
     * Requests only page 1 with a page size of 20, so count is the length of that single page's
     * inner array, not a total across pages.
     */
    public void getUnAppr() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(StringUtils.urlMigrate("repair/household/repairTasks.do?pageNum=1&pageSize=20"), "task",
                    new VolleyInterface(cxt) {

                        @Override
                        public void onMySuccess(String result) {
                            JSONObject json;
                            try {
                                json = new JSONObject(result);
                                String success = json.optString("code");
                                // On success, the raw body is kept in data and the length of the
                                // nested data.data array goes to count. Otherwise the server's msg
                                // is shown as a toast.
                                if (StringUtils.isResponseOK(success)) {
                                    data = result;
                                    JSONObject object = json.optJSONObject("data");
                                    JSONArray jsonArray = object.optJSONArray("data");
                                    count = jsonArray.length();
                                } else {
                                    T.showShort(json.optString("msg"));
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
            // The offline toast is posted through runOnUiThread, so it runs on the UI thread even
            // when this method is called from another thread.
            runOnUiThread(() -> T.showShort("网络不给力"
            ));

        }
    }

    @Override
	protected void onPause() {
		super.onPause();
		// Saves the visible tab before leaving so onResume can restore it after a rebuild.
		selected = pager.getCurrentItem();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			// Setting the adapter again makes the pager rebind its pages and resets its position,
			// so the saved tab is selected again afterwards.
			adapter.notifyDataSetChanged();
			pager.setAdapter(adapter);
					pager.setCurrentItem(selected);
			needRefresh = false;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static references so they do not keep the destroyed activity or its views
        // reachable.
        pager = null;
        instance = null;
    }
}
