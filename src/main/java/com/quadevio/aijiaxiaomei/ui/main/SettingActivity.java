/*
 * Settings screen that shows a fixed version label and rows for an update check, the about screen,
 * the feedback list and the community-convention web page. Opening the screen also starts an
 * automatic update check, which onDestroy releases through removeUpgrade. Sign-out shows a
 * confirmation dialog. Confirming calls the logout endpoint with the stored uid. Only on success
 * does it clear the stored session in AppConfig, detach the push account, open the login screen,
 * post a home-finish event on RxBus and close. Resume and pause report the page to UMeng.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.other.FeedbackListActivity;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.ALiYunPushUtils;
import com.quadevio.aijiaxiaomei.util.RippleUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.UpgradeManager;

public class SettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		StatusBarUtils.setStatusBar(this);
		cxt = this;
		setTitle("设置");
		setLeftBack();
		((TextView) findViewById(R.id.tv_version))
				.setText("V:1.6.8_r_202510281234_301");
		findViewById(R.id.li_version).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes true for this user-triggered check, while the automatic check
						// when the screen opens passes false.
						UpgradeManager.getInstance(cxt).checkUpdate(true);
					}
				});
		findViewById(R.id.li_about).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(cxt, AboutActivity.class));
				SettingActivity.this.overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		findViewById(R.id.li_feedback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, FeedbackListActivity.class);
				// Forwards the current uid under the key "uid".
				intent.putExtra("uid", AppConfig.getInstance().getUid());
				startActivity(intent);
				cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		findViewById(R.id.li_shequ_gongyue).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The trailing arguments are fixed values, so the page always opens with
						// the same options.
						MainWebViewActivity.navTo(cxt, StringUtils.urlH5("pacthtml"), "社区公约",
								0, false, false, "");
					}
				});
		Button btn_signout = (Button) findViewById(R.id.btn_signout);
		RippleUtil.init(btn_signout);
		btn_signout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Dialog();
			}
		});
		// Runs on every creation of this screen and is paired with removeUpgrade in onDestroy.
		UpgradeManager.getInstance(this).checkUpdate(false);
	}
	/**
	 * Builds and shows the sign-out confirmation from the dialog_confirm layout; only the confirm
	 * button leads to loginOut.
	 */
	private void Dialog() {
		final Dialog dialog = new Dialog(cxt, R.style.mask_dialog);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(cxt).inflate(
				R.layout.dialog_confirm, null);
		LinearLayout confirm = (LinearLayout) layout
				.findViewById(R.id.li_confirm);
		// Horizontal padding of 40 px on the button row.
		confirm.setPadding(40, 0, 40, 0);
		TextView win_title = (TextView) layout.findViewById(R.id.win_title);
		TextView win_cannel = (TextView) layout.findViewById(R.id.win_cannel);
		// The layout's extra "more" text is hidden because this dialog only needs cancel and
		// confirm.
		layout.findViewById(R.id.tv_more).setVisibility(View.GONE);
		win_title.setText("确认退出" + getString(R.string.app_name));
		win_cannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView win_sure = (TextView) layout.findViewById(R.id.win_sure);
		win_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// loginOut only starts an asynchronous request, so the circle flag on the next
				// line is cleared right away, even if the logout later fails or the device is
				// offline.
				loginOut(AppConfig.getInstance().getUid());
				// 将朋友圈提示设置清空
				AppConfig.getInstance().setCircle(false);
			}
		});
		dialog.show();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The dialog width is the stored screen width less 50 px; for example, 1080 gives 1030.
		params.width = AppConfig.getInstance().getAndroid_Width() - 50;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * When offline, no request is sent and the session stays intact. On a server error, likewise
	 * nothing is cleared, so the user remains signed in.
	 */
	private void loginOut(int uid) {
		if (AppController.getInstance().isNetworkConnected()) {
			VolleyManager.RequestGet(StringUtils.url("logout?uid=" + uid), "login_out",
					new VolleyInterface(this) {
						@Override
						public void onMySuccess(String result) {
							// The stored session values are reset before the login screen starts,
							// so it opens in a logged-out state. The "status" key is set to 3, and
							// the uid is set to 0.
							AppConfig.getInstance().setKeyValue("status", 3);
							AppConfig.getInstance().setModule("");
							AppConfig.getInstance().setUid(0);
							AppConfig.getInstance().setZoneName("");
							AppConfig.getInstance().removeToken();
							AppConfig.getInstance().setIndex("");
							ALiYunPushUtils.unbindAccount();
							startActivity(new Intent(cxt, NewLoginActivity.class));
							// Any RxBus subscriber listening for this event string can close
							// itself, so the home screen does not stay under the login screen.
							RxBus.getDefault().postEvent(
									"rx_bus_home_finish_event");
							// Finishing last keeps the settings screen off the back stack behind
							// the login screen.
							finishwithAnim();
						}

						@Override
						public void onMyError(VolleyError error) {
							T.showShort("服务器开小差");
							Log.e("log", error.toString());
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

	@Override
	public void onBackPressed() {
		finishwithAnim();
		return;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the upgrade work started in onCreate for this context.
		UpgradeManager.getInstance(cxt).removeUpgrade();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the one in onPause so the analytics session pairs up.
		UMengUtils.setUMengActNameResume("设置", this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UMengUtils.setUMengActNamePause("设置", this);
	}
}
