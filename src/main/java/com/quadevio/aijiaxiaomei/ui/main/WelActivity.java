/*
 * Runs the launch screen: it checks for stored privacy consent first, and until the user agrees,
 * nothing else starts. After consent, doStart plays a 1.5 s invisible timer animation and fires
 * three background jobs: a launch-count ping, a fetch of welcome-banner data and, when no user is
 * known, a token fetch. One shared animationListener handles both timers, and the judge flag tells
 * the first timer's end from the second. The first end shows a cached banner for 3 s if one
 * exists, otherwise it goes straight to MainActivity, and the second end always goes there.
 */
package com.quadevio.aijiaxiaomei.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.web.MainWebViewActivity;
import com.quadevio.aijiaxiaomei.util.FileUtils;
import com.quadevio.aijiaxiaomei.util.HttpDownload;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.PictureUtil;
import com.quadevio.aijiaxiaomei.util.SharedPrefsUtil;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.view.dialog.AgreementDialog;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelActivity extends BaseActivity {
    private View view;
    private ImageView iv;
    private View skip;
    /**
     * Starts true and is cleared only after the first timer's end has been handled with a
     * non-empty banner name, so the next end of the shared listener always jumps.
     */
    private boolean judge = true;// 播放两次动画判断变量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the launching intent only brought an existing task to the front, this instance
        // finishes at once, so the splash and its startup work do not run a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {   //避免多次启动
            finish();
            return;
        }
        view = View.inflate(this, R.layout.splashscreen, null);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(view);
        StatusBarUtils.setStatusBar(this);
        // cxt must be set before doStart, because the network callbacks and the banner click all
        // build on it.
        cxt = this;
        //用户不同意服务协议直接杀死应用
        boolean isYinsiAgreed = SharedPrefsUtil.getValue(WelActivity.this, "isYinsiAgreed", false);
        if (!isYinsiAgreed) {
            AgreementDialog agreementDialog = new AgreementDialog(this).setLayoutParams();
            agreementDialog.setOnAgreementChickListener(new AgreementDialog.OnAgreementChickListener() {
                @Override
                public void onCancle() {
                    // Refusal is reported to UMConfigure and then the process is killed, so
                    // neither start path ever runs.
                    UMConfigure.submitPolicyGrantResult(WelActivity.this, false);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                @Override
                public void onConfirm() {
                    // The grant is reported and stored before either doStart runs, so startup work
                    // always follows consent, and later launches take the else branch.
                    UMConfigure.submitPolicyGrantResult(WelActivity.this, true);
                    SharedPrefsUtil.putValue(WelActivity.this, "isYinsiAgreed", true);
                    AppController.getInstance().doStart();
                    doStart();

                }

                @Override
                public void onAgreement() {
                    String service = StringUtils.urlH5("html/html?h5Id=1787");
                    MainWebViewActivity.navTo(WelActivity.this, service, "服务协议", 0, false, false, "");
                }

                @Override
                public void onPrivary() {
                    String privary = StringUtils.urlH5("html/html?h5Id=1786");
                    MainWebViewActivity.navTo(WelActivity.this, privary, "隐私政策", 0, false, false, "");
                }
            });
            // The dialog cannot be dismissed with back, so the user must choose one of the
            // callbacks.
            agreementDialog.setCancelable(false);
            agreementDialog.show();
        } else {
            // Same start sequence as onConfirm, for users who agreed on an earlier launch.
            AppController.getInstance().doStart();
            doStart();
        }

    }

    private void doStart() {
        iv = (ImageView) view.findViewById(R.id.spbanner);
        skip = findViewById(R.id.btn_skip);
        // Alpha stays at 1.0 from start to end, so nothing visibly changes; the animation only
        // serves as a 1.5 s timer whose end callback moves the flow on.
        AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
        aa.setDuration(1500);
        view.startAnimation(aa);
        skip.setOnClickListener(view -> jump());
        countLogin();//启动行为统计
        indexFlash();//获取启动页
        // A token is requested only when none is stored and the uid is 0.
        if (StringUtils.isEmpty(AppConfig.getInstance().getToken()) && AppConfig.getInstance().getUid() == 0) {
            login();//登录获取token
        }
        aa.setAnimationListener(animationListener);
    }


    /**
     * Attached to both the 1.5 s timer and the 3 s banner timer, so onAnimationStart runs twice
     * when a banner is shown.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            AppConfig.getInstance().setAndroid_width(dm.widthPixels);
            AppConfig.getInstance().setAndroid_height(dm.heightPixels);
            // Seconds, truncated from milliseconds: 5250 ms becomes 5. The second timer's start
            // overwrites the first value.
            long time = System.currentTimeMillis() / 1000;
            AppConfig.getInstance().setLaunchTime(time);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (judge) {
                String filename = AppConfig.getInstance().getWelcomeName();
                // An empty name means no banner is known, so the app jumps at once.
                if (!filename.equals("")) {
                    // The name is the one indexFlash stored with slashes removed, and it is looked
                    // up under the app's welcome folder.
                    String imgpath = AppConfig.itianluo_root + "welcome/" + filename;
                    // The image must already be on disk; a missing file jumps straight to
                    // MainActivity instead of waiting for the download.
                    if (FileUtils.isFileExist(imgpath)) {
                        iv.setImageBitmap(PictureUtil.getCropBitmap(imgpath));
                        skip.setVisibility(View.VISIBLE);
                        // A second 3 s timer that uses the same listener. Because judge is false
                        // by the time it ends, that end calls jump.
                        AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
                        aa.setDuration(3000);
                        view.startAnimation(aa);
                        final String url = AppConfig.getInstance().getKeyValue("wel_url");
                        if (!StringUtils.isEmpty(url)) {
                            // Tapping the banner starts MainActivity and then the web page on top
                            // of it, so back from the page lands on the main screen.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent it = new Intent(cxt, MainActivity.class);
                                    startActivity(it);
                                    MainWebViewActivity.navTo(cxt, url, "活动", 0, false, false, "");
                                    WelActivity.this.finish();
                                }
                            });
                        }
                        aa.setAnimationListener(animationListener);
                    } else {
                        jump();
                    }
                    // Cleared whether or not the file existed, so any further end of the shared
                    // listener takes the jump branch.
                    judge = false;
                } else {
                    jump();
                }
            } else {
                jump();
            }
        }

    };

    /**
     * Runs only when the network is up and a user id exists. The reply is only logged, and errors
     * are ignored.
     */
    private void countLogin() {
        if (AppController.getInstance().isNetworkConnected() && AppConfig.getInstance().getUid() > 0) {
            String url = StringUtils.urlMigrate("consumerHome/ajLive.do?");
            VolleyManager.RequestGet(url, "login_count", new VolleyInterface(cxt) {
                @Override
                public void onMySuccess(String result) {
                    Log.e("count", result);
                }

                @Override
                public void onMyError(VolleyError error) {

                }
            });
        }
    }

    //请求启动广告页信息
    private void indexFlash() {
        // Runs on a ThreadUtil worker. The reply only updates AppConfig and starts a download, and
        // the banner is shown only if its file already exists when the first timer ends.
        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                String url = StringUtils.url("index_flash?zone_id=" + AppController.zid);
                VolleyManager.RequestGet(url, "welcome", new VolleyInterface(cxt, true) {
                    @Override
                    public void onMySuccess(String jsons) {
                        // A literal empty JSON array clears the stored end time and name, so the
                        // next launch shows no banner.
                        if (jsons.equals("[]")) {
                            AppConfig.getInstance().setWelcomeEnd(0l, "");
                        } else {
                            try {
                                JSONArray one = new JSONArray(jsons);
                                // Only the first entry of the array is used.
                                JSONObject json = (JSONObject) one.opt(0);
                                String banner = json.optString("banner");
                                // Slashes are stripped to make a flat file name, for example
                                // "a/b.jpg" becomes "ab.jpg". The same name is used for storing
                                // and later lookup.
                                String filename = banner.replace("/", "");
                                AppConfig.getInstance().setWelcomeStart(json.optLong("start_time"), filename);
                                AppConfig.getInstance().setWelcomeEnd(json.optLong("endtime"), filename);
                                AppConfig.getInstance().setKeyValue("wel_url", json.optString("url"));
                                HttpDownload.startDownload(WelActivity.this.cxt, StringUtils.urlNewImg(banner), filename);
                            } catch (Exception e) {
                                // A parse failure clears the banner the same way an empty reply
                                // does.
                                AppConfig.getInstance().setWelcomeEnd(0l, "");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        AppConfig.getInstance().setWelcomeEnd(0l, "");
                    }
                });
            }
        });
    }

    private void login() {
        // Asks the server for this uid's info, then saves the returned token and house fields into
        // AppConfig.
        String url = StringUtils.url("user_get_info?uid=" + AppConfig.getInstance().getUid());
        VolleyManager.RequestGet(url, "get_token", new VolleyInterface(cxt) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    int room_id = obj.optInt("house_id");
                    String token = obj.optString("token");
                    JSONObject house = obj.optJSONObject("house_info");
                    AppConfig.getInstance().saveToken(token);
                    // The house id comes from the top level of the reply, while the other house
                    // fields come from the nested house_info object.
                    AppConfig.getInstance().saveHouseInfo(room_id, house.optInt("house_num"),
                            house.optString("block_name"), house.optInt("block_id"), house.optInt("door_num"),
                            house.optInt("build_num"));
                } catch (Exception e) {

                }
            }

            @Override
            public void onMyError(VolleyError error) {
                L.d(error.getMessage());
            }
        });
    }

    private void jump() {
        // Every exit path from the splash ends here: open the main screen and finish, so back does
        // not return to the splash.
        Intent skipIntent = new Intent(this, MainActivity.class);
        startActivity(skipIntent);
        finish();
        // Called after finish to turn off the switch transition in both directions.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page name for analytics; it must match the name used in onPause so the page time pairs
        // up.
        UMengUtils.setUMengActNameResume("欢迎页面", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("欢迎页面", this);
    }

}
