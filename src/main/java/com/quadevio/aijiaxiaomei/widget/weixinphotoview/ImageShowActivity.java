/*
 * Shows images in a full-screen pager with a thumbnail-to-fullscreen transition.
 * startImageActivity records each thumbnail's screen rectangle in a flat int array in the Intent.
 * On a fresh start, onCreate builds the pager and uses a one-shot pre-draw listener to place it
 * over the starting thumbnail and animate it to full size. finish is overridden so closing first
 * runs the reverse animation toward the current page's thumbnail and only then really finishes.
 */
package com.quadevio.aijiaxiaomei.widget.weixinphotoview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.image.CommonFragAdapter;
import com.quadevio.aijiaxiaomei.ui.image.HackyViewPager;
import com.quadevio.aijiaxiaomei.ui.image.ImageDetailFragment;

import java.util.List;

/**
 * 仿微信的大图浏览: 左右翻看一组图片, 打开时从点中的缩略图放大, 关闭时缩回到当前页的缩略图.
 * 每一页用 ImageDetailFragment (可缩放, 点一下关闭, 长按保存).
 */
public class ImageShowActivity extends FragmentActivity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_POSITION = "position";
    /**
     * 每张缩略图在屏幕上的 x, y, 宽, 高, 依次排列
     */
    private static final String EXTRA_THUMB_RECTS = "thumb_rects";
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Duration in milliseconds of both the enter and the exit animation.
     */
    private static final long ANIM_DURATION = 250;

    private HackyViewPager mPager;
    private TextView indicator;
    private String[] mUrls;
    /**
     * Four ints per thumbnail. It is null when no views were passed, in which case every
     * transition is skipped.
     */
    private int[] mThumbRects;
    /**
     * Set when the exit animation starts; another finish call while it runs then closes at once
     * instead of starting a second animation.
     */
    private boolean isExiting = false;

    /**
     * @param activity 调用的页面
     * @param views    缩略图, 与 urls 一一对应, 用来做放大/缩回的起止位置
     * @param urls     大图地址
     * @param position 先显示第几张
     */
    public static void startImageActivity(Activity activity, List<? extends View> views, String[] urls, int position) {
        Intent intent = new Intent(activity, ImageShowActivity.class);
        intent.putExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_POSITION, position);
        if (views != null) {
            // Null views leave zeros in their slot, which hasThumb rejects because the width and
            // height are not positive.
            int[] rects = new int[views.size() * 4];
            int[] location = new int[2];
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view != null) {
                    // Screen coordinates are taken at launch, so the close animation targets these
                    // positions even if the caller's layout moves afterwards.
                    view.getLocationOnScreen(location);
                    rects[i * 4] = location[0];
                    rects[i * 4 + 1] = location[1];
                    rects[i * 4 + 2] = view.getWidth();
                    rects[i * 4 + 3] = view.getHeight();
                }
            }
            intent.putExtra(EXTRA_THUMB_RECTS, rects);
        }
        activity.startActivity(intent);
        // 不用系统的切换动画, 由本页自己从缩略图放大
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        Intent intent = getIntent();
        mUrls = intent.getStringArrayExtra(EXTRA_URLS);
        // A missing URL array becomes an empty one, so the adapter count and the indicator need no
        // null checks.
        if (mUrls == null) {
            mUrls = new String[0];
        }
        mThumbRects = intent.getIntArrayExtra(EXTRA_THUMB_RECTS);
        int position = intent.getIntExtra(EXTRA_POSITION, 0);
        // After recreation, the saved page takes priority over the launch position.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(STATE_POSITION, position);
        }

        mPager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        // Fragments are created on demand, indexed into mUrls.
        mPager.setAdapter(new CommonFragAdapter<String>(getSupportFragmentManager()) {
            @Override
            public Fragment item(int i) {
                return ImageDetailFragment.newInstance(mUrls[i]);
            }

            @Override
            public int count() {
                return mUrls.length;
            }
        });
        // The page counter is hidden when there is at most one image.
        if (mUrls.length <= 1) {
            indicator.setVisibility(View.GONE);
        }
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                setIndicator(i);
            }
        });
        // An out-of-range start index falls back to the first page, and hasThumb is then checked
        // against that page.
        if (position < 0 || position >= mUrls.length) {
            position = 0;
        }
        mPager.setCurrentItem(position);
        // The counter is set directly because the listener may not fire for the initial item.
        setIndicator(position);

        // The enter animation plays only on a fresh start; after recreation the pager appears at
        // full size.
        if (savedInstanceState == null && hasThumb(position)) {
            final int start = position;
            // Waits for the first pre-draw because the pager's size and screen position are
            // unknown until layout.
            mPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the animation is set up only once.
                    mPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Snaps the pager onto the thumbnail before the frame is drawn, so the first
                    // visible frame is the thumbnail-sized one. It then animates back to no
                    // transform and full opacity.
                    toThumb(start);
                    mPager.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).alpha(1f)
                            .setDuration(ANIM_DURATION).start();
                    return true;
                }
            });
        }
    }

    private void setIndicator(int position) {
        indicator.setText(getString(R.string.viewpager_indicator, position + 1, mUrls.length));
    }

    private boolean hasThumb(int position) {
        // Requires the index's whole 4-int slot to exist and its width and height to be positive.
        // Zeros from a null view or an unlaid-out thumbnail fail this check.
        return mThumbRects != null && position >= 0 && position * 4 + 3 < mThumbRects.length
                && mThumbRects[position * 4 + 2] > 0 && mThumbRects[position * 4 + 3] > 0;
    }

    /**
     * 把整页缩放平移到第 position 张缩略图所在的位置
     */
    private void toThumb(int position) {
        int[] location = new int[2];
        // The pager's own screen offset is subtracted because translations are relative to its
        // laid-out position.
        mPager.getLocationOnScreen(location);
        int width = mPager.getWidth();
        int height = mPager.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Pivots at the top-left so scaling keeps that corner on the translated point.
        mPager.setPivotX(0f);
        mPager.setPivotY(0f);
        // Scales each axis independently to fit the thumbnail. For example, a 1080×1920 pager and
        // a 270×240 thumbnail give 0.25 and 0.125.
        mPager.setScaleX((float) mThumbRects[position * 4 + 2] / width);
        mPager.setScaleY((float) mThumbRects[position * 4 + 3] / height);
        mPager.setTranslationX(mThumbRects[position * 4] - location[0]);
        mPager.setTranslationY(mThumbRects[position * 4 + 1] - location[1]);
        // Starts half transparent and fades in as it grows.
        mPager.setAlpha(0.5f);
    }

    /**
     * 关闭时先缩回当前页的缩略图, 动画结束再真正关闭
     */
    @Override
    public void finish() {
        // A null pager maps to -1, which hasThumb rejects, so the close skips the animation.
        int position = mPager == null ? -1 : mPager.getCurrentItem();
        // Closes without animation if already exiting, if the current page has no thumbnail, or if
        // the pager has no size to scale from.
        if (isExiting || !hasThumb(position) || mPager.getWidth() == 0 || mPager.getHeight() == 0) {
            super.finish();
            overridePendingTransition(0, 0);
            return;
        }
        isExiting = true;
        int[] location = new int[2];
        mPager.getLocationOnScreen(location);
        mPager.setPivotX(0f);
        mPager.setPivotY(0f);
        // The screen location already includes the current translation, so that translation is
        // added back to get an absolute target translation.
        mPager.animate()
                .scaleX((float) mThumbRects[position * 4 + 2] / mPager.getWidth())
                .scaleY((float) mThumbRects[position * 4 + 3] / mPager.getHeight())
                .translationX(mThumbRects[position * 4] - location[0] + mPager.getTranslationX())
                .translationY(mThumbRects[position * 4 + 1] - location[1] + mPager.getTranslationY())
                .alpha(0f)
                .setDuration(ANIM_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the superclass finish directly so that this override is not
                        // re-entered when the animation ends.
                        ImageShowActivity.super.finish();
                        overridePendingTransition(0, 0);
                    }
                })
                .start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the visible page so onCreate restores it after recreation instead of the launch
        // position.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
}
