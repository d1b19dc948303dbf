package com.quadevio.aijiaxiaomei.widget.banner.lmbanner.transformer.vertical;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nineoldandroids.view.ViewHelper;

/**
 * Turns the horizontal swipe into a vertical one. It cancels the X slide and offsets Y by the page
 * height.
 */
public class VerticalPageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View view, float position) {
		if (position < -1) { // [-Infinity,-1)
			// This page is way off-screen.
			ViewHelper.setAlpha(view, 0);
		} else if (position <= 1) { // [-1,1]
			ViewHelper.setAlpha(view, 1);
			// Counteract the default slide transition
			ViewHelper.setTranslationX(view, view.getWidth() * -position);
			// set Y position to swipe in from top
			float yPosition = position * view.getHeight();
			// Example: at position 0.5 on an 800 px page, the page moves 400 px down and X shifts
			// back half the width.
			ViewHelper.setTranslationY(view, yPosition);
		} else { // (1,+Infinity]
			// This page is way off-screen.
			ViewHelper.setAlpha(view, 0);
		}
	}
}
