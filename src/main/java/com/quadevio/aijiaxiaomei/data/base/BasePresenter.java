/*
 * Wraps VolleyManager GET and POST calls so that presenters share one flow. Each request checks
 * connectivity, shows loading, and then either shows the server-error message or hides loading and
 * passes the raw response to the caller's RequestSuccessCallBack. onDestroy clears the view and
 * context. The callbacks return early once the view is null, so responses that arrive later are
 * dropped.
 */
package com.quadevio.aijiaxiaomei.data.base;

import android.content.Context;

import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.http.MyError;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;

import java.util.Map;

public class BasePresenter implements IPresenter {
    private ILCEView mBaseView;
    protected Context mCxt;

    public BasePresenter(Context cxt, ILCEView baseView) {
        this.mBaseView = baseView;
        this.mCxt = cxt;
    }

    // 基本的Get方法的请求
    public void baseRequestGet(String RequestUrl, String key, final RequestSuccessCallBack successCallBack) {
        // When offline, the connect-exception message is shown and no request is sent.
        if (!AppController.getInstance().isNetworkConnected()) {
            mBaseView.showError(MyError.CONNECT_EXCEPTION.msg);
            return;
        }
        mBaseView.showLoading();
        // The stored context goes to VolleyInterface, and key is forwarded to VolleyManager along
        // with the URL.
        VolleyManager.RequestGet(RequestUrl, key, new VolleyInterface(this.mCxt) {
            @Override
            public void onMyError(VolleyError error) {
                // 请求失败
                if (mBaseView == null) {
                    return;
                }
                mBaseView.showError(MyError.SERVER_ERROR.msg);
            }

            @Override
            public void onMySuccess(String result) {
                // 请求成功
                if (mBaseView == null) {
                    return;
                }
                mBaseView.hideLoading();
                // Loading is hidden before the callback runs, so the callback may show it again
                // for a follow-up request.
                successCallBack.onSuccess(result);
            }
        });
    }

    // 基本的Post方法的请求
    public void baseRequestPost(String RequestUrl, String key,
                                final Map<String, String> params, final RequestSuccessCallBack successCallBack) {
        if (!AppController.getInstance().isNetworkConnected()) {
            mBaseView.showError(MyError.CONNECT_EXCEPTION.msg);
            return;
        }
        mBaseView.showLoading();
        // params go to VolleyManager as given; the rest mirrors baseRequestGet.
        VolleyManager.RequestPost(RequestUrl, key, params, new VolleyInterface(this.mCxt) {
            @Override
            public void onMyError(VolleyError error) {
                // 请求失败
                if (mBaseView == null) {
                    return;
                }
                mBaseView.showError(MyError.SERVER_ERROR.msg);
            }

            @Override
            public void onMySuccess(String result) {
                // 请求成功
                if (mBaseView == null) {
                    return;
                }
                mBaseView.hideLoading();
                successCallBack.onSuccess(result);
            }
        });
    }

    //解除引用
    @Override
    public void onDestroy() {
        // Call this when the view is destroyed; requests still in flight then skip their view
        // updates.
        this.mBaseView = null;
        mCxt = null;
    }
}
