/*
 * Builds the neighbourhood-circle pager from parallel title and tag arrays, making one fragment
 * per title. Three fixed titles get their own fragment types, and every other title gets a list
 * fragment with its index, tag and title. Each page's id is its fragment's hashCode. Two
 * id-to-position maps let getItemPosition tell the pager whether a fragment kept its slot.
 */
package com.quadevio.aijiaxiaomei.ui.neib.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quadevio.aijiaxiaomei.ui.neib.NeibAcFragment;
import com.quadevio.aijiaxiaomei.ui.neib.NeibCircleActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibExcitedAcFragment;
import com.quadevio.aijiaxiaomei.ui.neib.NeibGuardFragment;
import com.quadevio.aijiaxiaomei.ui.neib.NeibListFragmentNew;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	public String[] TITLES;
	public String[] Tags;
	private List<Fragment> mFragmentList;
	private FragmentManager mFragmentManager;
	private SparseArray<String> mFragmentPositionMap;
	private SparseArray<String> mFragmentPositionMapAfterUpdate;

	public BaseFragmentPagerAdapter(FragmentManager fm, String[] titles, String[] tags) {
		super(fm);
		mFragmentManager = fm;
		TITLES = titles;
		Tags = tags;
		mFragmentList = new ArrayList<Fragment>();
		if (TITLES != null && Tags != null) {
			for (int i = 0; i < TITLES.length; i++) {
				String title = TITLES[i];
				String tag = "";
				// When there are fewer tags than titles, the remaining pages get an empty tag. A
				// null array on either side yields no pages at all.
				if (i < Tags.length) {
					tag = Tags[i];
				}
				Fragment fragment = null;
				if ("守护家园".equals(title)) {
					fragment = NeibGuardFragment.newInstance();
				} else if ("小区活动".equals(title)) {
					fragment = NeibAcFragment.newInstance();
				} else if("精彩活动".equals(title)){
					fragment = NeibExcitedAcFragment.newInstance();
				} else {
					fragment = NeibListFragmentNew.newInstance(i, tag, title);
				}
				mFragmentList.add(fragment);
			}
		}
		mFragmentPositionMap = new SparseArray<String>(mFragmentList.size());
		mFragmentPositionMapAfterUpdate = new SparseArray<String>(mFragmentList.size());
		setFragmentPositionMap();
		setFragmentPositionMapForUpdate();
	}

	private void setFragmentPositionMap() {
		mFragmentPositionMap.clear();
		for (int i = 0; i < mFragmentList.size(); i++) {
			// The long id is truncated to int as the SparseArray key. It fits exactly, because it
			// came from an int hashCode.
			mFragmentPositionMap.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
		}
	}

	private void setFragmentPositionMapForUpdate() {
		mFragmentPositionMapAfterUpdate.clear();
		for (int i = 0; i < mFragmentList.size(); i++) {
			mFragmentPositionMapAfterUpdate.put(Long.valueOf(getItemId(i)).intValue(), String.valueOf(i));
		}
	}

	@Override
	public int getItemPosition(Object object) {
		int id = object.hashCode();// fragement的hashCode作为id
		String positionForUpdate = mFragmentPositionMapAfterUpdate.get(id);
		if (positionForUpdate == null) {
			// 该fragment已经不存在了，返回POSITION_NONE
			return POSITION_NONE;
		} else {
			// 如果这个fragment还存在，但是position发生了变化，也返回POSITION_NONE
			int size = mFragmentPositionMap.size();
			for (int i = 0; i < size; i++) {
				// Example: a fragment stored as "2" in both maps returns POSITION_UNCHANGED. If
				// the update map says "3" instead, it returns POSITION_NONE and the pager rebuilds
				// the page.
				int key = mFragmentPositionMap.keyAt(i);
				String localPosition = mFragmentPositionMap.get(key);
				if (key == id) {
					if (positionForUpdate.equals(localPosition)) {
						return POSITION_UNCHANGED;
					} else {
						return POSITION_NONE;
					}
				}
			}
			// An id found in the update map but not in the original map counts as unchanged.
			return POSITION_UNCHANGED;
		}
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter uses this id to name and find fragments it has already added, so
		// ids must stay distinct per page.
		return mFragmentList.get(position).hashCode();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles come from the live NeibCircleActivity instance, not from this adapter's TITLES,
		// so that activity must exist and have at least as many titles.
		return NeibCircleActivity.instance.TITLES[position];
	}

}
