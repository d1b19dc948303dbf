/*
 * Shows the detail of a goods-release pass, fetched by id and type on every onResume so the view
 * refreshes when the user returns. The numeric state picks the status text and tip, and images
 * from the response fill up to eight thumbnails that open a viewer at the tapped index. Tapping
 * the QR icon hands the raw response to ThroughCodeActivity with type 1, so that screen renders it
 * without a second request. The static instance lets other screens finish this one while it is
 * alive.
 */
package com.quadevio.aijiaxiaomei.ui.through;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.widget.weixinphotoview.ImageShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 放行详情
 */
public class ThroughDetailActivity extends BaseProgressActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity exists.
	 */
	public static ThroughDetailActivity instance;
	private ImageView iv_code;
	private TextView tv_tip, tv_time, tv_status, tv_content;
	private int id, type, status;
	private View li_img1, li_img2;
	/**
	 * Recreated for each response that has at least one image; it keeps the same order as
	 * imageViewsTh.
	 */
	private ArrayList<String> img_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_through_detail);
		cxt = this;
		instance = this;
		setTitle("详情");
		StatusBarUtils.setStatusBar(this);
		setLeftBack();
		Intent data = getIntent();
		// Both id and type default to 1 when the extras are absent.
		id = data.getIntExtra("id", 1);
		type = data.getIntExtra("type", 1);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_content = (TextView) findViewById(R.id.tv_content);
		li_img1 = findViewById(R.id.li_img1);
		li_img2 = findViewById(R.id.li_img2);

	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.setUMengActNameResume("放行详情", this);
		// Requesting here rather than in onCreate reloads the status after returning from
		// ThroughCodeActivity.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("放行详情", this);
	}

	public void init() {
		if (AppController.getInstance().isNetworkConnected()) {
			VolleyManager.RequestGet(StringUtils.urlMigrate("accessManage/uniqueAccessDetail.do?id=" + id
					+ "&type=" + type), "access_detail", new VolleyInterface(cxt) {
				@Override
				public void onMySuccess(String result) {
					try {
						JSONObject obj = new JSONObject(result);
						if (StringUtils.isResponseOK(obj.optString("code"))) {
							obj = obj.optJSONObject("data");
							// The full unparsed result is passed on, so ThroughCodeActivity's
							// dealData reads the same "code" and "data" fields.
							iv_code.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(cxt,
											ThroughCodeActivity.class);
									intent.putExtra("res", result);
									intent.putExtra("type", 1);
									startActivity(intent);
								}
							});
							String code = obj.optString("code");
							status = obj.optInt("state");
							// State 1 is valid, 2 is used, 3 is expired and is struck through, and
							// 4 is rejected with a reason; any other value, including a missing
							// state read as 0, means waiting for confirmation. Only states 1 to 3
							// make the QR icon visible.
							switch (status) {
							case 1:
								tv_status.setText("通行码：" + code);
								tv_tip.setText("离开园区时，请将通行码或二维码出示给门岗");
								iv_code.setVisibility(View.VISIBLE);
								break;
							case 2:
								tv_status.setText("通行码：" + code);
								tv_status.setTextColor(getResources().getColor(
										R.color.gray_7));
								tv_tip.setText("已使用");
								iv_code.setImageResource(R.drawable.iv_through_code_black);
								iv_code.setVisibility(View.VISIBLE);
								break;
							case 3:
								tv_status.setText("通行码：" + code);
								tv_status.setTextColor(getResources().getColor(
										R.color.gray_7));
								// setFlags replaces all paint flags, keeping only strike-through
								// and anti-aliasing.
								tv_status.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
								tv_tip.setText("已过期");
								iv_code.setImageResource(R.drawable.iv_through_code_black);
								iv_code.setVisibility(View.VISIBLE);
								break;
							case 4:
								tv_status.setText("不予放行");
								tv_tip.setText("原因：" + obj.optString("reason") + "\n" + "查询码：" + code);
								break;
							default:
								tv_status.setText("等待服务中心确认");
								tv_tip.setText("确认后凭通行证放行\n" + "查询码：" + code);
								break;
							}
							String content = obj.optString("content");
							if (StringUtils.isEmpty(content)) {
								tv_content.setVisibility(View.GONE);
							} else {
								tv_content.setText(content);
							}
							tv_time.setText("放行时间：" + obj.optString("accessTime")
									+ "  三日内有效");
							// A missing "images" array makes length() throw, which reaches the
							// catch and sets failure.
							JSONArray image_arr = obj.optJSONArray("images");
							int num_img = image_arr.length();
							// Row one holds thumbnails 1 to 4 and row two holds 5 to 8: for
							// example, 6 images show both rows and views 1 to 6, while 3 images
							// show only row one.
							if (num_img > 4) {
								img_url = new ArrayList<>();
								li_img1.setVisibility(View.VISIBLE);
								li_img2.setVisibility(View.VISIBLE);
							} else if (num_img > 0) {
								img_url = new ArrayList<>();
								li_img1.setVisibility(View.VISIBLE);
								li_img2.setVisibility(View.GONE);
							} else {
								li_img1.setVisibility(View.GONE);
								li_img2.setVisibility(View.GONE);
							}
							final ImageView img1 = (ImageView) findViewById(R.id.img1);
							final ImageView img2 = (ImageView) findViewById(R.id.img2);
							final ImageView img3 = (ImageView) findViewById(R.id.img3);
							final ImageView img4 = (ImageView) findViewById(R.id.img4);
							final ImageView img5 = (ImageView) findViewById(R.id.img5);
							final ImageView img6 = (ImageView) findViewById(R.id.img6);
							final ImageView img7 = (ImageView) findViewById(R.id.img7);
							final ImageView img8 = (ImageView) findViewById(R.id.img8);
							ArrayList<ImageView> ivs_img = new ArrayList<>();
							ivs_img.add(img1);
							ivs_img.add(img2);
							ivs_img.add(img3);
							ivs_img.add(img4);
							ivs_img.add(img5);
							ivs_img.add(img6);
							ivs_img.add(img7);
							ivs_img.add(img8);
							// Filled in the same order as img_url, so the index passed to the
							// viewer points at the matching view and URL.
							final List<View> imageViewsTh = new ArrayList<>();
							View.OnClickListener toImage = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The URLs are copied when the thumbnail is tapped, after the
									// loop below has filled img_url.
									String[] urls = new String[img_url.size()];
									for (int i = 0; i < img_url.size(); i++) {
										urls[i] = img_url.get(i);
									}
									// Each thumbnail id maps to its position 0 to 7 in the list.
									switch (v.getId()) {
									case R.id.img1:
										ImageShowActivity.startImageActivity(ThroughDetailActivity.this, imageViewsTh, urls, 0);
										break;
									case R.id.img2:
										ImageShowActivity.startImageActivity(ThroughDetailActivity.this, imageViewsTh, urls, 1);
										break;
									case R.id.img3:
										ImageShowActivity.startImageActivity(ThroughDetailActivity.this, imageViewsTh, urls, 2);
										break;
									case R.id.img4:
										ImageShowActivity.startImageActivity(ThroughDetailActivity.this, imageViewsTh, urls, 3);
										break;
									case R.id.img5:
										ImageShowActivity.startImageActivity(ThroughDetailActivity.this, imageViewsTh, urls, 4);
										break;
									case R.id.img6:
										ImageShowActivity.startImageActivity(ThroughDetailActivity.this, imageViewsTh, urls, 5);
										break;
									case R.id.img7:
										ImageShowActivity.startImageActivity(ThroughDetailActivity.this, imageViewsTh, urls, 6);
										break;
									case R.id.img8:
										ImageShowActivity.startImageActivity(ThroughDetailActivity.this, imageViewsTh, urls, 7);
										break;
									default:
										break;
									}
								}
							};
							// Thumbnails are picked by position, so more than eight images throw
							// and end in setFailed through the catch.
							for (int i = 0; i < num_img; i++) {
								String url = image_arr.optString(i);
								ImageView img = ivs_img.get(i);
								img_url.add(url);
								img.setVisibility(View.VISIBLE);
								GlideUtils.loadImage(url, R.drawable.iv_reading_index, img);
								img.setOnClickListener(toImage);
								imageViewsTh.add(img);
							}
							dismiss();
						} else {
							// For a non-OK code, the server message is shown and the failure
							// state is set.
							T.showShort(obj.optString("msg"));
							setFailed();
						}
					} catch (Exception e) {
						setFailed();
					}
				}

				@Override
				public void onMyError(VolleyError error) {
					T.showShort("服务器开小差");
					setFailed();
				}
			});

		} else {
			// Without a network connection no request is sent; a toast is shown and the failure
			// state is set.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					T.showShort("网络不给力");
					setFailed();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		cxt = null;
	}
}
