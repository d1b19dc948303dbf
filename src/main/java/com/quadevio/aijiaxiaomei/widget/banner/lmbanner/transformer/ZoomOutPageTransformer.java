/*
 * transformPage clamps the distance at 1, so pages further away stay at the minimum size and
 * opacity. For example, position -0.5 gives scale 0.925 and alpha 0.75.
 */
package com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they slide away from the centre; a page one full width away is at 85% size
 * and half opacity.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		float distance = Math.min(1f, Math.abs(position));
		// Falls linearly from 1 at the centre to MIN_SCALE one page away.
		float scale = 1f - (1f - MIN_SCALE) * distance;
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setAlpha(1f - (1f - MIN_ALPHA) * distance);
	}
}
