/*
 * Shows a pass as a QR code with its code, time and description. The pass is built by dealData
 * from a JSON response that is either passed in as the "res" extra or fetched from the server by
 * id and type. Type 0 gets visitor wording and any other type gets goods-release wording. The pass
 * layout is copied into one shared bitmap that saving and sharing both use. Saving runs on a
 * worker thread and reports back through handler messages 1 and 2. The code, time and address
 * fields set by dealData feed the SMS share text.
 */
package com.quadevio.aijiaxiaomei.ui.through;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.share.CustomShareListener;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.ImageUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONObject;

/**
 * 通行证
 */
public class ThroughCodeActivity extends BaseProgressActivity implements
		View.OnClickListener {
	private TextView tv_code, tv_time, tv_msg, tv_title;
	private ImageView iv_code;
	/**
	 * code starts as the intent extra and is replaced by the response's code; address is only
	 * assigned in the type 0 branch of dealData.
	 */
	private String code, time, address;
	private View mythrough;
	private Handler handler;
	/**
	 * Captured from the pass layout: saving always captures again, while sharing captures only
	 * when no bitmap exists yet.
	 */
	private Bitmap bitmap;
	private ShareAction mShareAction;
	private UMShareListener mShareListener;
	private int id = 0;
	private int type;
	/**
	 * The 280 default is replaced in onCreate by 140 dp converted to pixels; it is used as both
	 * the width and height of the QR image.
	 */
	private int wid = 280;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mythrough);
		cxt = this;
		setTitle("通行证");
		StatusBarUtils.setStatusBar(this);

		AppManager.getAppManager().addActivity(cxt);
		// Receives results posted by the save worker thread: what 1 means saved, what 2 means
		// failed, and other values are ignored.
		handler = new MyHandler(new HandlerInterface() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					T.showShort("保存图片成功");
					break;
				case 2:
					T.showShort("保存图片失败");
					break;
				}
			}
		});
		Intent intent = getIntent();
		String res = intent.getStringExtra("res");
		code = intent.getStringExtra("code");
		type = intent.getIntExtra("type", 0);
		id = intent.getIntExtra("id", 0);

		View backView = findViewById(R.id.header_left);
		// The header back button finishes ThroughActivity if an instance is alive, whereas the
		// system back key in onBackPressed finishes ThroughChooseActivity instead.
		backView.setOnClickListener(v -> {
			if (ThroughActivity.instance != null) {
				ThroughActivity.instance.finish();
			}
			finishwithAnim();
		});
		iv_code = (ImageView) findViewById(R.id.iv_code);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_msg = (TextView) findViewById(R.id.tv_msg);

		TextView zone_name = (TextView) findViewById(R.id.zone_name);
		zone_name.setText(AppConfig.getInstance().getKeyValue("zone_name"));
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_time = (TextView) findViewById(R.id.tv_time);
		mythrough = findViewById(R.id.li_mythrough);
		findViewById(R.id.save_img).setOnClickListener(this);
		findViewById(R.id.send_img).setOnClickListener(this);
		Button btn_send = (Button) findViewById(R.id.send_img);
		// When the stored user tag has exactly this content, the share button is hidden, leaving
		// only saving.
		if (AppConfig.getInstance().getUserTag().equals(new String("yincangugc"))) {
			btn_send.setVisibility(View.GONE);
		}
		wid = ITianLuoUtil.dip2px(cxt, 140.0F);
		// A response handed over by the caller, as ThroughDetailActivity does with type 1, is
		// rendered directly without a second request.
		if (res != null) {
			dealData(res);
		} else {
			if (AppController.getInstance().isNetworkConnected()) {
				VolleyManager.RequestGet(StringUtils.urlMigrate("accessManage/uniqueAccessDetail.do?id=" + id
						+ "&type=" + type), "mythrough", new VolleyInterface(cxt) {
					@Override
					public void onMySuccess(String result) {
						dealData(result);
					}

					@Override
					public void onMyError(VolleyError error) {
						T.showShort("服务器开小差");
						setFailed();
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showShort("网络不给力");
					}
				});

			}
		}
	}

	/**
	 * A parse error, a non-OK code or a missing "data" object (the null dereference lands in the
	 * catch) all end in setFailed; only a full render calls dismiss.
	 */
	private void dealData(String res) {
		try {
			JSONObject obj = new JSONObject(res);
			if (StringUtils.isResponseOK(obj.optString("code"))) {
				obj = obj.optJSONObject("data");
				code = obj.optString("code");
				iv_code.setImageBitmap(ITianLuoUtil.createQRImage(code, wid, wid));
				tv_code.setText(code);
				time = obj.optString("accessTime");
				String msg, tip;
				if (type == 0) {
					msg = obj.optString("leader") + " ";
					obj.optJSONObject("houseInfo");
					address = AppConfig.getInstance().getKeyValue("zone_name");
					// A count of 1 reads "1人", and any other count, for example 3, reads "等3人"; a
					// missing "num" becomes 0 and reads "等0人".
					int p = obj.optInt("num");
					if (p == 1) {
						msg += "1人 ";
					} else {
						msg += "等" + p + "人 ";
					}
					// Only a "car" value of exactly 1 counts as having a vehicle.
					if (obj.optInt("car") == 1) {
						msg += "有车辆";
					} else {
						msg += "无车辆";
					}
					tip = "来访时间：" + time + " 当日有效\n进入";
				} else {
					tv_title.setText("爱家小美物品放行证");
					msg = obj.optString("content");
					// Empty goods content falls back to an image placeholder label.
					if (StringUtils.isEmpty(msg)) {
						msg = "[图片]";
					}
					tip = "放行时间：" + time + " 三日有效\n离开";
				}
				tv_msg.setText(msg);
				// The shared suffix completes either tip, so type 0 reads "…进入园区时…" and other
				// types read "…离开园区时…".
				tip += "园区时，出示此通行证给门岗";
				tv_time.setText(tip);
				dismiss();
			} else {
				setFailed();
			}
		} catch (Exception e) {
			setFailed();
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (ThroughChooseActivity.instance != null) {
			ThroughChooseActivity.instance.finish();
		}
		finishwithAnim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_img:
			// The cache is built and then copied with createBitmap, so the copy stays usable after
			// the cache is disabled again.
			mythrough.setDrawingCacheEnabled(true);
			mythrough.buildDrawingCache();
			bitmap = Bitmap.createBitmap(mythrough.getDrawingCache());
			mythrough.setDrawingCacheEnabled(false);
			// Inserting into the gallery runs off the UI thread; an exception is only logged, so
			// no toast appears in that case.
			ThreadUtil.executeMore(new Runnable() {
				@Override
				public void run() {
					try {
						boolean bb = ImageUtil.insertImage(cxt,
								getContentResolver(), bitmap);
						if (bb) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						L.e(e.toString());
					}
				}
			});
			break;
		case R.id.send_img:
			// Sharing after a save reuses that saved snapshot instead of capturing again.
			if (bitmap == null) {
				mythrough.setDrawingCacheEnabled(true);
				mythrough.buildDrawingCache();
				bitmap = Bitmap.createBitmap(mythrough.getDrawingCache());
				mythrough.setDrawingCacheEnabled(false);
			}

			UMImage thumb = new UMImage(cxt, bitmap);
			thumb.compressStyle = UMImage.CompressStyle.SCALE;
			thumb.compressFormat = Bitmap.CompressFormat.PNG;

			L.e("umengsocial", "友盟分享版本: 7.2.1");
			mShareListener = new CustomShareListener(this);
			/*分享面板*/
			mShareAction = new ShareAction(this).setDisplayList(
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS)
					.setShareboardclickCallback(new ShareBoardlistener() {
						@Override
						public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
							// SMS receives only a text built from time, address and code, while
							// the other platforms receive the pass image.
							if(share_media.equals(SHARE_MEDIA.SMS)){
								String  sms="【爱家小美】欢迎您在"+time+"光临"+address+",通行码为:"+code+",当天有效。";
								ShareAction onlyTextshare=new ShareAction(ThroughCodeActivity.this);
								onlyTextshare.withText(sms).setPlatform(share_media).setCallback(mShareListener).share();
							}else{
								new ShareAction(ThroughCodeActivity.this)
										.withMedia(thumb)
										.setPlatform(share_media)
										.setCallback(mShareListener)
										.share();
							}
						}
					});
			mShareAction.open();

			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UMShareAPI so the share SDK can finish platform logins and fire
		// mShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The open share board is closed when the configuration changes.
		if (mShareAction != null) {
			mShareAction.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.setUMengActNameResume("通行证", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("通行证", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending save results are dropped so they are not handled after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		AppManager.getAppManager().removeActivity(cxt);
		cxt = null;
	}

}
