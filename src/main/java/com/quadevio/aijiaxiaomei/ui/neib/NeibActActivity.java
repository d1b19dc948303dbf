/*
 * Hosts an activity page in a WebView whose header fades in as the page scrolls, and lets
 * JavaScript in the page open native screens. onCreate reads the "url", "id" and "title" extras,
 * wires the header, buttons and WebView, then loads the page. MyWebViewClient injects an
 * image-click script each time a page finishes loading. DemoJavaScriptInterface, exposed to the
 * page as window.android, handles the calls that script and the page make. The touch listener and
 * the scroll callback share header state through setHeaderShow and setHeaderHide, which keep
 * isTitleShow in step with the title's visibility. A broadcast reloads the page, a payment event
 * closes the screen, and onDestroy releases both.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.receiver.MyReceive;
import com.quadevio.aijiaxiaomei.receiver.ReceiveInterface;
import com.quadevio.aijiaxiaomei.share.CustomShareListener;
import com.quadevio.aijiaxiaomei.third.alipay.PayResult;
import com.quadevio.aijiaxiaomei.ui.base.BaseActivity;
import com.quadevio.aijiaxiaomei.ui.image.BrowseUtil;
import com.quadevio.aijiaxiaomei.ui.publish.PublishedActivity;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StatusBarUtils;
import com.quadevio.aijiaxiaomei.util.UMengUtils;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.webview.ObservableWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

public class NeibActActivity extends BaseActivity {

    ObservableWebView webView;
    private TextView tv_title;
    private Button btn_reg;
    /**
     * Activity id from the "id" extra, or 0 when absent; it is passed on as "id" to registration
     * and as "aid" to publishing.
     */
    private int aid;
    private RelativeLayout bg_header;
    /**
     * The header's background drawable; its alpha (0 to 255) is what fades the header in, and it
     * starts at 0 so the header begins transparent.
     */
    private Drawable drawable;
    /**
     * Scroll distance in pixels over which the header fades; at or beyond it the header is fully
     * shown.
     */
    private float bg_height;
    /**
     * Tracks whether tv_title is visible, so show and hide only touch its visibility when the
     * state actually changes.
     */
    private boolean isTitleShow = false;
    private View line_net;
    private TextView share_text;
    /**
     * Page address captured by UrlCaptureRunnable from webView.getUrl(); share() loads it again
     * after opening the share board.
     */
    String mUrl;
    /**
     * Script run after each page load: for every element with class 'img' it makes the first child
     * clickable, sending that child's src to openImage on the interface registered as "android".
     */
    private final String addjs = "javascript:(function(){var Divimgs = document.getElementsByClassName('img');var length= Divimgs.length;for(var i=0;i<length;i++){img = Divimgs[i];img.childNodes[0].onclick=function(){window.android.openImage(this.src)}}})()";
    private MyReceive myReceive;
    /**
     * Kept so onDestroy can unsubscribe from the payment event.
     */
    private Subscription paySubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neib_act);
        // Listeners and the JavaScript interface start activities through cxt, so it must be set
        // before any of them can fire.
        cxt = this;
        StatusBarUtils.setStatusBar(this);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        aid = intent.getIntExtra("id", 0);
        setTitle(intent.getStringExtra("title"));

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishwithAnim();
            }
        });
        bg_height = getResources().getDimension(R.dimen.neib_act_height);
        tv_title = (TextView) findViewById(R.id.header_title);
        bg_header = (RelativeLayout) findViewById(R.id.header);
        // Setting a colour first gives the header a drawable whose alpha can be driven; alpha 0
        // hides the colour while the layout stays in place.
        bg_header.setBackgroundColor(getResources().getColor(R.color.blue_bd));
        drawable = bg_header.getBackground();
        drawable.setAlpha(0);

        share_text = (TextView) findViewById(R.id.header_right);
        share_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    // Calls the page's own righthandleparam function with 'android';
                    // callBackNative acts on a key of that same name.
                    webView.loadUrl("javascript:righthandleparam('android')");
                }
            }
        });

        btn_reg = (Button) findViewById(R.id.btn_reg);
        View btn_send = findViewById(R.id.btn_send);
        line_net = findViewById(R.id.line_net);
        webView = (ObservableWebView) findViewById(R.id.webview);

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top;
                // Maps scroll position to header alpha: with bg_height 300, a scrollY of 150 gives
                // 150*255/300 = 127, about half opaque; 300 or more shows the full header, and a
                // negative scrollY takes the setHeaderGone branch.
                if ((top = webView.getScrollY()) < bg_height) {
                    if (top < 0) {
                        setHeaderGone();
                    } else {
                        setHeaderHide((int) (top * 255 / bg_height));
                    }
                } else {
                    setHeaderShow();
                }

                // Returning false leaves the event to the WebView, so scrolling and taps still
                // work.
                return false;
            }
        });


        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;

            }
        });
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the injected script and the window.android bridge to run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new DemoJavaScriptInterface(),
                "android");
        webView.setWebViewClient(new MyWebViewClient());
        // Offline, cached copies are used even if stale, and the network is tried only when
        // nothing is cached.
        if (AppController.getInstance().isNetworkConnected()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.loadUrl(url);

        // Scrolling can continue after the finger lifts, when no touch events arrive; this
        // callback snaps the header to transparent at the top and to fully shown past bg_height.
        webView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                if (t <= 0) {
                    setHeaderHide(0);
                }
                if (t >= bg_height) {
                    setHeaderShow();
                }
            }
        });


        btn_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, NeibActRegActivity.class);
                intent.putExtra("id", aid);
                startActivity(intent);
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, PublishedActivity.class);
                intent.putExtra("aid", aid);
                startActivity(intent);
                cxt.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });


        // Any broadcast this receiver gets for "NeibAct" reloads the page, whatever int it
        // carries.
        myReceive = new MyReceive(cxt, "NeibAct", new ReceiveInterface() {
            @Override
            public void onReceive(int data) {
                webView.reload();
            }
        });

        bindRx();
    }

    /**
     * Replaces the WebView with the offline view on a load error, and wires image taps after each
     * page finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            L.d("getjs=receive fail");
            webView.setVisibility(View.GONE);
            line_net.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The script is injected on every finish because each new page or reload discards the
            // earlier onclick handlers.
            addImageClickListner();
        }
    }

    final class DemoJavaScriptInterface {

        // Gives helper runnables in this package access to the hosting activity.
        NeibActActivity getActivity() {
            return NeibActActivity.this;
        }

        @JavascriptInterface
        public void onStart() {
            L.d("getjs=onStart");
        }

        @JavascriptInterface
        public void onFinish(String str) {
            // Any value other than exactly "true" is treated as failure and swaps in the offline
            // view.
            if (str.equals("true")) {
                L.d("getjs=onFinish true");
            } else {
                L.d("getjs=onFinish false");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                        line_net.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void goComment(String str) {
            Intent intent = new Intent(cxt, NeibDetailActivityNew.class);
            intent.putExtra("feedId", Integer.parseInt(str));
            Utils.gotoActWithAni(cxt, intent);
        }

        @JavascriptInterface
        public void goProfile(String uid) {
            Intent intent = new Intent(cxt, NeibMsgActivity.class);
            intent.putExtra("uid", Integer.parseInt(uid));
            cxt.startActivity(intent);
            L.d("getjs=goProfile" + uid);
        }

        @JavascriptInterface
        public void goFollowerList(String aid) {
            L.d("getjs=goFollowerList" + aid);
            Intent intent = new Intent(cxt,
                    NeibActSeeActivity.class);
            intent.putExtra("aid", Integer.parseInt(aid));
            cxt.startActivity(intent);
        }

        @JavascriptInterface
        public void goNum(final String num) {
            L.d("getjs=goNum" + num);
            // The registration button appears only when the page reports a count above 0; nothing
            // here hides it again.
            if (Integer.parseInt(num) > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn_reg.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @JavascriptInterface
        public void openImage(String img) {
            BrowseUtil.imageBrower(cxt, img);
        }

        @JavascriptInterface
        public void callBackNative(String key, final String url) {
            // Only the righthandleparam key is acted on; url is loaded through webView.post so the
            // load runs on the WebView's UI thread.
            if ("righthandleparam".equals(key)) {
                share_text.getText().toString().trim();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(url);
                    }
                });

            }
        }

    }

    private void bindRx() {
        // Events on this tag are filtered to PayResult instances and delivered on the UI thread;
        // any such result closes the screen.
        paySubscription = RxBus.getDefault().registOnUiThread("pay_huodong_success_finish")
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return PayResult.class.isInstance(o);
                    }
                })
                .cast(PayResult.class)
                .subscribe(new Action1<PayResult>() {
                    @Override
                    public void call(PayResult payResult) {
                        finish();
                    }
                });
    }

    /**
     * Reapplies the opaque header colour on every call, while the title's visibility changes only
     * when isTitleShow says it is hidden.
     */
    private void setHeaderShow() {
        if (!isTitleShow) {
            tv_title.setVisibility(View.VISIBLE);
            isTitleShow = true;
        }
        bg_header.setBackgroundColor(getResources().getColor(R.color.blue_bd));
    }

    /**
     * a is a 0 to 255 alpha for the header drawable; the title is hidden whenever the header is
     * not fully shown.
     */
    private void setHeaderHide(int a) {
        drawable.setAlpha(a);
        if (isTitleShow) {
            tv_title.setVisibility(View.GONE);
            isTitleShow = false;
        }
    }

    /**
     * Opens a share board listing three platforms; picking one shares a web card built from url,
     * title, desc and the thumbnail at imgUrl, with results sent to CustomShareListener.
     */
    private void share(String url, String title, String desc, String imgUrl) {
        L.e("umengsocial", "友盟分享版本: 7.2.1");

        final UMImage umImage = new UMImage(cxt, imgUrl);
        final UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle(title);
        umWeb.setThumb(umImage);
        umWeb.setDescription(desc);
        final UMShareListener mShareListener = new CustomShareListener(cxt);
        new ShareAction(cxt).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        new ShareAction(cxt)
                                .withMedia(umWeb)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                }).open();
        webView.loadUrl(mUrl);
    }

    private void addImageClickListner() {
        // 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        webView.loadUrl(addjs);
    }

    /**
     * Back first walks the WebView history and leaves the screen only when there is no earlier
     * page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishwithAnim();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page name; it must match the one given in onPause so the two calls pair up.
        UMengUtils.setUMengActNameResume("邻里圈_热门活动", this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMengUtils.setUMengActNamePause("邻里圈_热门活动", this);
    }

    @Override
    protected void onDestroy() {
        // Both are released here so neither the receiver nor the subscription calls into this
        // activity after it is destroyed.
        myReceive.unregisterReceiver(cxt);
        if (paySubscription != null) {
            paySubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
