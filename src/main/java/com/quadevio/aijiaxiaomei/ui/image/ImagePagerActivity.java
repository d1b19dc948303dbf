/*
 * Full-screen pager of images. onCreate reads an IMAGE_TYPE tag from the intent, picks the
 * matching extra, and installs an anonymous CommonFragAdapter that builds one detail fragment per
 * page. A counter label is shown only when a start index was sent, and it is refreshed on every
 * page change. The current page is saved in onSaveInstanceState and restored when the activity is
 * recreated. All setup runs inside one try block, so an exception from a missing extra is printed
 * and leaves the pager without an adapter rather than ending the activity.
 */
package com.quadevio.aijiaxiaomei.ui.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.quadevio.aijiaxiaomei.R;

import java.util.ArrayList;

/**
 * 图片浏览
 */
public class ImagePagerActivity extends FragmentActivity {
    /**
     * 当传过来的是url列表时
     */
    public static final int TYPE_URLS = 1;
    /**
     * 当传过来的是路径数组
     */
    public static final int TYPE_PATHS = 2;
    /**
     * 传过来的是本地图片id
     */
    public static final int TYPE_Local = 4;
    /**
     * 当传过来的是bitmap列表
     */
    public static final int TYPE_BITMAPS = 3;
    /**
     * 当传过来的是url
     */
    public static final int TYPE_URL = 5;
    /*
      当传过来的是本地路径列表
     */
    public static final int TYPE_PATHS2 = 6;

    /**
     * Intent extra keys that BrowseUtil writes through these same constants. The URL and bitmap
     * lists instead use the literal keys "urls" and "bitmaps", which must match on both sides.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String IMAGE_PATHS = "image_paths";
    public static final String IMAGE_ID = "image_id";

    public static final String IMAGE_TYPE = "image_type";

    /**
     * Key for the current page in the saved-state Bundle.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager mPager;
    private TextView indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        try {
            Intent intent = getIntent();
            // A missing tag defaults to TYPE_URLS. A missing index defaults to -1, which later
            // hides the counter.
            int type = intent.getIntExtra(IMAGE_TYPE, TYPE_URLS);
            int pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, -1);
            mPager = (HackyViewPager) findViewById(R.id.pager);
            indicator = (TextView) findViewById(R.id.indicator);
            switch (type) {
                case TYPE_URLS: {
                    final ArrayList urls = intent.getExtras().getParcelableArrayList("urls");
                    // With exactly one image the counter is hidden here. For larger lists it stays
                    // visible only if a start index was also passed.
                    if (urls.size() == 1) {
                        indicator.setVisibility(View.GONE);
                    }
                    CommonFragAdapter<String> uilAdapter = new CommonFragAdapter<String>(getSupportFragmentManager()) {
                        @Override
                        public Fragment item(int position) {
                            // Each element is cast to String when its page is built, so the list
                            // must hold URL strings.
                            return ImageDetailFragment.newInstance((String) urls.get(position));
                        }

                        @Override
                        public int count() {
                            return urls.size();
                        }
                    };
                    mPager.setAdapter(uilAdapter);
                    break;
                }

                case TYPE_PATHS: {//String []类型的数据
                    final String[] path_arr = intent.getStringArrayExtra(IMAGE_PATHS);
                    CommonFragAdapter<String> adapter = new CommonFragAdapter<String>(getSupportFragmentManager()) {
                        @Override
                        public int count() {
                            // A missing array gives an empty pager.
                            return path_arr == null ? 0 : path_arr.length;
                        }

                        @Override
                        public Fragment item(int position) {
                            return ImageDetailPathFragment.newInstance(path_arr[position]);
                        }
                    };
                    mPager.setAdapter(adapter);
                    break;
                }
                case TYPE_BITMAPS: {
                    final ArrayList<Bitmap> bitmaps = intent.getExtras().getParcelableArrayList("bitmaps");
                    CommonFragAdapter<Bitmap> uilAdapter = new CommonFragAdapter<Bitmap>(getSupportFragmentManager()) {
                        @Override
                        public Fragment item(int position) {
                            return ImageDetailBitmapFragment.newInstance(bitmaps.get(position));
                        }

                        @Override
                        public int count() {
                            return bitmaps == null ? 0 : bitmaps.size();
                        }
                    };
                    mPager.setAdapter(uilAdapter);
                    break;
                }

                case TYPE_Local: {
                    // Falls back to 0 when no id was sent, and that value is passed on unchanged.
                    // The adapter always reports one page showing this id.
                    final int id = intent.getIntExtra(IMAGE_ID, 0);
                    CommonFragAdapter<String> uilAdapter = new CommonFragAdapter<String>(getSupportFragmentManager()) {
                        @Override
                        public int count() {
                            return 1;
                        }

                        @Override
                        public Fragment item(int position) {
                            return ImageDetailLocalFragment.newInstance(id);
                        }
                    };
                    mPager.setAdapter(uilAdapter);
                    break;
                }
                case TYPE_URL: {
                    final String url = intent.getStringExtra(EXTRA_IMAGE_URLS);
                    CommonFragAdapter<String> uilAdapter = new CommonFragAdapter<String>(getSupportFragmentManager()) {
                        @Override
                        public Fragment item(int position) {
                            // Every position returns the same URL and the count is fixed at one,
                            // so the pager has a single page.
                            return ImageDetailFragment.newInstance(url);
                        }

                        @Override
                        public int count() {
                            return 1;
                        }
                    };
                    mPager.setAdapter(uilAdapter);
                    break;
                }
                case TYPE_PATHS2: {
                    // Read with IMAGE_PATHS, which matches the "image_paths" key that BrowseUtil
                    // puts into the Bundle. The entries are shown with the path fragment rather
                    // than the URL fragment.
                    final ArrayList urls = intent.getExtras().getParcelableArrayList(IMAGE_PATHS);
                    if (urls.size() == 1) {
                        indicator.setVisibility(View.GONE);
                    }
                    CommonFragAdapter<String> uilAdapter = new CommonFragAdapter<String>(getSupportFragmentManager()) {
                        @Override
                        public Fragment item(int position) {
                            return ImageDetailPathFragment.newInstance((String) urls.get(position));
                        }

                        @Override
                        public int count() {
                            return urls.size();
                        }
                    };
                    mPager.setAdapter(uilAdapter);
                    break;
                }

            }

            // The counter starts from page 1 whatever the start index is, and onPageSelected
            // corrects it when setCurrentItem moves away. For example, start index 2 with 5 images
            // first formats 1 and 5, then onPageSelected(2) reformats it with 3 and 5.
            if (pagerPosition == -1) {
                indicator.setVisibility(View.GONE);
            } else {
                String text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Pages are zero-based, so position + 1 is shown; the third page of five is
                    // formatted with 3 and 5.
                    String text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                    indicator.setText(text);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });


            // A saved position overrides the intent index, so recreation keeps the page that was
            // showing.
            if (savedInstanceState != null) {
                pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            }
            // This can be -1 when no index was sent and nothing was saved; ViewPager clamps
            // negative items to the first page.
            mPager.setCurrentItem(pagerPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the visible page for onCreate to restore after recreation.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
}
