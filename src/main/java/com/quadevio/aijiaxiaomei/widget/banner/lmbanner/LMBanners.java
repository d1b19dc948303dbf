/*
 * Wraps a BannerPager and a row of dots in a FrameLayout. setAdapter connects the caller's
 * LBaseAdapter and data to an inner BannerPagerAdapter, jumps to the starting page and builds one
 * dot per item. Page positions map back to items by modulo, both for page views and for the
 * highlighted dot, which onPageSelected refreshes. Auto-play is one self-reposting Runnable on a
 * main-thread Handler; touch, attach and detach cancel or re-arm it, and isTimerOn records whether
 * it should be running. The pager's scroller is replaced with BannerScroller through reflection so
 * that timed moves use mScrollDurtion.
 */
package com.quadevio.aijiaxiaomei.widget.banner.lmbanner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.TransitionEffect;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.ZoomOutPageTransformer;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.vertical.VerticalPageTransformer;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Banner: a ViewPager whose pages come from an LBaseAdapter, with a row of dots over its bottom edge.
 * With more than one page it loops (unless setCanLoop(false) or guide mode) and, while auto-play is on,
 * moves to the next page every setDurtion ms, each move animating for setScrollDurtion ms. A touch pauses
 * auto-play until the finger lifts. Sizes given to the indicator setters are in dp.
 * Transition effects other than Default and ZoomOut show as the plain slide.
 */
public class LMBanners extends FrameLayout {

	public enum IndicaTorPosition {
		BOTTOM_MID
	}

	/** A looping banner offers this many copies of its pages and starts in the middle one. */
	private static final int LOOP_COPIES = 1000;

	private final BannerPager mViewPager;
	private final LinearLayout mIndicatorLayout;
	private final BannerScroller mScroller;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private LBaseAdapter mAdapter;
	private List<?> mDatas;
	private boolean isGuide;
	private boolean isAutoPlay = true;
	private boolean isCanLoop = true;
	private boolean isVertical;
	private boolean isIndicatorHidden;
	/**
	 * Set by a successful startImageTimerTask and cleared by stopImageTimerTask. A touch-up or a
	 * re-attach re-arms the task only while it is set.
	 */
	private boolean isTimerOn;
	private TransitionEffect mTransitionEffect = TransitionEffect.Default;
	private int mDurtion = 3000;
	private int mScrollDurtion = 800;
	private int mIndicatorWidth = 6;
	private int mIndicatorBottomPadding = 10;

