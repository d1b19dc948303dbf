/*
 * Shows the about screen: a label built from the app version in AppController.p_version, plus two
 * QR images fetched from the server. Only when the network is up does it request the "version"
 * endpoint. It reads the first object of the returned JSON array for the "android_img" and
 * "ios_img" URLs, loads each into its ImageView with a placeholder, and makes each image open a
 * full viewer of the same URL. Resume and pause report the page to UMeng analytics under one name.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.image.BrowseUtil;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		cxt = this;
		StatusBarUtils.setStatusBar(this);
		setLeftBack();
		setTitle("关于我们");
		
		((TextView) findViewById(R.id.tv_about)).setText("爱家小美v"+AppController.p_version);
		// Declared final so the anonymous response callback below can capture both views.
		final ImageView two_code = (ImageView) findViewById(R.id.iv_two_code);
		final ImageView two_code_ios = (ImageView) findViewById(R.id.iv_two_code_ios);
		if (AppController.getInstance().isNetworkConnected()) {
			// No request is made while offline, so the QR images keep their layout defaults and
			// only the offline message runs.
			VolleyManager.RequestGet(StringUtils.url("version"), "two_code", new VolleyInterface(this.cxt) {
				
				@Override
				public void onMySuccess(String result) {
					try {
						JSONArray array = new JSONArray(result);
						// Only element 0 is read. An empty array makes getJSONObject throw, which
						// the catch below absorbs.
						JSONObject json = array.getJSONObject(0);
						// optString returns an empty string for a missing key rather than
						// throwing, so a partial response still reaches the loaders.
						final String android = json.optString("android_img");
						final String img = json.optString("ios_img");
						GlideUtils.loadImage(android, R.drawable.iv_reading, two_code);
						// Click listeners are attached only after a successful parse, so the
						// images do nothing when tapped before the response or after a failure.
						two_code.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BrowseUtil.imageBrower(cxt, android);
							}
						});
						GlideUtils.loadImage(img, R.drawable.iv_reading, two_code_ios);
						two_code_ios.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BrowseUtil.imageBrower(cxt, img);
							}
						});
					} catch (Exception e) {
						L.e("error", e.toString());
					}
				}
				
				@Override
				public void onMyError(VolleyError error) {
					T.showShort("服务器开小差");
				}
			});
		}else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort("网络不给力");
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through BaseActivity's finishwithAnim instead of the default back handling.
		finishwithAnim();
		return;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same page name as onPause so the analytics session opens and closes as a pair.
		UMengUtils.setUMengActNameResume("关于我们", this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("关于我们", this);
	}
}
