/*
 * Collects a rating, free text and optional photos for an evaluation and posts them to one of two
 * server endpoints, chosen by the "bizType" intent extra. onCreate reads the extras and shows
 * either the three-choice rating row (activity-order mode) or the star bar, then initTitle and
 * initImage pick the endpoint and wire the header "发布" button. That button's handler validates
 * input, builds the params map, confirms in a dialog and calls postImage2Server. The
 * submitData2Server override then adds any uploaded image list to that same map and sends the
 * request, so it depends on a header click having run first. A layout listener shows the keyboard
 * "done" button only while the soft keyboard covers the window.
 */
package com.quadevio.aijiaxiaomei.ui.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity2;
import com.quadevio.aijiaxiaomei.ui.base.adapter.PicImgAdapter;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogHelper;
import com.quadevio.aijiaxiaomei.widget.scroll.NoScrollGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppraiseOwnerActivity extends BasePicActivity2 {
	@BindView(R.id.content)
	EditText content;
	@BindView(R.id.gv_imgs)
	NoScrollGridView mGridView;
	@BindView(R.id.submit)
	Button submit;
	@BindView(R.id.btn_complete)
	Button completeButton;
	private Activity cxt;
	private TextView header_right;
	/**
	 * Selects the mode: equal to FROM_MY_ACT_ORDER means activity-order mode, and any other value,
	 * null included, means star-bar mode, where the value itself is also sent as the "bizType"
	 * parameter.
	 */
	private String bizType;
	/**
	 * Defaults to 0 when the extra is absent; it is sent as "maOrderId" in activity-order mode and
	 * as "bizId" otherwise.
	 */
	private int bizId;
	@BindView(R.id.rb_ratings)
	RatingBar rb_ratings;
	@BindView(R.id.ll_img_rating_layout)
	LinearLayout mImgRatingLayout;

	@BindView(R.id.img_rating_good)
	RadioButton btnGood;

	@BindView(R.id.img_rating_min)
	RadioButton btnMid;

	@BindView(R.id.img_rating_low)
	RadioButton btnLow;

	/**
	 * Set to 5, 3 or 1 by the three radio handlers; it stays 0 until one is tapped, which the
	 * submit check rejects.
	 */
	private int mImgRating;

	@BindView(R.id.tv_appraise_title)
	TextView tv_appraise_title;

	private static final String FROM_MY_ACT_ORDER = "from_my_act_order";

	/**
	 * Endpoint path chosen in initImage and passed through StringUtils.urlMigrate before use.
	 */
	private String postTask;
	/**
	 * Rebuilt on every header click that passes validation and stays null before the first one;
	 * submitData2Server writes into it.
	 */
	private Map<String, String> params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appraise_owner);
		ButterKnife.bind(this);
		StatusBarUtils.setStatusBar(this);
		setSwipeBackEnable(false);
		cxt = this;
		if(getIntent()!=null){
			bizType = getIntent().getStringExtra("bizType");
			bizId = getIntent().getIntExtra("bizId", 0);
			if (FROM_MY_ACT_ORDER.equals(bizType)) {
				mImgRatingLayout.setVisibility(View.VISIBLE);
				rb_ratings.setVisibility(View.GONE);
				content.setHint("您对这次活动满意吗？请对这次活动做一个评价吧。");
			} else {
				rb_ratings.setVisibility(View.VISIBLE);
				mImgRatingLayout.setVisibility(View.GONE);
				content.setHint("事件处理满足您的愿望吗?请对事件处理的过程和结果做出您的评价吧");
			}
		}
		// initTitle must come first: initImage calls Init, which attaches a listener to
		// header_right, and that field is only assigned in initTitle.
		initTitle();
		initImage();
	}

	@Override
	protected void submitData2Server(int imageType, List<ServerImgVo> serverImgs) {
		// "images" is added only for a non-empty list, so a text-only evaluation omits the key;
		// the local upload files are deleted after the list is serialized.
		if(serverImgs!=null&&serverImgs.size()>0){
			String imgParam = GsonUtils.toJson(serverImgs);
			params.put("images", imgParam);
			//delete files
			delUploadFile();

		}
		VolleyManager.RequestPost(postTask,"add_device", params,
				new VolleyInterface(this){
					@Override
					public void onMySuccess(String result) {
						try{
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							// On success, two RxBus refresh events are posted before
							// PublishSuccessActivity opens and this screen finishes; otherwise the
							// server's "msg" is shown.
							if(StringUtils.isResponseOK(code)) {
								//更新我的物品列表
								RxBus.getDefault().postEvent("rx_bus_refresh_my_things_list");
								RxBus.getDefault().postEvent("rx_bus_refresh_act_order_list_event");
								Intent intent = new Intent(cxt, PublishSuccessActivity.class);
								cxt.startActivity(intent);
								AppraiseOwnerActivity.this.finish();
							}else{
								T.showShort(jsonObject.optString("msg"));
							}
						}catch (JSONException e) {
							L.e(e.getMessage());
						}
						// Reached after success, after a server rejection and after a JSON parse
						// failure, so submit is re-enabled in every case except an exception
						// thrown before this line.
						submit.setClickable(true);
					}
					@Override
					public void onMyError(VolleyError error) {
						submit.setClickable(true);
						L.e(error.getMessage());
					}
				});
	}

	@Override
	protected void postImgNoNetWork() {
	}

	/**
	 * 图片点击监听
	 */
	@Override
	protected PicImgAdapter.OnImgItemClickListener getType1ItemClickListener() {
		return new PicImgAdapter.OnImgItemClickListener() {
			@Override
			public void clickImgItem(int position, boolean clickType, View view) {
				initClickImgListener(position, clickType,view,1,mImgAdapter);
			}
		};
	}

	private void initTitle(){
		setLeftBack();
		setTitle("发布评价");
		header_right = (TextView) findViewById(R.id.header_right);
		header_right.setText("发布");
		header_right.setVisibility(View.VISIBLE);
	}

	private void initImage() {
		//初始化发布请求相关数据
		if (FROM_MY_ACT_ORDER.equals(bizType)) {
			postTask = "marketingActivity/submitMarketingActivityEva.do";
			postTask = StringUtils.urlMigrate(postTask);
		} else {
			postTask = "biz/evaluate.do";
			postTask = StringUtils.urlMigrate(postTask);
		}
		//图片加载GridView
		Init();
	}
	@OnClick(R.id.img_rating_good)
	public void clickImgRatingGood(View view) {
		Utils.hideKeyBoard(this, view);
		tv_appraise_title.setText("好");
		// Good maps to 5, middle to 3 and low to 1, and that number is sent as "star".
		mImgRating = 5;

		// Each handler sets all three checked states explicitly, so exactly one button ends up
		// checked.
		btnGood.setChecked(true);
		btnMid.setChecked(false);
		btnLow.setChecked(false);
	}

	@OnClick(R.id.img_rating_min)
	public void clickImgRatingMin(View view) {
		Utils.hideKeyBoard(this, view);
		tv_appraise_title.setText("中");
		mImgRating = 3;

		btnGood.setChecked(false);
		btnMid.setChecked(true);
		btnLow.setChecked(false);
	}

	@OnClick(R.id.img_rating_low)
	public void clickImgRatingLow(View view) {
		Utils.hideKeyBoard(this, view);
		tv_appraise_title.setText("差");
		mImgRating = 1;

		btnGood.setChecked(false);
		btnMid.setChecked(false);
		btnLow.setChecked(true);
	}

	public void Init() {
		mGridView.setAdapter(mImgAdapter);

		//发布请求
		header_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String contentStr = content.getText().toString();
					int imgSize = getImgSize(mImageType);
					boolean isContentEmpty = StringUtils.isEmpty(contentStr);
					// The cast truncates, so a bar value of 0.5 becomes 0 and is rejected by the
					// check below.
					int ratingValue = (int) rb_ratings.getRating();
					if (FROM_MY_ACT_ORDER.equals(bizType)) {
						if (mImgRating <= 0) {
							T.showShort("请进行评价...");
							return;
						}
					} else {
						if (ratingValue <= 0) {
							T.showShort("请进行评价...");
							return;
						}
					}


					// Either text or at least one image is required; a rating plus an empty body
					// with no photos is refused.
					if (isContentEmpty && imgSize == 0) {
						T.showShort("请输入内容或选择照片");
						return;
					}
					// A fresh map replaces any earlier one, so values from a cancelled attempt
					// never leak into the next request.
					params = new HashMap<>();
					if (FROM_MY_ACT_ORDER.equals(bizType)) {
						params.put("maOrderId", bizId + "");
						params.put("star", mImgRating + "");
					} else {
						params.put("bizType", bizType);
						params.put("bizId", bizId + "");
						params.put("star", ratingValue + "");
					}
					params.put("content", contentStr);
					DialogHelper.showDialog(cxt, "确认发布评价?", "取消", "确定",
							new DialogHelper.DialogButtonListener() {
								@Override
								public void clickConfirm(Dialog dialog) {
									//如果压缩图片时有图片压缩错误，提示用户压缩有错，停止请求
									if (getLocalDensityImgSize() != 0 && !getDensitySuccess(mImageType)) {
										showError("图片压缩未完成");
										submit.setClickable(true);
									} else {
										// Submit stays disabled until onMySuccess or onMyError
										// re-enables it.
										submit.setClickable(false);
										postImage2Server();
									}
									dialog.dismiss();
								}
								
								@Override
								public void clickCancel(Dialog dialog) {
									submit.setClickable(true);
									dialog.dismiss();
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		rb_ratings.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UMengUtils.setUMengActNameResume("发布报事", this);
		//设置监听
		getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
									   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				//old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值

				//可见区域未被软键盘遮挡时隐藏完成按钮，否则显示
				Rect r = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				// bottom is the decor view's bottom and r.bottom is the bottom of the visible
				// frame. With bottom 1920 and r.bottom 1100 the keyboard covers 820 px, so the
				// button shows; when both are 1920 the difference is 0, so it hides. A zero bottom
				// or oldBottom also shows it.
				if (bottom != 0 && oldBottom != 0 && bottom - r.bottom <= 0) {
					completeButton.setVisibility(View.GONE);
				} else {
					completeButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@OnClick(R.id.btn_complete)
	public void hideSoftInoput(View view) {
		// Handler for the "done" button shown above the keyboard; hides the keyboard for that
		// view.
		Utils.hideKeyBoard(cxt, view);
	}
}
