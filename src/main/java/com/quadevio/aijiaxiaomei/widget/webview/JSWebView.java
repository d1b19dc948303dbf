/*
 * Registers a JsBridge object under a fixed JavaScript name the first time an observer is set. The
 * bridge is called on a WebView-owned background thread. It posts each call to the main looper,
 * where the current jsObserver is read and invoked.
 */
package com.quadevio.aijiaxiaomei.widget.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 带JS桥的WebView：网页通过 window.android.callBackNative(action, params) 通知原生，
 * 这里把调用转到主线程交给 JsObserver.handleActionCallback。
 */
public class JSWebView extends WebView {

    private static final String JS_NAME = "android";

    private JsObserver jsObserver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JSWebView(Context context) {
        super(context);
    }

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setJsObserver(JsObserver jsObserver) {
        // The bridge is registered only once. Later calls just swap the observer, which the bridge
        // reads when it dispatches.
        if (this.jsObserver == null) {
            addJavascriptInterface(new JsBridge(), JS_NAME);
        }
        this.jsObserver = jsObserver;
    }

    private class JsBridge {
        @JavascriptInterface
        public void callBackNative(final String action, final String params) {
            // JavascriptInterface methods run off the UI thread, so the call is posted to the main
            // looper before the observer is touched.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the posted task runs, because the observer may change between
                    // the post and its execution.
                    if (jsObserver != null) {
                        jsObserver.handleActionCallback(action, params);
                    }
                }
            });
        }
    }

    public interface JsObserver {
        void handleActionCallback(String action, String params);
    }
}
