/*
 * Obtains payment info for an activity order in three ways: by mobile number, by detail id alone,
 * or by registering the user first. Each passes an ActOrderPayInfo to an ActiviOrderView along
 * with a flag, true for the mobile and registration flows and false for the detail-id flow. All
 * three check connectivity, show loading, parse the response into a Result and hide loading once
 * it is parsed. Failures do more than show the message: the mobile flow opens PayFulfilActivity,
 * while the other two post "rx_bus_pay_failed" on the default RxBus for any subscriber. onDestroy
 * nulls the view and context, and callbacks return early when the view is null.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderPayInfo;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviOrderView;
import com.quadevio.aijiaxiaomei.ui.pay.PayFulfilActivity;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.Utils;

/**
 * 描述:活动订单相关操作处理者
 */

public class ActiviOrderPersenter implements IPresenter {

    /**
     * Nulled by onDestroy; callbacks check it before every use.
     */
    private ActiviOrderView mOrderView;
    /**
     * Used for each VolleyInterface, for the device id in registration, and as the context for
     * PayFulfilActivity.navTo.
     */
    private Context mCxt;

    public ActiviOrderPersenter(Context cxt, ActiviOrderView listView) {
        mOrderView = listView;
        mCxt = cxt;
    }

    /**
     * 按手机号获取活动订单支付信息
     *
     * @param detailId
     * @param mobile
     */
    public void getActOrderPayInfoOfMobile(int detailId, String mobile) {
        if (!AppController.getInstance().isNetworkConnected()) {
            mOrderView.showError("网络不给力");
            return;
        }
        // Both values are appended as given, so detailId 7 gives detailId=7&mobile= followed by
        // the mobile string.
        String url = StringUtils.urlMigrate("marketingActivity/goOrderArgument?detailId=") + detailId + "&mobile=" + mobile;
        mOrderView.showLoading();
        // Sent through RequestNoBaseParam, like the registration request, whereas
        // getActOrderPayInfo uses RequestGet.
        VolleyManager.RequestNoBaseParam(url, "get_act_order_pay_info_by_mobile", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mOrderView == null) return;
                Result<ActOrderPayInfo> resultObject = (Result<ActOrderPayInfo>) GsonUtils.parse(result, new TypeToken<Result<ActOrderPayInfo>>() {
                }.getType());
                mOrderView.hideLoading();
                if (StringUtils.isResponseOK(resultObject.code)) {
                    AppConfig.getInstance();
                    // true marks pay info that came from the mobile-number flow.
                    mOrderView.getActOrderPayInfo(resultObject.data, true);
                } else {
                    mOrderView.showError(resultObject.msg);
                    // After showing the message, the user is sent to PayFulfilActivity with false,
                    // 0, the mobile and the server msg.
                    PayFulfilActivity.navTo(mCxt, false, 0, mobile, resultObject.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mOrderView == null) return;
                mOrderView.showError("服务器开小差");
            }
        });
    }

    /**
     * 获取活动订单支付信息
     *
     * @param detailId
     */
    public void getActOrderPayInfo(int detailId) {
        if (!AppController.getInstance().isNetworkConnected()) {
            mOrderView.showError("网络不给力");
            return;
        }
        String url = StringUtils.urlMigrate("marketingActivity/orderPageInfoForH5?detailId=") + detailId;
        mOrderView.showLoading();
        VolleyManager.RequestGet(url, "get_act_order_pay_info_by_mobile", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mOrderView == null) return;
                Result<ActOrderPayInfo> resultObject = (Result<ActOrderPayInfo>) GsonUtils.parse(result, new TypeToken<Result<ActOrderPayInfo>>() {
                }.getType());
                mOrderView.hideLoading();
                if (StringUtils.isResponseOK(resultObject.code)) {
                    // false distinguishes this detail-id-only flow from the two that pass true.
                    mOrderView.getActOrderPayInfo(resultObject.data, false);
                } else {
                    mOrderView.showError(resultObject.msg);
                    // The failure is broadcast as a plain string event, so any RxBus subscriber
                    // can react to it.
                    RxBus.getDefault().postEvent("rx_bus_pay_failed");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mOrderView == null) return;
                mOrderView.showError("服务器开小差");
            }
        });
    }

    /**
     * 注册用户并获取活动订单支付信息
     * @param detailId
     * @param mobile
     * @param zoneId
     * @param houseInfoId
     * @param name
     * @param type
     */
    public void getPayInfoByRegister(int detailId, String mobile, int zoneId, int houseInfoId,String name,String type) {
        // Checked before the device id is read or the URL is built, so nothing is sent offline.
        if (!AppController.getInstance().isNetworkConnected()) {
            mOrderView.showError("网络不给力");
            return;
        }
        // Besides the form fields, the query carries the device id, AppController.p_version and
        // deviceType=1. The name is URL-encoded; other values are appended as given.
        String url = StringUtils.urlMigrate("marketingActivity/registerForMaV3?mobile=") + mobile +
                "&zoneId=" + zoneId +
                "&houseInfoId=" + houseInfoId +
                "&name=" + Uri.encode(name) +
                "&detailId=" + detailId +
                "&type=" + type +
                "&deviceId=" + Utils.getDeviceId(mCxt) +
                "&version=" + AppController.p_version +
                "&deviceType=1";
        mOrderView.showLoading();
        VolleyManager.RequestNoBaseParam(url, "get_act_register_user", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mOrderView == null) return;
                Result<ActOrderPayInfo> resultObject = (Result<ActOrderPayInfo>) GsonUtils.parse(result, new TypeToken<Result<ActOrderPayInfo>>() {
                }.getType());
                mOrderView.hideLoading();
                if (StringUtils.isResponseOK(resultObject.code)) {
                    ActOrderPayInfo info = resultObject.data;
                    // Delivered with true, the same flag the mobile-number flow uses.
                    mOrderView.getActOrderPayInfo(info, true);
                } else {
                    mOrderView.showError(resultObject.msg);
                    // Failure handling matches getActOrderPayInfo: show msg, then post the
                    // pay-failed event.
                    RxBus.getDefault().postEvent("rx_bus_pay_failed");
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mOrderView == null) return;
                mOrderView.showError("服务器开小差");
            }
        });
    }

    /**
     * Releases the view and context; PayFulfilActivity.navTo is not reached after this because the
     * callback returns first.
     */
    @Override
    public void onDestroy() {
        mCxt = null;
        mOrderView = null;
    }
}
