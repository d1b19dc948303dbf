/*
 * Builds confirmation dialogs from the dialog_confirm layout, with one constructor per use. Each
 * constructor inflates the layout, sets the title and button texts, and wires the confirm button
 * either to start an activity or to POST the `data` map through VolleyManager and act on the JSON
 * reply. The post overloads read the `data` and `dialogInterface` fields that their constructor
 * stored. Constructors that take an Activity plus optional ints show the dialog themselves; the
 * others leave that to show(). Every network reply handler sets `cxt` to null in its finally
 * block, so an instance is meant for a single submission.
 */
package com.quadevio.aijiaxiaomei.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.AppManager;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BasePicActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseProgressActivity;
import com.quadevio.aijiaxiaomei.ui.main.MainActivity;
import com.quadevio.aijiaxiaomei.ui.other.FeedbackListActivity;
import com.quadevio.aijiaxiaomei.ui.register.RegMsgSecondActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.bag.BagDetailActivity;
import com.quadevio.aijiaxiaomei.ui.task.TaskCenterActivity;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.picpick.BimHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the hosting activity, the dialog and the submission state shared by the click handlers;
 * all UI callbacks here assume they run on the main thread.
 */
public class DialogConfirm {
	/**
	 * Activity that owns the dialog. show() and hide() call isFinishing on it, and each reply
	 * handler sets it to null when it finishes.
	 */
	private Activity cxt;
	private Dialog dialog;
	/**
	 * Endpoint path for the typed constructor; the click handler wraps it with StringUtils.url1 or
	 * StringUtils.url.
	 */
	private String postTask;
	/**
	 * Receives cancle() from the cancel button and comfirm(json) after a successful post.
	 * Constructors that don't take one leave it null and never call it.
	 */
	private DialogInterface dialogInterface;
	/**
	 * Selects both the title text and the branch of reply handling in the typed constructor.
	 */
	private int type;
	/**
	 * Form fields sent with the request. Click handlers read the field at click time, not at
	 * construction, so a caller can still change the map between creating and confirming the
	 * dialog.
	 */
	public Map<String, String> data;
	/**
	 * Typed submission dialog: `type` 1 to 9 picks the title; any other value keeps the layout's
	 * default title but still posts. The dialog is not shown until show() is called.
	 */
	public DialogConfirm(Activity activity, Map<String, String> data, String postTask, int type) {
		cxt = activity;
		dialog =new Dialog(cxt, R.style.mask_dialog);
		this.data = data;
		this.postTask = postTask;
		this.type = type;
		View view = LayoutInflater.from(cxt).inflate(R.layout.dialog_confirm, null);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		// Cancel goes through hide(), which skips the dismiss once the activity is finishing.
		tvCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				hide();
			}
		});
		if (type == 1) {
			tvTitle.setText("确认提交您的表扬");
		} else if (type == 2) {
			tvTitle.setText("确认提交您的投诉");
		} else if (type == 3) {
			tvTitle.setText("确认提交您的评分");
		} else if (type == 4) {
			tvTitle.setText("确认提交您的意见建议");
		} else if (type == 5) {
			tvTitle.setText("确认提交您的咨询");
		} else if (type == 6) {
			tvTitle.setText("确认提交您的报修");
		} else if (type == 7) {
			tvTitle.setText("确认提交您的评价");
		} else if (type == 8) {
			tvTitle.setText("确认维修已经完成");
		} else if (type == 9) {
			tvTitle.setText("确认签收你的快递");
		}
		final TextView Post = (TextView) view.findViewById(R.id.win_sure);
		Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				// Disabling the confirm view before the request stops a second tap from sending a
				// duplicate; onMyError or the finally block turns it back on.
				Post.setClickable(false);
				dialog.dismiss();
				// Type 9 builds the URL with StringUtils.url1 and every other type uses
				// StringUtils.url; for example type 3 with path p posts to StringUtils.url(p).
				VolleyManager.RequestPost(type == 9 ? StringUtils.url1(postTask) : StringUtils.url(postTask), "str_obj_postTask", DialogConfirm.this.data, new VolleyInterface(cxt, true) {

					@Override
					public void onMyError(VolleyError error) {
						Post.setClickable(true);
						T.showShort("提交失败,请稍后再试!");
					}

					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject strJson = new JSONObject(result);
							// Type 9 always shows the server's message. errcode 0 finishes the
							// current activity and broadcasts "bag_list"; any other code reloads
							// BagDetailActivity if an instance is alive. A reply without errcode
							// makes getInt throw, which ends in the catch toast.
							if(type == 9) {
								T.showShort(strJson.optString("message"));
								if(strJson.getInt("errcode") == 0) {
									AppManager.getAppManager().finishActivity();
									Utils.sendBroadcast(DialogConfirm.this.cxt, "bag_list");
								} else {
									if(BagDetailActivity.instance != null) {
										BagDetailActivity.instance.init();
									}
								}
							} else if(type==8){
								int code = strJson.getInt("affected_rows");
								if(code > 0){
									T.showShort("提交成功");
									DialogConfirm.this.dialog.hide();
									DialogConfirm.this.dialog.dismiss();
									TaskCenterActivity.needRefresh=true;
									AppManager.getAppManager().finishActivity();
								}
							} else {
								// optInt returns 0 when errcode is absent, so for these types a
								// reply with no errcode counts as success.
								if (strJson.optInt("errcode") == 0) {
									if (type == 1) {
										T.showShort("谢谢您的表扬，我们会再接再厉的！");
									} else if (type == 2) {
										T.showShort("谢谢您的意见，我们一定积极改正！");
									} else {
										T.showShort("提交成功");
									}
									// Type 4 keeps the current screen open and only resets
									// FeedbackListActivity's input. Every other type finishes the
									// current activity; types 7 and 3 call finishActivity a second
									// time, so two finishes run in total.
									if(type == 4){
										DialogConfirm.this.dialog.dismiss();
										if(FeedbackListActivity.instance != null)
											FeedbackListActivity.instance.initEditText();
									}else{
										// The dialog was already dismissed when confirm was
										// tapped, so hide and dismiss here only make sure it is
										// gone.
										DialogConfirm.this.dialog.hide();
										DialogConfirm.this.dialog.dismiss();
										AppManager appManager = AppManager.getAppManager();
										appManager.finishActivity();
										if(type == 7){
											TaskCenterActivity.needRefresh=true;
											appManager.finishActivity();
										}else if(type == 3) {
											appManager.finishActivity();
										}

									}
								} else {
									T.showShort("提交失败,稍后再试!");
								}
							}
						} catch (Exception e) {
							T.showShort("提交失败,稍后再试!");
						} finally {
							Post.setClickable(true);
							// The activity reference is dropped after the first reply, so this
							// instance is not meant to be shown again.
							DialogConfirm.this.cxt = null;
						}
					}
				});
			}
		});
		
		// Anchors the window at the bottom centre; show() later stretches it to full width.
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
	}

	/**
	 * Confirmation that posts to a raw url with a success toast, for screens that may have
	 * pictures to upload. It checks connectivity first, then whether a crop is still running, and
	 * only then dismisses itself.
	 */
	public DialogConfirm(final BasePicActivity context, String title, final String toast, final String url,final Map<String, String> data,final View button, final DialogInterface dialogInterface) {
		cxt = context;
		this.dialogInterface = dialogInterface;
		this.data = data;
		dialog =new Dialog(cxt, R.style.mask_dialog);
		View view = LayoutInflater.from(cxt).inflate(R.layout.dialog_confirm, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvMore = (TextView)view.findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);
		tvTitle.setText(title);
		tvCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
				DialogConfirm.this.dialogInterface.cancle();
			}
		});
		TextView Post = (TextView) view.findViewById(R.id.win_sure);
		Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				if (AppController.getInstance().isNetworkConnected()){
				// While a crop is in progress the dialog stays open and only a wait hint appears,
				// so the user can confirm again later.
				if(context.isCrop) {
					T.showShort("请等待片刻");
					return;
				}
					dialog.dismiss();
					// The caller's button stays disabled until the progress dialog is cancelled or
					// the request ends.
					button.setClickable(false);
					context.reShowWait();
					context. progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(android.content.DialogInterface dialog) {
							button.setClickable(true);
						}
						});
					// When BimHelper holds pending pictures, this dialog sends no request itself.
					// It marks isSendHand and runs the activity's postPicImg on a background
					// thread instead; otherwise it posts `data` directly.
					if(BimHelper.getInstance().getSize() > 0){
						ThreadUtil.executeMore(new Runnable(){
								@Override
								public void run() {
									context.isSendHand = true;
									context. postPicImg();
								}
							});
					}else{
					post(context,url, button,toast);
					}
				}else {
					// The toast is posted through runOnUiThread so it is shown on the activity's
					// main thread.
					cxt.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.showShort("网络不给力");
						}
					});
				}
			}
		});
		
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
	}

	/**
	 * Posts `data` to url exactly as given, with no StringUtils wrapping. errcode 0, or a reply
	 * with no errcode, finishes the current activity, shows `tip` and passes the parsed JSON to
	 * comfirm. The progress dialog is dismissed in finally on every reply path.
	 */
	public void post( final BasePicActivity context, final String url, final View button, final String tip){
		VolleyManager.RequestPost(url, "post", data, new VolleyInterface(cxt, true) {

			@Override
			public void onMyError(VolleyError error) {
				button.setClickable(true);
				context.setFailed(DialogConfirm.this.cxt.getResources().getString(R.string.progress_post_fail));
				T.showShort("服务器开小差");
			}

			@Override
			public void onMySuccess(String result) {
				try {
					JSONObject strJson = new JSONObject(result);
					if (strJson.optInt("errcode") == 0) {
						AppManager.getAppManager().finishActivity();
						T.showShort(tip);
						DialogConfirm.this.dialogInterface.comfirm(strJson);
					} else {
						context.dismiss();
						T.showShort("网络出错,稍后再试!");
					}
					button.setClickable(true);
				} catch (Exception e) {
					context.dismiss();
					T.showShort("网络出错,稍后再试!");
				} finally {
					context.dismiss();
					DialogConfirm.this.cxt = null;
				}
			}
		});
	}
	/**
	 * Same flow as the toast variant but with no connectivity check. `type` picks the success
	 * message in the matching post overload.
	 */
	public DialogConfirm(final BasePicActivity context, final String title, final String url,final Map<String, String> data,final Button button, final DialogInterface dialogInterface,final int type) {
		cxt = context;
		this.dialogInterface = dialogInterface;
		this.data = data;
		dialog =new Dialog(cxt, R.style.mask_dialog);
		View view = LayoutInflater.from(cxt).inflate(R.layout.dialog_confirm, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvMore = (TextView)view.findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);
		tvTitle.setText(title);
		tvCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
				DialogConfirm.this.dialogInterface.cancle();
			}
		});
		TextView Post = (TextView) view.findViewById(R.id.win_sure);
		Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				if(context.isCrop) {
					T.showShort("请等待片刻");
					return;
				}
				dialog.dismiss();
				button.setClickable(false);
				context.reShowWait();
				context. progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(android.content.DialogInterface dialog) {
						button.setClickable(true);
					}
				});
				// Pictures pending in BimHelper switch the submission to the activity's postPicImg
				// on a background thread; otherwise post with `type` runs now.
				if(BimHelper.getInstance().getSize() > 0){
				ThreadUtil.executeMore(new Runnable() {
					@Override
					public void run() {
						context.isSendHand = true;
						context.postPicImg();
					}
				});
				}
				else  {
					post(context, url, button, type);
				}
			}
		});
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
	}

	/**
	 * Posts `data` to url as given. On errcode 0, type 1 and type 2 get their own thank-you toast
	 * and any other type finishes silently before comfirm is called.
	 */
	public void post(final BasePicActivity context, final String url, final View button, final int type){
		VolleyManager.RequestPost(url, "post", data, new VolleyInterface(cxt, true) {

			@Override
			public void onMyError(VolleyError error) {
				context.setFailed(DialogConfirm.this.cxt.getResources().getString(R.string.progress_post_fail));
				T.showShort("网络出错,请稍后再试!");
			}

			@Override
			public void onMySuccess(String result) {
				try {

					JSONObject strJson = new JSONObject(result);
					if (strJson.optInt("errcode") == 0) {
						AppManager.getAppManager().finishActivity();
						if(type == 1) {
							T.showShort("感谢您的表扬，我们会继续努力！");
						}else if(type == 2) {
							T.showShort("感谢您的投诉，我们会尽快处理！");
						}
						DialogConfirm.this.dialogInterface.comfirm(strJson);
					} else {
						context.dismiss();
						T.showShort("网络出错,稍后再试!");
					}
					button.setClickable(true);
				} catch (Exception e) {
					context.dismiss();
					T.showShort("网络出错,稍后再试!");
				} finally {
					context.dismiss();
					DialogConfirm.this.cxt = null;
				}
			}
		});
	}


	/**
	 * Self-showing, centred prompt shown when a feature needs verification. "以后再说" only closes it,
	 * and "去认证" opens RegMsgSecondActivityNew with the stored mobile and password and isFirst set
	 * to 2.
	 */
	public DialogConfirm(final Activity cxt, int aa) {
		this.cxt = cxt;
		dialog =new Dialog(this.cxt, R.style.mask_dialog);
		View view = LayoutInflater.from(this.cxt).inflate(R.layout.dialog_confirm, null);
		LinearLayout rltWrap = (LinearLayout) view.findViewById(R.id.li_confirm);
		// Padding values are in pixels, because setPadding takes raw pixels.
		rltWrap.setPadding(40, 0, 40, 0);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvMore = (TextView)view.findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);
		tvTitle.setText("认证通过后才能使用哦~");
		tvCannel.setText("以后再说");
		tvCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
			}
		});
		TextView Post = (TextView) view.findViewById(R.id.win_sure);
		Post.setText("去认证");
		Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
				Intent intent = new Intent(DialogConfirm.this.cxt, RegMsgSecondActivityNew.class);
				intent.putExtra("mobile", AppConfig.getInstance().getKeyValue("mobile"));
				intent.putExtra("pwd", AppConfig.getInstance().getKeyValue("password"));
				intent.putExtra("isFirst",2);
				cxt.startActivity(intent);
			}
		});
		// The dialog is shown before its content and width are set, so the width below applies to
		// a live window. Calling show() afterwards would replace it with MATCH_PARENT.
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Width is AppConfig's stored screen width minus 100; with a width of 1080 the dialog
		// would be 980 wide.
		layoutParams.width = AppConfig.getInstance().getAndroid_Width()-100;
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Plain confirmation with no progress view: it posts `data` to StringUtils.url(url). errcode 0
	 * finishes the current activity and then calls comfirm; any other code or a parse error only
	 * shows a toast.
	 */
	public DialogConfirm(final Activity cxt, String title, String url,final Map<String, String> data, final DialogInterface dialogInterface) {
		this.cxt = cxt;
		this.dialogInterface = dialogInterface;
		this.data = data;
		dialog =new Dialog(cxt, R.style.mask_dialog);
		View view = LayoutInflater.from(cxt).inflate(R.layout.dialog_confirm, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvMore = (TextView)view.findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);
		tvTitle.setText(title);
		tvCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
				DialogConfirm.this.dialogInterface.cancle();
			}
		});
		final TextView sureW=(TextView) view.findViewById(R.id.win_sure);
		sureW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				// The confirm view is disabled to block repeat taps and re-enabled on error or in
				// finally.
				sureW.setClickable(false);
				dialog.dismiss();
				VolleyManager.RequestPost(StringUtils.url(url), "post", DialogConfirm.this.data, new VolleyInterface(DialogConfirm.this.cxt, true) {

					@Override
					public void onMyError(VolleyError error) {
						sureW.setClickable(true);
						T.showShort("提交失败,请稍后再试!");
					}

					@Override
					public void onMySuccess(String result) {
						try {
							JSONObject strJson = new JSONObject(result);
							if (strJson.optInt("errcode") == 0) {
								AppManager.getAppManager().finishActivity();
								DialogConfirm.this.dialogInterface.comfirm(strJson);
							} else {
								T.showShort("提交失败,稍后再试!");
							}
						} catch (Exception e) {
							T.showShort("提交失败,稍后再试!");
						} finally {
							sureW.setClickable(true);
							DialogConfirm.this.cxt = null;
						}
					}
				});
			}
		});
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
	}
	/**
	 * Variant for progress-based screens that hands every non-"[]" reply to comfirm without
	 * checking errcode and never finishes an activity. The url is used as given.
	 */
	public DialogConfirm(final BaseProgressActivity context, String title, final String url, final Map<String, String> data, final View button, final DialogInterface dialogInterface) {
		cxt = context;
		this.dialogInterface = dialogInterface;
		this.data = data;
		dialog =new Dialog(cxt, R.style.mask_dialog);
		View view = LayoutInflater.from(cxt).inflate(R.layout.dialog_confirm, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvMore = (TextView)view.findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);
		tvTitle.setText(title);
		tvCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
				DialogConfirm.this.dialogInterface.cancle();
			}
		});
		TextView Post = (TextView) view.findViewById(R.id.win_sure);
		Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				if (AppController.getInstance().isNetworkConnected()){
					button.setClickable(false);
					// reShow brings up the activity's progress dialog before the request, and
					// cancelling that dialog re-enables the caller's button.
					context.reShow();
					android.content.DialogInterface.OnCancelListener cancelListener = new android.content.DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(android.content.DialogInterface dialog) {
							button.setClickable(true);
						}
					};
					context.progressDialog.setOnCancelListener(cancelListener);
					// The confirm dialog is dismissed only after the progress view and its cancel
					// listener are in place.
					dialog.dismiss();
					VolleyManager.RequestPost(url, "post", DialogConfirm.this.data, new VolleyInterface( DialogConfirm.this.cxt, true) {

						@Override
						public void onMyError(VolleyError error) {
							button.setClickable(true);
							context.setFailed(DialogConfirm.this.cxt.getResources().getString(R.string.progress_post_fail));
							T.showShort("服务器开小差");
						}

						@Override
						public void onMySuccess(String result) {
							try {
								// A bare "[]" body is treated as failure. In that case the
								// callback is not called and the button is re-enabled here,
								// while finally still dismisses the progress dialog.
								if(!result.equals("[]")) {
									JSONObject strJson = new JSONObject(result);
									DialogConfirm.this.dialogInterface.comfirm(strJson);
									button.setClickable(true);
								}else{
										button.setClickable(true);
										T.showShort("网络出错,稍后再试!");
									}
							} catch (Exception e) {
								context.dismiss();
								T.showShort("网络出错,稍后再试!");
							} finally {
								context.dismiss();
								DialogConfirm.this.cxt = null;
							}
						}
					});
				}else {
					cxt.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.showShort("网络不给力");
						}
					});
				}
			}
		});
		
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
	}
	/**
	 * Same flow as the toast variant, but success always shows "提交成功" through the three-argument
	 * post.
	 */
	public DialogConfirm(final BasePicActivity context, String title, final String url, final Map<String, String> data, final View button, final DialogInterface dialogInterface) {
		cxt = context;
		this.dialogInterface = dialogInterface;
		this.data = data;
		dialog =new Dialog(cxt, R.style.mask_dialog);
		View view = LayoutInflater.from(cxt).inflate(R.layout.dialog_confirm, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvMore = (TextView)view.findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);
		tvTitle.setText(title);
		tvCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
				DialogConfirm.this.dialogInterface.cancle();
			}
		});
		TextView Post = (TextView) view.findViewById(R.id.win_sure);
		Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				if (AppController.getInstance().isNetworkConnected()){
				if(context.isCrop) {
					T.showShort("请等待片刻");
					return;
				}
					dialog.dismiss();
					button.setClickable(false);
					context.reShowWait();
					context. progressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(android.content.DialogInterface dialog) {
							button.setClickable(true);
						}
						});
					// Pending pictures go to postPicImg on a background thread; without them
					// `data` is posted at once.
					if(BimHelper.getInstance().getSize() > 0){
						ThreadUtil.executeMore(new Runnable(){
								@Override
								public void run() {
									context.isSendHand = true;
									context. postPicImg();
								}
							});
					}
					else  {
						post(context, url, button);
					}
				}else {
					// Uses the activity passed to this constructor for the UI-thread toast.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.showShort("网络不给力");
						}
					});
				}
			}
		});
		
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
	}
	/**
	 * Posts `data` to url as given. Unlike the other post overloads, its error path also dismisses
	 * the progress dialog.
	 */
	public void post( final BasePicActivity context, final String url, final View button){
		VolleyManager.RequestPost(url, "post",data, new VolleyInterface(cxt,true) {
		
		@Override
		public void onMyError(VolleyError error) {
			button.setClickable(true);
			context.setFailed(DialogConfirm.this.cxt.getResources().getString(R.string.progress_post_fail));
			T.showShort("服务器开小差");
			context.dismiss();
		}
		
		@Override
		public void onMySuccess(String result) {
			// The button is re-enabled before parsing. finishActivity runs and "提交成功"
			// appears only when the body parses and errcode is 0.
			try {
				button.setClickable(true);
				JSONObject strJson = new JSONObject(result);
				if (strJson.optInt("errcode") == 0) {
					AppManager.getAppManager().finishActivity();
					T.showShort("提交成功");
					DialogConfirm.this.dialogInterface.comfirm(strJson);
				} else {
					T.showShort("网络出错,稍后再试!");
				}
			} catch (Exception e) {
				context.dismiss();
				T.showShort("网络出错,稍后再试!");
			} finally {
				context.dismiss();
				DialogConfirm.this.cxt = null;
			}
		}
	});
	}
	
	/**
	 * Self-showing, centred payment-success notice with the cancel button hidden. Confirm brings
	 * MainActivity forward.
	 */
	public DialogConfirm(final Activity cxt) {
		this.cxt = cxt;
		dialog =new Dialog(this.cxt, R.style.mask_dialog);
		View view = LayoutInflater.from(this.cxt).inflate(R.layout.dialog_confirm, null);
		LinearLayout rltWrap = (LinearLayout) view.findViewById(R.id.li_confirm);
		rltWrap.setPadding(40, 0, 40, 0);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvMore = (TextView)view.findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);
		tvTitle.setText("您已成功支付");
		tvCannel.setVisibility(View.GONE);
		TextView Post = (TextView) view.findViewById(R.id.win_sure);
		Post.setText("确定");
		Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
				Intent intent=new Intent(DialogConfirm.this.cxt, MainActivity.class);
				// REORDER_TO_FRONT brings an existing MainActivity instance to the front instead
				// of creating another one when one is already in the task.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				DialogConfirm.this.cxt.startActivity(intent);

			}
		});
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Width is the stored screen width minus 50, applied after the dialog is already showing.
		layoutParams.width = AppConfig.getInstance().getAndroid_Width()-50;
		dialog.getWindow().setAttributes(layoutParams);
	}
	/**
	 * Delete-post confirmation for feed `id`. It is not shown here, and show() replaces the
	 * reduced width set below with MATCH_PARENT.
	 */
	public DialogConfirm(final Activity cxt, final int id, int aa) {
		this.cxt = cxt;
		dialog =new Dialog(this.cxt, R.style.mask_dialog);
		View view = LayoutInflater.from(this.cxt).inflate(R.layout.dialog_confirm, null);
		LinearLayout rltWrap = (LinearLayout) view.findViewById(R.id.li_confirm);
		rltWrap.setPadding(40, 0, 40, 0);
		TextView tvTitle = (TextView)view.findViewById(R.id.win_title);
		TextView tvCannel = (TextView)view.findViewById(R.id.win_cannel);
		TextView tvMore = (TextView)view.findViewById(R.id.tv_more);
		tvMore.setVisibility(View.GONE);
		tvTitle.setText("确认删除帖子");
		tvCannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
			}
		});
		TextView Post = (TextView) view.findViewById(R.id.win_sure);
		Post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				dialog.dismiss();
				// A fresh local map is built here, so the `data` field is neither read nor
				// changed; `id` is sent as its decimal string, for example 42 becomes "42".
				Map<String, String> data = new HashMap<>();
				data.put("feedId",id+"");
				VolleyManager.RequestPost(StringUtils.urlMigrate("v2/feeds/del.do"), "f_delete", data,
						new VolleyInterface(cxt) {
							@Override
							public void onMySuccess(String result) {
								T.showShort("删除成功");
								RxBus.getDefault().postEvent("rx_bus_refresh_post_list");

							}

							@Override
							public void onMyError(VolleyError error) {

							}
						});
			}
		});
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // 设置布局
		dialog.setFeatureDrawableAlpha(0, 0); // 空白区域透明
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.width = AppConfig.getInstance().getAndroid_Width()-50;
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Shows the dialog only while the activity is still running, so a finishing activity gets no
	 * window. Any exception from show is caught and printed, so a failed show stays silent.
	 */
	public void show() {
		try {
			if (dialog != null && ! cxt.isFinishing()) {
				dialog.show();
				// The width is changed after show(), so a full-width layout always replaces the
				// width set by the constructor.
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setAttributes(layoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses only while the activity is not finishing; exceptions are printed and swallowed in
	 * the same way as in show().
	 */
	public void hide() {
		try {
			if (dialog != null && ! cxt.isFinishing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
