/*
 * A JSWebView that installs its own WebChromeClient when constructed. Progress callbacks show and
 * update a 3dp horizontal ProgressBar added as a child at the top. File-chooser requests go to the
 * WebFileChooserListener if one is set. Calling setWebChromeClient elsewhere would replace this
 * client and stop both behaviours.
 */
package com.quadevio.aijiaxiaomei.widget.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的JS WebView。进度条是它的子View（关闭页面时调用方先 removeAllViews 再 destroy），
 * 加载完成后隐藏；网页里选择文件时交给 WebFileChooserListener。
 */
public class ProgressWebView extends JSWebView {

    private ProgressBar progressBar;
    private WebFileChooserListener fileChooserListener;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The horizontal style with a max of 100 matches the 0..100 progress values that
        // WebChromeClient reports.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = Math.round(3 * getResources().getDisplayMetrics().density);
        // WebView lays out its children with AbsoluteLayout parameters. x=0 and y=0 pin the bar to
        // the top-left at full width.
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new ProgressChromeClient());
    }

    public void setOpenFileChooserListener(WebFileChooserListener listener) {
        this.fileChooserListener = listener;
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again, so a new load brings it
            // back.
            if (newProgress >= 100) {
                progressBar.setVisibility(GONE);
            } else {
                progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Android 4.1 ~ 4.4 的文件选择回调（系统隐藏接口）
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Without a listener the callback still receives null, which ends the page's pending
            // request instead of leaving it waiting.
            if (fileChooserListener != null) {
                fileChooserListener.openFileChooserCallBack(uploadMsg, acceptType);
            } else {
                uploadMsg.onReceiveValue(null);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning false lets the WebView apply its default handling when no listener is set.
            if (fileChooserListener == null) {
                return false;
            }
            // Returning true hands filePathCallback to the listener, which is then responsible for
            // completing it.
            fileChooserListener.openFileChooserCallBack(filePathCallback, fileChooserParams);
            return true;
        }
    }

    public interface WebFileChooserListener {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void openFileChooserCallBack(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams);
    }
}
