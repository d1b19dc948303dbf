/*
 * Lets the user set up a neighbourhood-circle profile: an avatar, a nickname, a job and a
 * signature. Picking the avatar opens a crop dialog, and the cropped image is shown at once and
 * uploaded on a worker thread. The handler reacts to message 101 by sending the stored avatar URL
 * to the server, and to message 102 by rolling the avatar back. The "保存" button validates the form
 * and posts the profile, then caches it in AppConfig and closes the screen on success. The shared
 * `img` field carries the avatar URL between the crop, upload and save steps.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.handler.HandlerInterface;
import com.quadevio.aijiaxiaomei.data.handler.MyHandler;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.photocropper.BasePhotoCropActivity;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropHelper;
import com.quadevio.aijiaxiaomei.ui.photocropper.CropParams;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogCrop;
import com.quadevio.aijiaxiaomei.widget.image.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NeibMsgSetFirstActivity extends BasePhotoCropActivity{
	public NeibMsgSetFirstActivity() {
	}

	private CircleImageView avtar;
	private EditText nick;
	private EditText job;
	private EditText sign;
	/**
	 * One CropParams instance is shared: ChooseImage hands it to the crop dialog, setUri writes
	 * the picked URI into it, and getCropParams returns it to the base class.
	 */
	private CropParams mCropParams = new CropParams(200);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neib_msg_set_first);
		cxt = this;
		setTitle("我的邻里圈资料");
		StatusBarUtils.setStatusBar(this);
		uid = getIntent().getIntExtra("uid", 0);
		handler = new MyHandler(new HandlerInterface() {
			@Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 101:
                    if (AppController.getInstance().isNetworkConnected()) {
                        // The current `img` value is appended to the query string as is, without
                        // URL encoding.
                        VolleyManager.RequestGet(StringUtils.urlMigrate("home/updateUserImg") + "?img=" + img, "update_head_img",
                                new VolleyInterface(cxt, true) {
                            @Override
                            public void onMySuccess(String result) {
                                dismiss();
                                try {
                                    JSONObject object = new JSONObject(result);
                                    if (StringUtils.isResponseOK(object.optString("code"))) {
                                        // After success, img is re-read from AppConfig rather than
                                        // taken from the response.
                                        img = AppConfig.getInstance().getHeadImg_url();
                                        L.d("head=" + img);
                                        T.showShort("修改头像成功");
                                        // Both broadcasts let the profile and circle screens
                                        // refresh their avatar.
                                        Utils.sendBroadcast(cxt, "NeibMsg");
                                        Utils.sendBroadcast(cxt, "NeibCircle");
                                    }else {
                                        // A non-OK code, a parse error and a network error all
                                        // pass the current img to setHeadFail with the avatar
                                        // view.
                                        ITianLuoUtil.setHeadFail(cxt, img, avtar);
                                        T.showShort(object.optString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ITianLuoUtil.setHeadFail(cxt, img, avtar);
                                }
                            }

                            @Override
                            public void onMyError(VolleyError error) {
                                ITianLuoUtil.setHeadFail(cxt, img, avtar);
                                dismiss();
                                T.showShort("服务器开小差");
                            }
                        });
                    } else {
                    	NeibMsgSetFirstActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                T.showShort("网络不给力");
                            }
                        });
                    }
                    break;
                case 102://上传图片失败
                    ITianLuoUtil.setHeadFail(cxt, img, avtar);
                    dismiss();
                    break;
                default:
                    break;
                }
            }
        });
		setRight("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppController.getInstance().isNetworkConnected()) {
					// A save is refused while no avatar URL is known, even if the text fields are
					// filled.
					if(StringUtils.isEmpty(img)){
						T.showShort("请上传头像");
						return;
					}
					final String nick_str = nick.getText().toString();
					if (StringUtils.isEmpty(nick_str)) {
						T.showShort("请输入昵称");
						return;
					}
					// Job and signature may be empty; only the nickname is required.
					final String job_str = job.getText().toString();
					final String sign_str = sign.getText().toString();
					Map<String, String> params = new ArrayMap<>();
					// The uid sent is the static AppController.uid, not the uid read from the
					// intent.
					params.put("uid", AppController.uid + "");
					params.put("nick", nick_str);
					params.put("job", job_str);
					params.put("sig", sign_str);
					VolleyManager.RequestPost(StringUtils.url("feed_my_brief"), "save_msg",
							params, new VolleyInterface(NeibMsgSetFirstActivity.this.cxt) {
								@Override
								public void onMySuccess(String result) {
									try {
										// A literal "[]" body is treated as a network failure,
										// before any JSON parsing.
										if (result.equals("[]")) {
											T.showShort("网络出错");
											setFailed();
											return;
										}
										dismiss();
										JSONObject object = new JSONObject(result);
										// Status 0 shows the nickname hint and keeps the screen
										// open; dismiss has already run, so setFailed is not
										// called here.
										if (object.optInt("status") == 0) {
											T.showShort(getString(R.string.txt_nick_tip));
											return;
										}else {
											AppConfig.getInstance().saveNeibInfo(nick_str, job_str, sign_str);
											// If the circle screen is alive, its nickname prompt
											// is hidden and released so it does not reappear.
											if (NeibCircleActivity.instance != null) {
												NeibCircleActivity.instance.nickView.hide();
												NeibCircleActivity.instance.nickView = null;
											}
											T.showShort("资料填写成功");
											finish();
										}
									} catch (Exception e) {
										setFailed();
										e.printStackTrace();
									}
								}

								@Override
								public void onMyError(VolleyError error) {
									T.showShort("服务器开小差");
									setFailed();
								}
							});

				} else {
					NeibMsgSetFirstActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							T.showShort("网络不给力");
						}
					});
				}
			}
		});
		avtar = (CircleImageView) findViewById(R.id.user_avtar);
		LinearLayout li_head = (LinearLayout) findViewById(R.id.li_head);
		nick = (EditText) findViewById(R.id.tv_nick);
		job = (EditText) findViewById(R.id.tv_post);
		sign = (EditText) findViewById(R.id.tv_sign);
		li_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseImage();
			}
		});
		// The avatar is prefilled from the cached URL; an empty string leaves the view's own
		// default in place.
		img = AppConfig.getInstance().getHeadImg_url();
		if (!img.equals("")) {
			GlideUtils.loadImage(img, R.drawable.iv_reading_index,
					avtar);
			L.d("head=" + img);
		}
		findViewById(R.id.header_left).setOnClickListener(v -> finishwithAnim());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			case 1:
				// A cancelled result with null data throws inside the try and is swallowed, so the
				// nickname stays unchanged.
				String value = data.getExtras().getString("value");
				AppConfig.getInstance().setKeyValue("name", value);
				nick.setText(value);
				break;
			default:
				// Other request codes go to the base class.
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void setUri(Uri uri) {
		mCropParams.uri = uri;
	}

	@Override
	public void onCropFailed(String message) {

	}

	@Override
	public void onCropCancel() {

	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// The cropped bitmap is shown before the upload starts, so the view is ahead of the server
		// until the upload finishes.
		Bitmap bitmap = CropHelper.decodeUriAsBitmap(this, uri);
		avtar.setImageBitmap(bitmap);

        List<String> ListPath = new ArrayList<>();
		// The URI is turned into a file path so the upload works on a plain file.
		ListPath.add(FileUtils.uriToFileApiQ(uri, this).getPath());
		ThreadUtil.executeMore(new Runnable() {
			@Override
			public void run() {
				// postMethod runs off the UI thread because it does network I/O.
				postMethod(ListPath, StringUtils.getUploadImgURL());
			}
		});
	}

	public void ChooseImage() {
		DialogCrop dialogCrop = new DialogCrop(cxt, mCropParams, 1);
		dialogCrop.show();
	}
}
