/*
 * Copies the hosting activity's current WebView address into its mUrl field and logs it; it must
 * run on the UI thread, where WebView calls belong.
 */
package com.quadevio.aijiaxiaomei.ui.neib;

import com.quadevio.aijiaxiaomei.util.L;

class UrlCaptureRunnable implements Runnable {

    final NeibActActivity.DemoJavaScriptInterface jsInterface;

    UrlCaptureRunnable(NeibActActivity.DemoJavaScriptInterface djsi) {
        jsInterface = djsi;
    }

    @Override
    public void run() {
        jsInterface.getActivity().mUrl = jsInterface.getActivity().webView.getUrl();
        L.e("web_view", "run: " + jsInterface.getActivity().mUrl);
    }

}
