/*
 * Hosts a two-tab ViewPager whose tab titles and page fragments depend on the integer "type"
 * extra, which defaults to 1. Type 1 pages are HomeAffairsFragment for COMPLAIN and PRAISE, and
 * type 2 pages are HomeAffairsFragment for POST_THING and REPAIR. Any other type uses
 * ThroughListFragment, built from the page position and the "uid" extra. onCreate must set type
 * and TITLES before the adapter is attached, because the adapter reads both fields whenever it
 * builds a page or a title. Setting the public static needRefresh flag makes the next onResume
 * rebuild the pages.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.base.BaseFragmentActivity;
import com.quadevio.aijiaxiaomei.ui.through.ThroughListFragment;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;

/**
 * 投诉表扬
 */
public class AppraisalCenterActivity extends BaseFragmentActivity {
	/**
	 * Static, so every instance shares one pager; onResume points it at the resumed instance's
	 * pager, and onDestroy nulls it only while it still holds this instance's pager.
	 */
	public static ViewPager pager;
	private MyPagerAdapter adapter;
	private int selected = 0;
	/**
	 * Default titles, kept for type 1 and for any type other than 0 and 2; onCreate replaces the
	 * array for those two.
	 */
	private String[] TITLES = new String[] {"投诉","表扬"};
	private int uid=0;
	private int type;
	public static boolean needRefresh;

	public class MyPagerAdapter extends FragmentPagerAdapter {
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

		@Override
		public Fragment getItem(int position) {
			if (type==1){
				if(position==0){
					return HomeAffairsFragment.newInstance("COMPLAIN");
				}
				return HomeAffairsFragment.newInstance("PRAISE");
			}else if (type==2){
				if(position==0){
					return HomeAffairsFragment.newInstance("POST_THING");
				}
				return HomeAffairsFragment.newInstance("REPAIR");
			}
			// Reached for type 0 and for every value other than 1 or 2; the page position (0 or 1)
			// and the uid extra are passed on.
			return ThroughListFragment.newInstance(position, uid);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_center);
		cxt = this;
		StatusBarUtils.setStatusBar(this);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		Intent intent = getIntent();
		uid = intent.getIntExtra("uid", 0);
		// Defaults to 1 when the extra is absent, as when ApprpostChoose opens this screen with
		// only uid, which gives the COMPLAIN and PRAISE pages.
		type = intent.getIntExtra("type",1);
		if (type==0){
			TITLES = new String[] {"访客通行","物品放行"};
			setTitle("我的出入申请");
		}else if (type==2){
			TITLES = new String[] {"报事","报修"};
			setTitle("报事报修");
		}else
			setTitle("投诉表扬");
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		tabs.setIndicatorColor(getResources().getColor(
				R.color.main_text_color_indicator));
		tabs.setTextSelectColor(getResources().getColor(
				R.color.main_text_color_indicator));
		tabs.setTextColor(getResources().getColor(
				R.color.main_text_color_indicator_noChoose));
		tabs.setIndicatorHeight(4);
		tabs.setTablinePadding(20);// 设置左右padding，撑开缩小指示器
		tabs.setTabPaddingLeftRight(18);
		tabs.setViewPager(pager);
		pager.setCurrentItem(selected);
		findViewById(R.id.header_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		selected = ((ViewPager) findViewById(R.id.pager)).getCurrentItem();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reclaims the static pager for this instance, since another instance may have overwritten
		// it while this one was in the background.
		pager = (ViewPager) findViewById(R.id.pager);
		if (needRefresh) {
			// Setting the same adapter again makes the ViewPager rebuild its pages; clearing the
			// flag afterwards limits this to one rebuild per request.
			adapter.notifyDataSetChanged();
			pager.setAdapter(adapter);
			needRefresh = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pager == findViewById(R.id.pager)) {
			pager = null;
		}
	}
}