	private final Runnable mTimerTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = mViewPager.getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				int next = mViewPager.getCurrentItem() + 1;
				// Wraps to the first page at the end of the pager. With 3 looping items the pager
				// has 3000 pages, so only a move from page 2999 wraps.
				if (next >= adapter.getCount()) {
					next = 0;
				}
				// fixedDuration is raised only around this call, so that BannerScroller applies
				// mScrollDurtion to the timed move started inside setCurrentItem.
				mScroller.fixedDuration = true;
				mViewPager.setCurrentItem(next, true);
				mScroller.fixedDuration = false;
			}
			// Reposts even when there is nothing to move, so ticks continue until
			// stopImageTimerTask or detach removes the task.
			mHandler.postDelayed(this, mDurtion);
		}
	};

	public LMBanners(Context context) {
		this(context, null);
	}

	public LMBanners(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new BannerPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorLayout = new LinearLayout(context);
		mIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mIndicatorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mScroller = new BannerScroller(context);
		// Replaces ViewPager's private mScroller. If the field cannot be set, the exception is
		// printed, the pager keeps its own scroller, and setScrollDurtion then has no effect.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(mViewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a completed page selection recolours the dots; dragging between pages does not.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
		// Applies the default 10 dp bottom margin, now that addView has given the row its layout
		// params.
		updateIndicatorLayoutParams();
	}

	public <T> void setAdapter(LBaseAdapter<T> adapter, List<T> datas) {
		mAdapter = adapter;
		mDatas = datas;
		mViewPager.setAdapter(new BannerPagerAdapter());
		// Starting in the middle copy lets the user swipe backwards from the first item. For
		// example, 4 items give 4000 pages and a start at 4 * 500 = 2000, and 2000 % 4 = 0 shows
		// item 0. datas must be non-null here.
		mViewPager.setCurrentItem(isLoop() ? datas.size() * (LOOP_COPIES / 2) : 0, false);
		// The dots are rebuilt after the current item is set, so updateIndicator lights the right
		// one.
		buildIndicator();
		if (isAutoPlay) {
			startImageTimerTask();
		}
	}

	/**
	 * isGuide and isCanLoop are read through isLoop and startImageTimerTask; setAdapter uses them
	 * to choose the start page and whether to start the timer.
	 */
	public void setIsGuide(boolean isGuide) {
		this.isGuide = isGuide;
	}

	/**
	 * Turning auto-play back on does not restart the timer; startImageTimerTask has to be called.
	 */
	public void setAutoPlay(boolean autoPlay) {
		this.isAutoPlay = autoPlay;
		if (!autoPlay) {
			stopImageTimerTask();
		}
	}

	public void setVertical(boolean vertical) {
		this.isVertical = vertical;
		applyTransformer();
	}

	public void setCanLoop(boolean canLoop) {
		this.isCanLoop = canLoop;
	}

	/**
	 * Read at each timed move, so a new value applies from the next auto-play step.
	 */
	public void setScrollDurtion(int scrollDurtion) {
		this.mScrollDurtion = scrollDurtion;
	}

	/**
	 * How long each page stays before auto-play moves on, in ms.
	 */
	public void setDurtion(int durtion) {
		// Read at each post, so a new value applies once the tick already queued has fired.
		this.mDurtion = durtion;
	}

	public void setHoriZontalTransitionEffect(TransitionEffect effect) {
		this.mTransitionEffect = effect;
		applyTransformer();
	}

	public void setIndicatorWidth(int indicatorWidth) {
		this.mIndicatorWidth = indicatorWidth;
		buildIndicator();
	}

	public void setIndicatorBottomPadding(int indicatorBottomPadding) {
		this.mIndicatorBottomPadding = indicatorBottomPadding;
		updateIndicatorLayoutParams();
	}

	public void setIndicatorPosition(IndicaTorPosition position) {
		updateIndicatorLayoutParams();
	}

	public void hideIndicatorLayout() {
		isIndicatorHidden = true;
		mIndicatorLayout.setVisibility(GONE);
	}

	public void startImageTimerTask() {
		// No timer runs in guide mode, with a single item, or before setAdapter has supplied data.
		if (!isAutoPlay || isGuide || getRealCount() <= 1) {
			return;
		}
		isTimerOn = true;
		// Removing the task first keeps only one tick queued when this is called repeatedly.
		mHandler.removeCallbacks(mTimerTask);
		mHandler.postDelayed(mTimerTask, mDurtion);
	}

	public void stopImageTimerTask() {
		isTimerOn = false;
		mHandler.removeCallbacks(mTimerTask);
	}

	public void clearImageTimerTask() {
		stopImageTimerTask();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A finger down cancels the pending tick but keeps isTimerOn, so the matching up or
			// cancel restarts a full mDurtion wait. If the timer was stopped, the up leaves it
			// stopped.
			mHandler.removeCallbacks(mTimerTask);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isTimerOn) {
			mHandler.removeCallbacks(mTimerTask);
			mHandler.postDelayed(mTimerTask, mDurtion);
		}
		// The event still continues to the pager, so the swipe itself works normally.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-arms after detach and re-attach, because onDetachedFromWindow removed the task but
		// left isTimerOn set.
		if (isTimerOn) {
			mHandler.removeCallbacks(mTimerTask);
			mHandler.postDelayed(mTimerTask, mDurtion);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTimerTask);
		super.onDetachedFromWindow();
	}

	private int getRealCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	private boolean isLoop() {
		// Looping needs at least two items, and guide mode never loops.
		return isCanLoop && !isGuide && getRealCount() > 1;
	}

	/**
	 * Vertical mode overrides any effect. ZoomOut is installed with reverse drawing order, and
	 * every other effect clears the transformer.
	 */
	private void applyTransformer() {
		if (isVertical) {
			mViewPager.setPageTransformer(false, new VerticalPageTransformer());
		} else if (mTransitionEffect == TransitionEffect.ZoomOut) {
			mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		} else {
			mViewPager.setPageTransformer(false, null);
		}
	}

	private void updateIndicatorLayoutParams() {
		// mIndicatorLayout was added with FrameLayout.LayoutParams, so this cast holds.
		LayoutParams params = (LayoutParams) mIndicatorLayout.getLayoutParams();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.bottomMargin = dp(mIndicatorBottomPadding);
		mIndicatorLayout.setLayoutParams(params);
	}

	/**
	 * Builds one dot per real item, not per loop copy. A margin of half a dot on each side puts
	 * the centres two dot widths apart: 6 dp at density 2 gives 12 px dots, 12 px gaps and 24 px
	 * between centres.
	 */
	private void buildIndicator() {
		mIndicatorLayout.removeAllViews();
		int size = dp(mIndicatorWidth);
		for (int i = 0; i < getRealCount(); i++) {
			View dot = new View(getContext());
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			// Each dot owns its GradientDrawable, so updateIndicator can recolour one dot without
			// touching the others.
			dot.setBackground(drawable);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			mIndicatorLayout.addView(dot, params);
		}
		mIndicatorLayout.setVisibility(isIndicatorHidden ? GONE : VISIBLE);
		updateIndicator();
	}

	private void updateIndicator() {
		int count = getRealCount();
		// Skips calls that arrive while the dot row does not match the data, such as a page
		// selection during setAdapter before buildIndicator has run.
		if (count == 0 || mIndicatorLayout.getChildCount() != count) {
			return;
		}
		// Maps a pager position back to an item; with 4 items, page 2001 lights dot 1.
		int current = mViewPager.getCurrentItem() % count;
		for (int i = 0; i < count; i++) {
			GradientDrawable drawable = (GradientDrawable) mIndicatorLayout.getChildAt(i).getBackground();
			// The current dot is opaque white and the others are half-transparent white.
			drawable.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
		}
	}

	private int dp(float dp) {
		// Adds 0.5 before truncating in order to round: 10 dp at density 2.75 is 27.5 + 0.5, which
		// gives 28 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A looping banner has LOOP_COPIES pages per item (3 items give 3000 pages); otherwise
			// the count is the item count, which is 0 before setAdapter.
			return isLoop() ? getRealCount() * LOOP_COPIES : getRealCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The modulo maps any copy back to its item index. Each page view comes fresh from
			// mAdapter.getView with the banner, the context, that index and the item.
			int realPosition = position % getRealCount();
			View view = mAdapter.getView(LMBanners.this, getContext(), realPosition, mDatas.get(realPosition));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are plain views, so destroying a page just removes it from the container.
			container.removeView((View) object);
		}
	}

	/**
	 * Uses the banner's scroll duration for auto-play moves; swipes keep the pager's own timing.
	 */
	private class BannerScroller extends Scroller {
		/**
		 * Set only by mTimerTask, and only around its own setCurrentItem call.
		 */
		boolean fixedDuration;

		BannerScroller(Context context) {
			// Quintic ease-out f(t) = (t - 1)^5 + 1, which starts fast and settles: f(0) = 0,
			// f(0.5) = 0.96875, f(1) = 1.
			super(context, new Interpolator() {
				@Override
				public float getInterpolation(float t) {
					t -= 1.0f;
					return t * t * t * t * t + 1.0f;
				}
			});
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Swipes and settle scrolls keep the duration that ViewPager computed.
			super.startScroll(startX, startY, dx, dy, fixedDuration ? mScrollDurtion : duration);
		}
	}

	/**
	 * In vertical mode the touch axes are swapped, so an up/down swipe turns the pages.
	 */
	private class BannerPager extends ViewPager {

		BannerPager(Context context) {
			super(context);
		}

		/**
		 * Rescales each axis into the other's range and changes the event in place. On a 1000x500
		 * pager, a touch at (200, 250) becomes (250 / 500 * 1000, 200 / 1000 * 500) = (500, 100).
		 */
		private MotionEvent swapXY(MotionEvent ev) {
			float width = getWidth();
			float height = getHeight();
			ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
			return ev;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (!isVertical) {
				return super.onInterceptTouchEvent(ev);
			}
			boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
			// Swaps the event back so that it leaves the interception check in its original
			// coordinates.
			swapXY(ev);
			return intercepted;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// In vertical mode the pager's drag handling sees swapped coordinates, so vertical
			// finger movement drives the horizontal page scroll.
			return super.onTouchEvent(isVertical ? swapXY(ev) : ev);
		}
	}
}
