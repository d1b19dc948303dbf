/*
 * Hosts a web page in a WebView, with a like and comment bar below it and a header whose right
 * button either shares or calls back into the page's JavaScript. onCreate reads the intent extras,
 * appends missing zoneId, houseInfoId and userId query parameters, sets up the WebView and loads
 * the URL. onStart handles a second entry path that carries only "detailUrl" and "type": it either
 * redirects to a native screen or loads the page here. The page reaches the activity through
 * handleActionCallback, whose "righthandletype" action is reposted over RxBus to the subscription
 * made in bindEvent. File inputs on the page go through showOptions and come back through
 * onActivityResult, and the pending upload callbacks are the state those two methods share.
 */
package com.quadevio.aijiaxiaomei.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviListActivity;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviOrderPayActivity;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponListActivity;
import com.quadevio.aijiaxiaomei.ui.coupon.CouponReceiveActivity;
import com.quadevio.aijiaxiaomei.ui.homeland.DiscloseDetailActivity;
import com.quadevio.aijiaxiaomei.ui.image.BrowseUtil;
import com.quadevio.aijiaxiaomei.ui.neib.NeibActActivity;
import com.quadevio.aijiaxiaomei.ui.neib.NeibDetailActivityNew;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.ui.sunlight.UnifiedDetailActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.UMShareUtils;
import com.quadevio.aijiaxiaomei.util.UrlParseUtil;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.view.DialogCommentList;
import com.quadevio.aijiaxiaomei.widget.webview.JSWebView;
import com.quadevio.aijiaxiaomei.widget.webview.ProgressWebView;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 用webView包装起来的页面
 */
public class MainWebViewActivity extends BaseActivity implements JSWebView.JsObserver {

    /**
     * Request codes that let onActivityResult tell the gallery pick (0) from the camera capture
     * (1); both are started from showOptions.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;

    /**
     * Pending WebView file-chooser callbacks, stored by the listener in initWebView. A cancelled
     * dialog or a non-OK result answers them with null and clears them, so the page's file request
     * does not stay open.
     */
    private ValueCallback<Uri> mUploadMsg;
    /**
     * Array form of the pending callback, filled by the Uri[] overload of the chooser listener.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    private ProgressWebView mWebView;
    private TextView mHeadRight;
    private String mTitle;
    private String mUrl;
    private ImageView mHeadClose;
    private LinearLayout llZan, llPingLun;
    private ImageView iv_zan;
    private TextView tvJumRelease;
    /**
     * bizId and bizType identify the item for the like, comment and share requests. bizId comes
     * from the intent but is later replaced by the stored zone_id for "INOUT_V2" and
     * "shouzhigongkai", or by a link's notificationId in onStart.
     */
    private int bizId;
    private String bizType;
    /**
     * When true, the header right button calls the page's righthandleparam function instead of
     * fetching share content from the server.
     */
    private boolean isShenPi;

    private TextView tv_pinglun, tv_zan;
    private boolean canShare, canComment;

