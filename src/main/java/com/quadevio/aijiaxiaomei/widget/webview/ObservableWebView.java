/*
 * A WebView that forwards each scroll change to one optional callback. It passes only the new
 * horizontal and vertical offsets and leaves any interpretation of them to the callback.
 */
package com.quadevio.aijiaxiaomei.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滑动位置的WebView：每次滚动把当前的横向、纵向滚动位置报给 OnScrollChangedCallback。
 */
public class ObservableWebView extends WebView {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the WebView's own scroll handling completes before the
        // callback. The old positions are dropped, so a callback that needs the scroll direction
        // must keep its previous value itself.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public interface OnScrollChangedCallback {
        /**
         * @param l 当前横向滚动位置
         * @param t 当前纵向滚动位置（0 为顶部）
         */
        void onScroll(int l, int t);
    }
}
