/*
 * A FragmentPagerAdapter that forwards getItem and getCount to the abstract item and count.
 * Callers, such as the anonymous adapters in ImagePagerActivity, then supply pages by implementing
 * just those two methods.
 */
package com.quadevio.aijiaxiaomei.ui.image;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class CommonFragAdapter<T> extends FragmentPagerAdapter {
    public CommonFragAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return item(i);
    }

    public abstract Fragment item(int i);

    @Override
    public int getCount() {
        return count();
    }

    public abstract int count();
}