    /**
     * Container of the like and comment bar; it is hidden when canComment is false and for
     * "shouzhigongkai" detail links.
     */
    private LinearLayout ll_show_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_layout);

        tv_pinglun = (TextView) findViewById(R.id.tv_pinglun);
        tv_zan = (TextView) findViewById(R.id.tv_zan);
        iv_zan = (ImageView) findViewById(R.id.iv_zan);
        tvJumRelease = (TextView) findViewById(R.id.tv_jump_release);
        ll_show_comment = (LinearLayout) findViewById(R.id.ll_show_comment);
        // The release entry and the comment-bar entry below build the same dialog and differ only
        // in the last argument (1 here, 0 there); the click only constructs it and nothing keeps
        // the instance.
        tvJumRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCommentList dialogCommentList = new DialogCommentList(cxt, bizType, bizId, 1);
            }
        });
        llPingLun = (LinearLayout) findViewById(R.id.ll_pinglun);
        llPingLun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCommentList dialogCommentList = new DialogCommentList(cxt, bizType, bizId, 0);
            }
        });
        llZan = (LinearLayout) findViewById(R.id.ll_zan);
        llZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is passed along so dealWithZan can disable it while the request
                // is in flight.
                dealWithZan(v, bizType, bizId);
            }
        });

        // The listeners above read cxt only when clicked, so assigning it after they are set is
        // fine; the requests and file-provider calls further down need it.
        cxt = this;
        StatusBarUtils.setStatusBar(this);
        setSwipeBackEnable(false);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        // With no "title" extra, or an empty one, the app name is shown until onPageFinished
        // replaces it with the page title.
        setTitle(StringUtils.isEmpty(mTitle) ? getString(R.string.app_name) : mTitle);

        mUrl = intent.getStringExtra("url");
        canShare = intent.getBooleanExtra("canShare", false);
        canComment = intent.getBooleanExtra("canComment", false);
        bizId = intent.getIntExtra("bizId", 0);
        isShenPi = intent.getBooleanExtra("isShenPi", false);
        bizType = intent.getStringExtra("bizType");

        // Lottery pages get their own bizType and never share or comment, so the canComment check
        // further down hides the bar.
        if (StringUtils.isNotEmpty(mUrl) && mUrl.contains("luckyDraw")) {
            //抽奖页面
            bizType = "lottery";
            this.canShare = false;
            this.canComment = false;
        }
        //拼一些必传参数上去
        if (StringUtils.isNotEmpty(mUrl)) {
            if (!mUrl.contains("zoneId")) {
                mUrl += "&zoneId=" + AppController.zid;
            }
            if (!mUrl.contains("houseInfoId")) {
                mUrl += "&houseInfoId=" + AppConfig.getInstance().getKeyInt("house_id");
            }
            if (!mUrl.contains("userId")) {
                mUrl += "&userId=" + AppController.uid;
            }
        }
        // Runs after bizType is final, so the lottery override above can never reach this branch;
        // the zone id becomes the item id for the count request below.
        if ("INOUT_V2".equals(bizType)) {
            bizId = AppConfig.getInstance().getKeyInt("zone_id");
        }
        // initWebView loads mUrl, so every change to the URL must happen before this call.
        initWebView();

        View headerLeft = findViewById(R.id.header_left);
        headerLeft.setVisibility(View.VISIBLE);
        // The back arrow first steps back through the page history and closes the activity only
        // when no history is left.
        headerLeft.setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                closePage(v);
            }
        });
        mHeadRight = (TextView) findViewById(R.id.header_right);
        mHeadClose = (ImageView) findViewById(R.id.header_close);

        mHeadRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In approval mode the page decides what the button does; otherwise share data is
                // fetched for bizType and bizId.
                if (isShenPi) {
                    //审批 特殊处理
                    if (mWebView != null) {
                        // Calls the page function with the literal argument 'android'; the page is
                        // expected to answer through handleActionCallback.
                        mWebView.loadUrl("javascript:righthandleparam('" + "android" + "')");
                    }
                } else {
                    getShareContent();
                }
            }
        });

        mHeadClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage(view);
            }
        });

        // The subscription lives from here until onDestroy, so header updates from the page arrive
        // for as long as the activity exists.
        bindEvent();

        if (canComment) {
            getZanAndCommentCount();

        } else {
            ll_show_comment.setVisibility(View.GONE);
        }

        // The share button therefore always starts hidden and without an icon. Only the
        // "righthandletype" event handled in bindEvent makes it visible and sets its label.
        canShare = false;

        mHeadRight.setVisibility(View.GONE);
        if (canShare) {
            mHeadRight.setText("分享");
            Drawable drawable = getResources().getDrawable(R.drawable.share_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mHeadRight.setCompoundDrawables(drawable, null, null, null);
        } else {
            mHeadRight.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Fetches the like and comment counts for bizType and bizId and stores commentCount, likeCount
     * and hasLike in fields. dealWithZan later adjusts those fields locally rather than fetching
     * them again. A non-OK code shows the server's msg text, and a missing connection shows a
     * fixed message without sending a request.
     */
    private void getZanAndCommentCount() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(
                    StringUtils.urlMigrate("biz/likeCommentCount.do?bizType=" + bizType + "&bizId=" + bizId),
                    "sunlight", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String ret) {
                            try {
                                JSONObject retObj = new JSONObject(ret);
                                if (StringUtils.isResponseOK(retObj.optString("code"))) {
                                    // If the response has no "data" object, the next line throws
                                    // inside the try; the catch swallows it and the bar keeps its
                                    // earlier text.
                                    JSONObject jsonData = retObj.optJSONObject("data");
                                    commentCount = jsonData.optInt("commentCount");
                                    likeCount = jsonData.optInt("likeCount");
                                    hasLike = jsonData.optBoolean("hasLike");

                                    // The counts are capped for display. For example, 150 shows
                                    // "99+", 42 shows "42", and 0 shows the placeholder word
                                    // instead of a number. The same rule applies to likes.
                                    if (commentCount > 0) {
                                        if (commentCount > 99) {
                                            tv_pinglun.setText("99+");
                                        } else {
                                            tv_pinglun.setText(commentCount + "");
                                        }
                                    } else {
                                        tv_pinglun.setText("评论");
                                    }

                                    if (likeCount > 0) {
                                        if (likeCount > 99) {
                                            tv_zan.setText("99+");
                                        } else {
                                            tv_zan.setText(likeCount + "");
                                        }
                                    } else {
                                        tv_zan.setText("点赞");
                                    }
                                    // The icon and text colour reflect whether the current user
                                    // has already liked the item; dealWithZan switches the same
                                    // two resources when it toggles the state.
                                    if (hasLike) {
                                        iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
                                        tv_zan.setTextColor(Color.parseColor("#FF3950"));
                                    } else {
                                        iv_zan.setImageResource(R.drawable.ic_like_yezhu);
                                        tv_zan.setTextColor(Color.parseColor("#AEB4BB"));
                                    }

                                } else {    //统一处理请求失败的情况
                                    T.showShort(retObj.optString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                        }
                    });
        } else {
            cxt.runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Asks the server for the share URL, picture, text and title of bizType and bizId and passes
     * them straight to UMShareUtils.share. A non-OK response shows its msg, and a parse failure is
     * only printed.
     */
    private void getShareContent() {
        if (AppController.getInstance().isNetworkConnected()) {
            VolleyManager.RequestGet(
                    StringUtils.urlMigrate("share/infoByBizTypeAndId?bizType=" + bizType + "&bizId=" + bizId),
                    "sunlight", new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String ret) {
                            try {
                                JSONObject retObj = new JSONObject(ret);
                                if (StringUtils.isResponseOK(retObj.optString("code"))) {
                                    JSONObject jsonObject = retObj.optJSONObject("data");
                                    String h5Url = jsonObject.optString("h5Url");
                                    String picture = jsonObject.optString("picture");
                                    String info = jsonObject.optString("info");
                                    String title = jsonObject.optString("title");
                                    UMShareUtils.share(MainWebViewActivity.this, h5Url, title, info, picture);

                                } else {    //统一处理请求失败的情况
                                    T.showShort(retObj.optString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            T.showShort("服务器开小差");
                        }
                    });
        } else {
            cxt.runOnUiThread(new Runnable() {
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

    /**
     * Filled by getZanAndCommentCount and changed step by step by dealWithZan, so the bar stays in
     * step with the server without a refetch.
     */
    private boolean hasLike;
    private int likeCount, commentCount;

    /**
     * Posts a like toggle for the item and re-enables the button when the response or error
     * arrives, so a second tap cannot send a second request in the meantime. Only a "data" value
     * of 1 flips hasLike and moves likeCount by one. Any other value, or a non-OK code, leaves the
     * bar unchanged and shows nothing.
     */
    private void dealWithZan(final View button, String bizType, int bizId) {
        if (AppController.getInstance().isNetworkConnected()) {
            button.setClickable(false);
            Map map = new HashMap();
            map.put("bizType", bizType);
            // The id is sent as a string, as the form map carries string values.
            map.put("bizId", bizId + "");
            VolleyManager.RequestPost(StringUtils.urlMigrate("biz/like.do"), "like", map,
                    new VolleyInterface(cxt) {
                        @Override
                        public void onMySuccess(String result) {
                            // Re-enabled before parsing, so a malformed response cannot leave the
                            // button dead.
                            button.setClickable(true);
                            try {
                                JSONObject retObj = new JSONObject(result);
                                if (StringUtils.isResponseOK(retObj.optString("code"))) {
                                    int data = retObj.optInt("data");
                                    if (data == 1) {    //成功后切换点赞状态
                                        hasLike = !hasLike;
                                        if (hasLike) {
                                            // For example, likeCount 5 and hasLike false become 6
                                            // and true, and the bar shows "6" in the liked colour.
                                            likeCount += 1;
                                            if (likeCount > 99) {
                                                tv_zan.setText("99+");
                                            } else {
                                                tv_zan.setText(likeCount + "");
                                            }
                                            iv_zan.setImageResource(R.drawable.ic_hasliked_yezhu);
                                            tv_zan.setTextColor(Color.parseColor("#FF3950"));
                                        } else {
                                            // Unliking goes down the same way: from 1 the count
                                            // reaches 0 and the placeholder word returns. From 100
                                            // it reaches 99 and shows "99"; from 101 it reaches
                                            // 100 and still shows "99+".
                                            likeCount -= 1;
                                            if (likeCount > 99) {
                                                tv_zan.setText("99+");
                                            } else if (likeCount > 0) {
                                                tv_zan.setText(likeCount + "");
                                            } else {
                                                tv_zan.setText("点赞");
                                            }
                                            iv_zan.setImageResource(R.drawable.ic_like_yezhu);
                                            tv_zan.setTextColor(Color.parseColor("#AEB4BB"));
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyError(VolleyError error) {
                            button.setClickable(true);
                            T.showShort("服务器开小差");
                        }
                    });
        } else {
            T.showShort("网络不给力");
        }
    }

    /**
     * Kept so onDestroy can unsubscribe; otherwise events could keep reaching the views of a
     * destroyed activity.
     */
    private Subscription mHeadRightSubscription;

    /**
     * Listens, on the UI thread, for the head-right event that handleActionCallback reposts from
     * the page. The payload is a JSON string with "type", the button label (empty hides the
     * button), "title" and "shutdown". Non-string events are dropped by the filter, and malformed
     * JSON is printed and ignored. Example: {"type":"分享","title":"X"} shows the button with the
     * share icon, sets the title to X and keeps the close button visible.
     */
    private void bindEvent() {
        mHeadRightSubscription = RxBus.getDefault().registOnUiThread("rx_bus_web_view_get_head_right_event")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return o instanceof String;
                    }
                })
                .cast(String.class)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String raw) {
                        try {
                            JSONObject jsonObject = new JSONObject(raw);
                            String type = jsonObject.optString("type");//分享或者是空字符串
                            // The label set here is read back by handleActionCallback on
                            // "righthandleparam" to decide between sharing and loading the page's
                            // parameter.
                            mHeadRight.setVisibility(StringUtils.isNotEmpty(type) ? View.VISIBLE : View.GONE);
                            mHeadRight.setText(StringUtils.isNotEmpty(type) ? type : "");
                            if ("分享".equals(type)) {
                                Drawable drawable = getResources().getDrawable(R.drawable.share_icon);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                mHeadRight.setCompoundDrawables(drawable, null, null, null);
                            } else {
                                mHeadRight.setCompoundDrawables(null, null, null, null);
                            }

                            // An empty or missing title leaves the current one alone;
                            // onPageFinished may still replace it later.
                            String title = jsonObject.optString("title");
                            if (StringUtils.isNotEmpty(title)) {
                                setTitle(title);//设置标题
                            }

                            // Only the exact value "没有" hides the close button; any other value,
                            // or a missing key, shows it.
                            String destroy = jsonObject.optString("shutdown");
                            mHeadClose.setVisibility("没有".equals(destroy) ? View.GONE : View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


    }

    /**
     * Sets up the WebView with JavaScript, DOM storage and zoom on and caching off, connects the
     * JavaScript and file-chooser hooks, and then loads mUrl.
     */
    private void initWebView() {
        mWebView = (ProgressWebView) findViewById(R.id.tianluo_webview);

        final WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        try {
            // Called through reflection so the code still runs on API levels where
            // setAppCacheEnabled no longer exists; there the lookup throws and the empty catch
            // skips it.
            Method method = WebSettings.class.getMethod("setAppCacheEnabled", boolean.class);
            method.invoke(settings, false);
        } catch (Exception e) {
            // ignore
        }

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        // Makes this activity the JsObserver, whose handleActionCallback receives the actions the
        // page sends.
        mWebView.setJsObserver(this);
        mWebView.setWebViewClient(webViewClient);
        fixDirPath();
        // Both chooser variants store their callback in the matching field and open the same
        // gallery-or-camera dialog; onActivityResult or ReOnCancelListener later answers whichever
        // field is set.
        mWebView.setOpenFileChooserListener(new ProgressWebView.WebFileChooserListener() {

            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMsg = uploadMsg;
                showOptions();
            }

            @Override
            public void openFileChooserCallBack(ValueCallback<Uri[]> uploadMsg,
                                                WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadMessageForAndroid5 = uploadMsg;
                showOptions();
            }
        });
        // Loaded last, so the settings, client and observer are already in place for the first
        // page.
        mWebView.loadUrl(mUrl);
    }

    // 确保外部存储根目录存在
    private void fixDirPath() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        File dir = new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    /**
     * Returns the picked or captured image to the pending chooser callback. Any non-OK result
     * answers both callbacks with null, clears them and stops here. An OK result builds the camera
     * Uri from the fixed temp.jpg path, or takes the gallery Uri from the returned intent. The
     * array callback and the single-Uri callback are each handled in their own block.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;

        if (resultCode != RESULT_OK) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMessageForAndroid5 != null) {
                mUploadMessageForAndroid5.onReceiveValue(null);
                mUploadMessageForAndroid5 = null;
            }
            return;
        }
        // This path must match the file that showOptions hands to the camera as EXTRA_OUTPUT.
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/pics/temp.jpg");

        if (mUploadMessageForAndroid5 != null) {

            switch (requestCode) {
                case REQUEST_CODE_IMAGE_CAPTURE: {

                    if (mUploadMessageForAndroid5 != null) {
                        // If the camera wrote nothing, an empty array answers the callback, so the
                        // page gets no file instead of a waiting request.
                        if (file.exists()) {
                            Uri cameraUri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                cameraUri = FileProvider.getUriForFile(
                                        cxt.getApplicationContext(),
                                        "com.quadevio.aijiaxiaomei.fileprovider", file);
                            } else {
                                cameraUri = Uri.fromFile(file);
                            }
                            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{cameraUri});
                        } else {
                            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                        }
                    }
                    break;
                }
                case REQUEST_CODE_PICK_IMAGE: {
                    try {
                        // A gallery result without an intent or data Uri is answered with an empty
                        // array.
                        Uri selectedImage = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                        if (mUploadMessageForAndroid5 != null) {
                            if (selectedImage != null) {
                                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{selectedImage});
                            } else {
                                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The single-Uri callback gets the same camera and gallery handling, with null instead of
        // an empty array when there is no file.
        if (mUploadMsg != null) {

            switch (requestCode) {
                case REQUEST_CODE_IMAGE_CAPTURE: {
                    if (file.exists()) {
                        Uri cameraUri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            cameraUri = FileProvider.getUriForFile(
                                    cxt.getApplicationContext(),
                                    "com.quadevio.aijiaxiaomei.fileprovider", file);
                        } else {
                            cameraUri = Uri.fromFile(file);
                        }
                        mUploadMsg.onReceiveValue(cameraUri);
                    } else {
                        mUploadMsg.onReceiveValue(null);
                    }
                    break;
                }
                case REQUEST_CODE_PICK_IMAGE: {
                    result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

                    try {
                        mUploadMsg.onReceiveValue(result);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }

            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 转到横屏幕
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 转到竖屏
        }
    }

    /**
     * Back first steps through the page history. Any other key, and a back press with no history
     * left, releases UMShareAPI for this activity before the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        UMShareAPI.get(this).release();
        return super.onKeyDown(keyCode, event);

    }

    /**
     * The page's clearAllLocalStorage function is queued before the activity finishes, so the next
     * visit starts without the page's stored state.
     */
    private void closePage(View view) {
        //退出页面前清除网页的localStorage
        mWebView.loadUrl("javascript:clearAllLocalStorage()");
        finishwithAnim();
    }


    /**
     * Second entry path, used only while mUrl is empty, for intents that carry "detailUrl" and
     * "type" instead of "url". The type string is mapped to vType, and cases 0 to 5 redirect to a
     * native screen and finish. Every other type falls to default, which loads the link in this
     * WebView. Login redirects set mUrl back to null and return, so the routing runs again on the
     * onStart that follows the return from the login screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (StringUtils.isEmpty(mUrl)) {
            Intent intent = getIntent();
            if (intent != null) {
                mUrl = intent.getStringExtra("detailUrl");
                String type = intent.getStringExtra("type");
                Uri uri = Uri.parse(mUrl);
                int vType;
                // The numbers only pick a branch in the switch below; 6 to 13 and the unknown
                // value -1 all end in the default branch.
                switch (type) {

                    case "shouhujiayuan":
                        vType = 0;
                        break;
                    case "xiaoquhuodong":
                        vType = 1;
                        break;
                    case "coupon":
                        vType = 2;
                        break;
                    case "affairDetail":
                        vType = 3;
                        break;
                    case "postDetailShared":
                        vType = 4;
                        break;
                    case "activitySale":
                        vType = 5;
                        break;
                    case "shenpixiangqing":
                        vType = 6;
                        break;
                    case "shouzhigongkai":
                        vType = 7;
                        break;
                    case "xiaoqudongtai":
                        vType = 8;
                        break;
                    case "adverising":
                        vType = 9;
                        break;
                    case "linliquanlunbo":
                        vType = 10;
                        break;
                    case "shouyelunbo":
                        vType = 11;
                        break;
                    case "index_turn":
                        vType = 12;
                        break;
                    case "zone_flash":
                        vType = 13;
                        break;
                    default:
                        vType = -1;
                        break;
                }

                switch (vType) {
                    case 0://守护家园
                        // The link's own "type" parameter picks dType: "baoliao" gives 3,
                        // "zhuanti" 2, "yishi" 1, and anything else -1. The "id" parameter is
                        // passed along as an integer.
                        String param = UrlParseUtil.getParam(mUrl, "type");
                        int dType = -1;
                        if ("baoliao".equals(param)) {
                            dType = 3;
                        } else if ("zhuanti".equals(param)) {
                            dType = 2;
                        } else if ("yishi".equals(param)) {
                            dType = 1;
                        }

                        String id = UrlParseUtil.getParam(mUrl, "id");
                        DiscloseDetailActivity.navTo(MainWebViewActivity.this, Integer.valueOf(id), dType, true);

                        finish();
                        break;
                    case 1://小区活动
                        // uid 0 or below counts as not logged in. Clearing mUrl keeps the
                        // empty-URL condition true, so this routing repeats when the activity
                        // starts again after login.
                        if (AppConfig.getInstance().getUid() <= 0) {
                            T.showShort("请先登录");
                            startActivity(new Intent(cxt, NewLoginActivity.class));
                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);
                            mUrl = null;
                            return;
                        }

                        String zoneId = uri.getQueryParameter("zoneId");

                        // The link must belong to the stored zone. For example, a link with
                        // zoneId=12 while zone_id is 15 shows the message and closes the page; a
                        // matching id continues.
                        if (zoneId == null || Integer.valueOf(zoneId).intValue() != AppConfig
                                .getInstance().getKeyInt("zone_id")) {
                            T.showShort("您不在当前小区!");
                            finishwithAnim();
                            return;
                        }

                        // The activity title, the aid id and the full link URL are handed to
                        // NeibActActivity.
                        String actTitle = uri.getQueryParameter("title");
                        String activityId = uri.getQueryParameter("aid");
                        Intent intentNeibAct = new Intent(MainWebViewActivity.this, NeibActActivity.class);
                        intentNeibAct.putExtra("id", Integer.parseInt(activityId));
                        intentNeibAct.putExtra("title", actTitle);
                        intentNeibAct.putExtra("url", mUrl);
                        Utils.gotoActWithAni(MainWebViewActivity.this, intentNeibAct);
                        finish();
                        break;
                    case 2://优惠券
                        Intent intentCoupon = new Intent(MainWebViewActivity.this, CouponReceiveActivity.class);
                        // Unlike cases 1, 3 and 4, coupon links need neither login nor a zone
                        // match; only the couponId parameter is read.
                        intentCoupon.putExtra("id", Integer.parseInt(UrlParseUtil.getParam(mUrl, "couponId")));
                        Utils.gotoActWithAni(MainWebViewActivity.this, intentCoupon);
                        finish();
                        break;
                    case 3://事务详情


                        if (AppConfig.getInstance().getUid() <= 0) {
                            startActivity(new Intent(cxt,
                                    NewLoginActivity.class));
                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);


                            mUrl = null;
                            return;
                        }

                        String zoneId3 = uri.getQueryParameter("zoneId");

                        if (zoneId3 == null || Integer.valueOf(zoneId3).intValue() != AppConfig
                                .getInstance().getKeyInt("zone_id")) {
                            T.showShort("您不在当前小区!");
                            finishwithAnim();
                            return;
                        }
                        // The link's type selects the detail title; a type outside the four listed
                        // gives an empty title, but UnifiedDetailActivity is still opened.
                        String id3 = uri.getQueryParameter("id");
                        String type2 = uri.getQueryParameter("type");
                        String detailTitle = "";
                        if ("REPAIR".equals(type2)) {
                            detailTitle = "报修详情";
                        } else if ("COMPLAIN".equals(type2)) {
                            detailTitle = "投诉详情";
                        } else if ("PRAISE".equals(type2)) {
                            detailTitle = "表扬详情";
                        } else if ("POST_THING".equals(type2)) {
                            detailTitle = "报事详情";
                        }
                        Intent intent4 = new Intent(cxt, UnifiedDetailActivity.class);
                        intent4.putExtra("type", type2);
                        intent4.putExtra("id", Integer.parseInt(id3));
                        intent4.putExtra("title", detailTitle);
                        cxt.startActivity(intent4);
                        cxt.overridePendingTransition(R.anim.in_from_right,
                                R.anim.out_to_left);
                        finish();
                        break;
                    case 4://邻里详情
                        if (AppConfig.getInstance().getUid() <= 0) {
                            startActivity(new Intent(cxt,
                                    NewLoginActivity.class));
                            overridePendingTransition(R.anim.in_from_right,
                                    R.anim.out_to_left);


                            mUrl = null;
                            return;
                        }

                        String slinzoneId3 = uri.getQueryParameter("zoneId");

                        if (slinzoneId3 == null || Integer.valueOf(slinzoneId3).intValue() != AppConfig
                                .getInstance().getKeyInt("zone_id")) {
                            T.showShort("您不在当前小区!");
                            finishwithAnim();
                            return;
                        }
                        // Post links open the native detail screen with the link's id as feedId.
                        String linliid = uri.getQueryParameter("id");
                        Intent jumpIntent = new Intent(cxt, NeibDetailActivityNew.class);
                        jumpIntent.putExtra("feedId", Integer.parseInt(linliid));
                        Utils.gotoActWithAni(cxt, jumpIntent);
                        finish();
                        break;
                    case 5://活动售卖
                        // For isEnd "1", a logged-in user with status 2 goes to the activity list,
                        // a logged-in user with any other status sees a waiting message, and a
                        // guest goes to login; all three then finish. For "0", the link's id opens
                        // the order payment screen. An empty or other value starts nothing, and
                        // this branch does not finish the activity.
                        String isEnd = UrlParseUtil.getParam(mUrl, "isEnd");
                        if (StringUtils.isNotEmpty(isEnd)) {
                            if ("1".equals(isEnd)) {
                                if (AppConfig.getInstance().getUid() > 0) {//已经注册

                                    if (AppConfig.getInstance().getStatus() == 2) {//已经认证且审核通过
                                        Intent intent1 = new Intent(cxt, ActiviListActivity.class);
                                        cxt.startActivity(intent1);
                                        finish();
                                    } else {//没有通过验证
                                        T.showShort("请等待认证通过...");
                                        finish();
                                    }
                                } else {//没有注册过，引导注册页面
                                    cxt.startActivity(new Intent(cxt,
                                            NewLoginActivity.class));
                                    cxt.overridePendingTransition(R.anim.in_from_right,
                                            R.anim.out_to_left);
                                    finish();
                                }

                            } else if ("0".equals(isEnd)) {
                                Intent intentOrder = new Intent(cxt, ActiviOrderPayActivity.class);
                                intentOrder.putExtra("detail_id",Integer.parseInt(UrlParseUtil.getParam(mUrl, "id")));
                                Utils.gotoActWithAni(cxt, intentOrder);
                                finish();
                            }
                        }


                        break;
                    default:
                        //请先登录
                        if (AppConfig.getInstance().getUid() <= 0) {
                            T.showShort("请先登录");
                            startActivity(new Intent(cxt, NewLoginActivity.class));
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            mUrl = null;
                            return;
                        }

                        // Only links of the stored zone are loaded here; the check works as in
                        // case 1.
                        String deafultZoneId = uri.getQueryParameter("zoneId");
                        if (deafultZoneId == null || Integer.valueOf(deafultZoneId).intValue() != AppConfig.getInstance().getKeyInt("zone_id")) {
                            T.showShort("您不在当前小区!");
                            finishwithAnim();
                            return;
                        }
                        mHeadRight.setVisibility(View.VISIBLE);
                        // The link type becomes bizType, so the like and comment requests refer to
                        // this kind of page.
                        this.bizType = type;
                        if ("shouzhigongkai".equals(type)) {//收支公开
                            // Public-accounts pages use the zone id as their item, hide the bar,
                            // and append house, user and token parameters. zoneId and inApp=1 are
                            // appended only when their names are not already in the URL.
                            bizId = AppConfig.getInstance().getKeyInt("zone_id");
                            //这个详情页下面不显示点赞评论
                            ll_show_comment.setVisibility(View.GONE);
                            //这个链接需要额外拼接房屋、用户和token参数
                            mUrl += "&houseId=" + AppController.houseId + "&userId=" + AppController.uid + "&token=" + AppConfig.getInstance().getToken();
                            if (!mUrl.contains("zoneId")) {
                                mUrl += "&zoneId=" + AppController.zid;
                            }
                            if (!mUrl.contains("inApp")) {
                                mUrl += "&inApp=1";
                            }
                        } else {
                            ll_show_comment.setVisibility(View.VISIBLE);
                            String notificationId = uri.getQueryParameter("notificationId");
                            // Other pages use the link's notificationId as bizId when it is
                            // present, and then refresh the counts for the new bizType and bizId.
                            if (StringUtils.isNotEmpty(notificationId)) {
                                bizId = Integer.parseInt(notificationId);
                            }
                            getZanAndCommentCount();
                        }
                        canShare = false;
                        mHeadRight.setVisibility(View.GONE);

                        if (canShare) {
                            mHeadRight.setText("分享");
                            Drawable drawable = getResources().getDrawable(R.drawable.share_icon);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            mHeadRight.setCompoundDrawables(drawable, null, null, null);
                        } else {
                            mHeadRight.setCompoundDrawables(null, null, null, null);
                        }
                        // The URL is rewritten by StringUtils.getRequestPublicParamsNoZid just
                        // before loading, after all the parameters above have been appended.
                        mUrl = StringUtils.getRequestPublicParamsNoZid(mUrl);
                        mWebView.loadUrl(mUrl);
                        break;
                }
            }

        }
    }

    /**
     * Unsubscribes the head-right listener and tears down the WebView once the activity is gone;
     * child views are removed before destroy is called.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHeadRightSubscription != null) {
            mHeadRightSubscription.unsubscribe();
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Every finish() call in this class passes through here, so the window's decor content is
     * emptied before the activity closes.
     */
    @Override
    public void finish() {
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    /**
     * Runs when the picker dialog is dismissed without a choice. It answers and clears whichever
     * upload callback is pending, just as a non-OK activity result does.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
            if (mUploadMessageForAndroid5 != null) {
                mUploadMessageForAndroid5.onReceiveValue(null);
                mUploadMessageForAndroid5 = null;
            }
        }
    }

    /**
     * Keeps the activity title in step with the page, makes sure image loading stays on, and turns
     * two coupon URL patterns into native screens.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // The page title replaces the header title unless it is empty or one of the two app
            // names, in which case the intent title or the app name stays.
            boolean shouldSetTitle = (StringUtils.isNotEmpty(title) && !"爱家小美".equals(title) && !"管家小美".equals(title))
                    ? true : false;
            if (shouldSetTitle) {
                setTitle(title);
            }

            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            L.e("web_view", "started: " + url);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.e("web_view", "loading: " + url);
            // A substring match: a link such as ".../getCoupon?couponId=42" opens
            // CouponReceiveActivity with id 42. Returning true stops the WebView from loading that
            // URL itself.
            if (url != null && url.contains("getCoupon?couponId")) {
                Intent intent = new Intent(MainWebViewActivity.this, CouponReceiveActivity.class);
                intent.putExtra("id", Integer.parseInt(UrlParseUtil.getParam(url, "couponId")));
                Utils.gotoActWithAni(MainWebViewActivity.this, intent);
                return true;
            } else if (url != null && url.contains("toWebviewCouponList")) {
                //优惠券列表页
                Intent i = new Intent(cxt, CouponListActivity.class);
                startActivity(i);
                cxt.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Dispatches actions sent by the page. "OpenImg" opens the image browser with params, "fanhui"
     * closes the page, and "righthandletype" is reposted over RxBus so bindEvent restyles the
     * header on the UI thread. "righthandleparam" either shares or loads params, depending on the
     * current label of the header button. This action name matches the page function that the
     * header button calls when isShenPi is set.
     */
    @Override
    public void handleActionCallback(String action, String params) {
        if ("OpenImg".equals(action)) {
            BrowseUtil.imageBrower(cxt, params);
        } else if ("fanhui".equals(action)) {
            finishwithAnim();
        } else if ("righthandletype".equals(action)) {
            RxBus.getDefault().postEvent("rx_bus_web_view_get_head_right_event", params);
        } else {
            if ("righthandleparam".equals(action)) {
                String type = mHeadRight.getText().toString().trim();
                if ("分享".equals(type)) {
                    // WebView calls here go through post, so they run on the UI thread whichever
                    // thread delivers this callback. mUrl is updated to the current page URL after
                    // this method returns, and the share below uses the URL from params.
                    mWebView.post(() -> {
                        MainWebViewActivity.this.mUrl = mWebView.getUrl();
                    });

                    try {
                        // The share payload keys are url, iconUrl, content and title; a missing
                        // key gives an empty string, and malformed JSON is only logged.
                        JSONObject obj = new JSONObject(params);
                        String url = obj.optString("url");
                        String thumb = obj.optString("iconUrl");
                        String content = obj.optString("content");
                        String title = obj.optString("title");

                        UMShareUtils.share(this, url, title, content, thumb);
                    } catch (JSONException e) {
                        L.e(e.toString());
                    }

                } else {
                    //不是分享时直接加载传入的内容
                    mWebView.post(() -> {
                        mWebView.loadUrl(params);
                    });
                }
            }
        }
    }

    /**
     * Opens the page with the extras that onCreate reads. isShenPi is not set here, so it is
     * false, and onStart's routing is skipped because "url" is present.
     */
    public static void navTo(Activity acty, String url, String title, int bizId,
                             boolean canShare, boolean canComment, String bizType) {
        Intent i = new Intent(acty, MainWebViewActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("canShare", canShare);
        i.putExtra("canComment", canComment);
        i.putExtra("bizId", bizId);
        i.putExtra("bizType", bizType);
        acty.startActivity(i);
        acty.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
    }

    /**
     * Built once on the first chooser request and reused afterwards, so its cancel listener and
     * items are set only once.
     */
    private AlertDialog.Builder alertDialog;

    /**
     * Lets the user choose the gallery (item 0) or the camera (item 1) for the pending upload
     * callback. The camera writes to pics/temp.jpg under external storage, which is the file
     * onActivityResult checks. Each capture overwrites the previous file.
     */
    public void showOptions() {
        final CharSequence[] items = {"相册", "拍照"};
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setOnCancelListener(new ReOnCancelListener());
            alertDialog.setTitle("选择图片");
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, REQUEST_CODE_PICK_IMAGE);
                    } else {
                        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/pics");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(dir, "temp.jpg");
                        Uri cameraUri = null;
                        if (Build.VERSION.SDK_INT >= 24) {
                            cameraUri = FileProvider.getUriForFile(
                                    cxt.getApplicationContext(),
                                    "com.quadevio.aijiaxiaomei.fileprovider", file);
                        } else {
                            cameraUri = Uri.fromFile(file);
                        }
                        i.putExtra(MediaStore.EXTRA_OUTPUT,
                                cameraUri);

                        startActivityForResult(i, REQUEST_CODE_IMAGE_CAPTURE);
                    }

                }
            });
        }

        alertDialog.show();
    }
}
