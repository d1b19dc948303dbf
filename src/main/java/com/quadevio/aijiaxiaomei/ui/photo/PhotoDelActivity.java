/*
 * Pages through a list of image paths and lets the user delete them one at a time. onCreate reads
 * "img_urls" and a starting "index" from the intent, sets a GalleyAdapter over that list on a
 * HackyViewPager, and keeps mPageNum and the indicator label matched to the selected page.
 * Deleting posts the file name on RxBus as "rx_bus_preview_pic_del_event", removes the path
 * through the adapter, and closes the screen once mImgUrls is empty.
 */
package com.quadevio.aijiaxiaomei.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.ui.image.HackyViewPager;
import com.quadevio.aijiaxiaomei.ui.photo.adapter.GalleyAdapter;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.ZoomOutPageTransformer;

import java.util.ArrayList;

public class PhotoDelActivity extends FragmentActivity {

    @BindView(R.id.view_pager)
    public HackyViewPager mViewPager;
    @BindView(R.id.tv_del_indicator)
    public TextView indicator;

    private GalleyAdapter mGalleyAdapter;
    /**
     * Index of the page now shown; clickTopDel uses it to choose which path to delete.
     */
    private int mPageNum;
    private ArrayList<String> mImgUrls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_del);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Null if the caller sent no list; the indicator then shows 0 of 0 and delete does
        // nothing.
        mImgUrls = intent.getStringArrayListExtra("img_urls");

        mGalleyAdapter = new GalleyAdapter(this, mImgUrls);
        mViewPager.setAdapter(mGalleyAdapter);
        // ViewPager raises any limit below 1 to its default of 1, so neighbouring pages are still
        // kept.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        mPageNum = intent.getIntExtra("index", 0);
        // Set here by hand because the page-change listener is attached after setCurrentItem and
        // does not report the first page.
        setIndicator(mPageNum);
        mViewPager.setCurrentItem(mPageNum);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                mPageNum = i;
                setIndicator(mPageNum);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @OnClick(R.id.bt_top_enter)
    public void clickTopCancel(View view) {
        finish();
    }

    @OnClick(R.id.bt_top_del)
    public void clickTopDel(View view) {
        if (mImgUrls != null) {
            String del = mImgUrls.get(mPageNum);
            if (StringUtils.isNotEmpty(del)) {
                // Takes the text after the last '/'; a path with no '/' is used whole, since
                // lastIndexOf gives -1 and the substring starts at 0.
                String picName = del.substring(del.lastIndexOf("/") + 1, del.length());
                RxBus.getDefault().postEvent("rx_bus_preview_pic_del_event", picName);
            }
            mGalleyAdapter.remove(del);
            if (mImgUrls.size() == 0) {
                finish();
            } else {
                // Updates the label, then moves back one page, clamped at 0. With three images,
                // deleting index 2 leaves two: the label shows 2 of 2 and the pager moves to index
                // 1.
                setIndicator(mPageNum);
                mPageNum = mPageNum - 1;
                if (mPageNum < 0) {
                    mPageNum = 0;
                }
                mViewPager.setCurrentItem(mPageNum, true);
            }
        }
    }

    private void setIndicator(int position) {
        position = position + 1;
        String text;
        if (mImgUrls != null) {
            // position is 1-based. Right after deleting the last page it is larger than the size,
            // so it is lowered by one to stay in range.
            text = getString(R.string.viewpager_indicator, position <= mImgUrls.size() ? position : position - 1, mImgUrls.size());
        } else {
            text = getString(R.string.viewpager_indicator, 0, 0);
        }
        indicator.setText(text);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
