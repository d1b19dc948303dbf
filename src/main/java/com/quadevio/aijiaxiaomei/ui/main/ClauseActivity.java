/*
 * Static privacy-policy screen that shows the aijia_clause layout with a title and back button,
 * and reports resume and pause to UMeng under one page name.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.os.Bundle;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

public class ClauseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aijia_clause);
		StatusBarUtils.setStatusBar(this);
		cxt = this;
		setTitle("隐私政策");
		setLeftBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must match the name in onPause so the page session pairs up.
		UMengUtils.setUMengActNameResume("隐私政策", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("隐私政策", this);
	}
}
