/*
 * Collects a mobile number, an SMS code and a password, and then either resets a password, starts
 * registration or binds a third-party login, depending on the intent's "type" extra. Tapping the
 * code button validates the number and calls check_mobile. Depending on whether the number exists
 * and on type, that calls request_code, which sends the SMS and starts a 120-second lock. Submit
 * checks the form locally and has the server verify the code, then branches by type. The shared
 * fields mobile_string, mobile_exists, has_request_code and canGetCode carry state from the code
 * request to submit, so a code must be requested before submit can go further.
 */
package com.quadevio.aijiaxiaomei.ui.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.register.bag.ThirdResonseData;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.ITianLuoUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RegMobileActivity extends BaseActivity{
	private TextView get_code;
	private EditText mobile;
	private EditText code;
	private EditText pwd;
	private EditText repeat;
	private View tv_tip;
	private CheckBox cbPrivacyAgreement;
	private TextView tvUserAgreement, tvPrivacyPolicy;
	private Button submit;
	/**
	 * Cleared by request_code and set again only when its 120-second countdown finishes; the code
	 * button's click handler reads it to refuse repeat requests.
	 */
	private boolean canGetCode = true;
	private String reset_init = "reset_init";
	/**
	 * Written only by the code button's handler, so check_mobile, request_code and runThirdLogin
	 * all use the number as it was at the last code request, not the field's current text.
	 */
	private String mobile_string = "";
	/**
	 * Starts at 1, so the "not registered" check on submit only fires after check_mobile has seen
	 * a total of 0.
	 */
	private int mobile_exists = 1;
	/**
	 * Becomes 1 as soon as request_code dispatches the send, whatever the server answers, and is
	 * never reset to 0.
	 */
	private int has_request_code = 0;
	/**
	 * Records which submit background is showing, so the watcher swaps the drawable only when the
	 * state changes.
	 */
	private boolean canSub = false;
	private String url = "reset_pwd";

	private HashMap options;
	/**
	 * True while the password-mismatch tip is visible; the watcher hides the tip on the next edit.
	 */
	private boolean showtip = false;
	/**
	 * Branches seen below: 0 resets a password, 1 registers a new number, 3 binds a third-party
	 * login; any other value follows the registration path after code verification.
	 */
	private int type;
	private String unionId;// 第三方登录的 unionId

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_mobile);
		cxt = this;
		StatusBarUtils.setStatusBar(this);
		// Closes this page when a login-success event arrives on the bus, for example after
		// runThirdLogin logs in.
		RxBus.getDefault().registOnUiThread("rx_bus_login_success")
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object object) {
						// 登录成功后关闭本页
						finish();
					}
				});
		// If the extra is absent, type is 0, which selects the password-reset path.
		type = getIntent().getIntExtra("type", 0);
		unionId = getIntent().getStringExtra("unionId");
		options = new HashMap();

		get_code = (TextView) findViewById(R.id.txt_code);
		mobile = (EditText) findViewById(R.id.etx_mobile);
		code = (EditText) findViewById(R.id.etx_code);
		pwd = (EditText) findViewById(R.id.etx_pwd);
		repeat = (EditText) findViewById(R.id.etx_repeat);
		tv_tip = findViewById(R.id.tv_tip);
		cbPrivacyAgreement = (CheckBox) findViewById(R.id.cb_privacy_agreement);
		tvUserAgreement = (TextView) findViewById(R.id.tv_user_agreement);
		tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
		submit = (Button) findViewById(R.id.reg_submit);

		findViewById(R.id.header_left).setOnClickListener(v -> goBack());

		tvUserAgreement.setOnClickListener(v -> {
			MainWebViewActivity.navTo(this, StringUtils.urlH5("html/html?h5Id=1787"), "用户协议",
					0, false, false, "");
		});
		tvPrivacyPolicy.setOnClickListener(v -> MainWebViewActivity.navTo(this,
				StringUtils.urlH5("html/html?h5Id=1786"), "隐私政策", 0, false, false, ""));

		// One watcher serves all four fields, so an edit to any of them re-evaluates the whole
		// form.
		mobile.addTextChangedListener(watcher);
		code.addTextChangedListener(watcher);
		pwd.addTextChangedListener(watcher);
		repeat.addTextChangedListener(watcher);

		get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canGetCode) {
					mobile_string = mobile.getText().toString();
					if (StringUtils.isEmpty(mobile_string)) {
						T.showShort(getString(R.string.txt_input_phone));
					} else if (!StringUtils.isMobile(mobile_string)) {
						T.showShort(getString(R.string.mobile_correct));
					} else {
						// check_mobile, not this handler, decides whether an SMS is actually sent.
						if (AppController.getInstance().isNetworkConnected()) {
							check_mobile();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									T.showShort("网络不给力");
								}
							});
						}
					}
				} else {
					T.showShort("请等待两分钟！");
				}
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This local shadows the field, so submit validates and sends the number currently
				// typed, which may differ from the one the code was sent to.
				String mobile_string = mobile.getText().toString();
				String code_string = code.getText().toString();
				String pwd_string = pwd.getText().toString();
				String repeat_string = repeat.getText().toString();

				if (StringUtils.isEmpty(mobile_string)) {
					T.showShort("手机号不能为空!");
					mobile.requestFocus();
				} else if (!StringUtils.isMobile(mobile_string)) {
					T.showShort("请输入正确的手机号");
					mobile.requestFocus();
				} else if (type == 0 && mobile_exists == 0) {
					T.showShort("该手机号没注册!");
					mobile.requestFocus();
				} else if (has_request_code == 0) {
					T.showShort("没有获取验证码");
					code.requestFocus();
				} else if (StringUtils.isEmpty(code_string)) {
					T.showShort("验证码不能为空!");
					code.requestFocus();
				} else if (StringUtils.isEmpty(pwd_string)) {
					T.showShort("请输入新密码~");
					pwd.requestFocus();
				} else if (pwd_string.length() < 6) {
					T.showShort("密码不能小于6位~");
					pwd.requestFocus();
				} else if (StringUtils.isEmpty(repeat_string)) {
					T.showShort("请再次输入密码~");
					repeat.requestFocus();
				} else if (!pwd_string.equals(repeat_string)) {
					tv_tip.setVisibility(View.VISIBLE);
					showtip = true;
					repeat.requestFocus();
					T.showShort("两次密码输入不一致~~");
				} else if (((type == 1 || type == 0)&& !cbPrivacyAgreement.isChecked())) {
					T.showShort("请阅读并同意用户协议和隐私政策");
				} else {
					if (AppController.getInstance().isNetworkConnected()) {
						StringBuilder api = new StringBuilder();
						// Uses the same template choice as request_code, so the code is verified
						// against the template it was generated with; type 1 uses one template and
						// every other type uses the other.
						api.append("sms/verifyCode?mobile=")
								.append(mobile_string)
								.append("&code=")
								.append(code_string)
								.append("&templateCode=")
								.append(type == 1 ? "SMS_225995857" : "SMS_225990835");
						VolleyManager.RequestGet(StringUtils.urlMigrate(api.toString()), "check_sms", new VolleyInterface(cxt) {
							@Override
							public void onMySuccess(String result) {
								try {
									JSONObject root = new JSONObject(result);
									// If the response code is not OK, nothing is shown and the
									// page stays as it is.
									if (StringUtils.isResponseOK(root.optString("code"))) {
										int code_check_result = root.optInt("data");
										// Only a data value of exactly 1 counts as a correct code;
										// any other number shows the wrong-code message.
										if (code_check_result == 1) {
											if (type == 3) {
												runThirdLogin();
											} else if (type == 0) {
												// 重置密码
												Map<String, String> map = new ArrayMap<>();
												map.put("mobile", mobile_string);
												map.put("code", code_string);
												// The reset is two posts: reset_init with mobile and
												// code, then reset_pwd with the new password. The
												// second post is sent only from the first one's
												// success callback, which fixes their order; the
												// first response body is not read.
												VolleyManager.RequestPost(StringUtils.url(reset_init),"str_obj_reset_init", map, new VolleyInterface(cxt) {
													@Override
													public void onMySuccess(String result) {
														Map<String, String> map2 = new ArrayMap<>();
														map2.put("mobile", mobile_string);
														map2.put("code", code_string);
														map2.put("pwd", pwd_string);
														VolleyManager.RequestPost(StringUtils.url(url), "str_obj_reg",map2, new VolleyInterface(cxt) {
															@Override
															public void onMySuccess(
																	String result) {
																try {
																	JSONObject obj = new JSONObject(result);
																	int affectedRows = obj
																			.getInt("affected_rows");
																	// Exactly one affected row counts as success; 0,
																	// several rows or a missing key (getInt throws,
																	// caught below) all show the failure message.
																	if (affectedRows == 1) {
																		Intent intent = new Intent(cxt, RegSuccessActivity.class);
																		intent.putExtra("mobile", mobile_string);
																		intent.putExtra("pwd", pwd_string);
																		intent.putExtra("type", 0);
																		startActivity(intent);
																		// Passing 0 for both animations switches the
																		// activity transition off.
																		overridePendingTransition(0, 0);
																		finish();
																	} else {
																		T.showShort("密码重置失败!");
																	}
																} catch (Exception e) {
																	T.showShort("密码重置失败!");
																}
															}

															@Override
															public void onMyError(VolleyError error) {

															}
														});
													}

													@Override
													public void onMyError(VolleyError error) {
														T.showShort("服务器开小差");
													}
												});

											} else {
												// Type 1 and any type other than 0 or 3 continue to
												// the second registration step, with the typed
												// password and isFirst set to 1.
												Intent sec = new Intent(cxt, RegMsgSecondActivityNew.class);
												sec.putExtra("mobile",mobile_string);
												sec.putExtra("pwd", pwd_string);
												sec.putExtra("isFirst", 1);
												startActivity(sec);
											}
										} else {
											T.showShort("验证码错误");
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onMyError(VolleyError error) {

							}
						});
					} else {
						T.showShort("请检查网络");
					}
				}
			}
		});
	}

	/***
	 * 第三方登录绑定手机号：data 为 true 时直接登录，否则跳转到设置密码的页面 RegMsgSecondActivityNew
	 */
	private void runThirdLogin() {
		// Sends the number from the last code request, the unionId and the repeated password. Only
		// the password is URL-encoded; the other two are appended as they are.
		final ProgressDialog pDialog = new ProgressDialog(cxt);
		pDialog.setMessage("加载中...");
		pDialog.show();
		StringBuilder api = new StringBuilder();
		api.append("login/checkMobile?")
				.append("mobile=").append(mobile_string)
				.append("&pwd=").append(Uri.encode(repeat.getText().toString()))
				.append("&unionId=").append(unionId);
		VolleyManager.RequestGet(StringUtils.urlMigrate(api.toString()), "str_obj_mobile", new VolleyInterface(cxt) {
			@Override
			public void onMySuccess(String result) {
				pDialog.hide();
				pDialog.dismiss();
				// When data is true, the user is logged in with the number and repeated password;
				// when false, the set-password step opens instead. The server message is shown
				// afterwards, only when the code equals "000000".
				ThirdResonseData data = new Gson().fromJson(result, ThirdResonseData.class);
				if (data.isData()) {// true 直接登录
					ITianLuoUtil.login(RegMobileActivity.this, mobile_string,
							repeat.getText().toString());
				} else {// false 设置密码
					Intent sec = new Intent(cxt, RegMsgSecondActivityNew.class);
					sec.putExtra("mobile", mobile_string);
					sec.putExtra("pwd", repeat.getText().toString());
					sec.putExtra("isFirst", 1);
					startActivity(sec);
				}
				if (data.getCode().equals("000000")) {
					T.showShort(data.getMsg());
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				T.showShort("服务器开小差");
				pDialog.hide();
			}
		});
	}

	/**
	 * Updates the submit button's look from the four fields; submit validates again on its own, so
	 * this affects appearance only.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			int ml = mobile.getText().length();
			int cl = code.getText().length();
			String pw = pwd.getText().toString();
			String rpw = repeat.getText().toString();

			// Enables only when the number has exactly 11 characters, a code has been requested
			// and the other three fields are non-empty; it disables when any of these fails. For
			// example, deleting one digit of a filled number gives ml = 10 and reverts the
			// background. A change to has_request_code alone takes effect only on the next edit.
			if (canSub == false) {
				if (ml == 11 && has_request_code != 0 && cl > 0
						&& pw.length() > 0 && rpw.length() > 0) {
					submit.setBackgroundResource(R.drawable.login_form_submit);// 填过后有背景
					canSub = true;
				}
			} else {
				if (ml < 11 || has_request_code == 0 || cl == 0
						|| pw.length() == 0 || rpw.length() == 0) {
					submit.setBackgroundResource(R.drawable.login_form_submit_enable);// 未填完时的背景
					canSub = false;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			// Any edit to any of the four fields hides a visible mismatch tip.
			if (showtip) {
				tv_tip.setVisibility(View.GONE);
				showtip = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Looks the number up and reads "total" from the first object of the returned JSON array; a
	 * total above 0 means the number exists. The result sets mobile_exists and decides whether
	 * request_code runs.
	 */
	private void check_mobile() {
		final ProgressDialog pDialog = new ProgressDialog(cxt);
		pDialog.setMessage("加载中...");
		pDialog.show();
		StringBuilder api = new StringBuilder();
		api.append("mobile?")
				.append("mobile=").append(mobile_string);
		VolleyManager.RequestGet(StringUtils.url(api.toString()), "str_obj_mobile", new VolleyInterface(cxt) {
			@Override
			public void onMySuccess(String result) {
				pDialog.hide();
				pDialog.dismiss();
				try {
					JSONArray items = new JSONArray(result);
					JSONObject parsed_root = items.getJSONObject(0);
					String total = parsed_root.get("total").toString();
					int mobile_exists_code = Integer.parseInt(total);
					// Decision table: exists with type 1 shows a message and sends no code; exists
					// with any other type sends one. Missing with type 0 shows a message; missing
					// with any other type sends one. For example, type 0 with total "0" sets
					// mobile_exists to 0 and sends no code.
					if (mobile_exists_code > 0) {
						// 手机号存在
						mobile_exists = 1;
						if (type == 1) {// 注册时
							T.showShort("该手机号已经存在!请更换.");
						} else {
							request_code();
						}
					} else {
						mobile_exists = 0;
						if (type == 0) {
							T.showShort("该手机号没有注册!!");
						} else {
							request_code();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				T.showShort("服务器开小差");
				pDialog.hide();
			}
		});
	}

	private void request_code() {
		if (AppController.getInstance().isNetworkConnected()) {
			// The template must match the one used by submit's verifyCode call.
			String templateCode = type == 1 ? "SMS_225995857" : "SMS_225990835";
			StringBuilder api = new StringBuilder();
			api.append("sms/generateCode?")
					.append("mobile=").append(mobile_string)
					.append("&templateCode=").append(templateCode);
			VolleyManager.RequestGet(StringUtils.urlMigrate(api.toString()), "sms", new VolleyInterface(cxt) {
				@Override
				public void onMySuccess(String result) {
					try {
						JSONObject root = new JSONObject(result);
						if (StringUtils.isResponseOK(root.optString("code"))) {
							T.showShort(root.optString("data"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onMyError(VolleyError error) {

				}
			});
			// Set right after dispatch rather than in the callback, so the lock starts and
			// submit's code check passes even if the send fails.
			has_request_code = 1;
			canGetCode = false;
			// 120000 ms with 1000 ms ticks; the label shows whole seconds left, for example 119500
			// ms becomes 119 by integer division.
			new CountDownTimer(120000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					get_code.setText("重新发送（" + millisUntilFinished / 1000 + "）");
				}

				@Override
				public void onFinish() {
					// Lifts the lock checked by the code button's handler, so a new code can be
					// requested.
					canGetCode = true;
					get_code.setText("重新发送");
					get_code.setEnabled(true);
				}
			}.start();
		} else {
			T.showShort("请检查网络");
		}
	}

	/**
	 * 点击返回按钮回到登录界面
	 */
	private void goBack() {
		// REORDER_TO_FRONT brings an existing login activity in the task to the front instead of
		// stacking a new one; this page then finishes.
		Intent intent = new Intent(cxt, NewLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		cxt.startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same page name as onPause so the analytics service can pair the visit's start
		// and end.
		UMengUtils.setUMengActNameResume("注册手机号",this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("注册手机号",this);
	}
}
