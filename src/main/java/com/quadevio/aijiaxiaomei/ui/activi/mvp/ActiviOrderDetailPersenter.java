/*
 * Fetches the detail of one marketing-activity order and cancels an order, handing each outcome to
 * an ActiviOrderDetailView. Each request first checks connectivity and, when offline, reports the
 * error to the view without sending anything. Otherwise it sends a Volley GET whose callback
 * parses the body into a Result, calls the view on an OK code, and shows the server's msg on any
 * other code. onDestroy clears the view and context, and every callback returns early on a null
 * view, so responses that arrive after teardown are dropped.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderDetailVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviOrderDetailView;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

/**
 * 描述:订单详情
 */

public class ActiviOrderDetailPersenter implements IPresenter {

    /**
     * Receives every result and error; set to null by onDestroy, which is why the callbacks test
     * it first.
     */
    private ActiviOrderDetailView mOrderView;
    /**
     * Passed to each VolleyInterface the presenter creates; cleared in onDestroy.
     */
    private Context mCxt;

    public ActiviOrderDetailPersenter(Context cxt, ActiviOrderDetailView listView) {
        mOrderView = listView;
        mCxt = cxt;
    }

    public void getActOrderDetailInfo(int orderNo) {
        if (!AppController.getInstance().isNetworkConnected()) {
            mOrderView.showError("网络不给力");
            return;
        }
        // orderNo is appended raw after whatever urlMigrate returns, so 42 ends the URL with
        // maOrderId=42.
        String url = StringUtils.urlMigrate("marketingActivity/orderDetail.do?maOrderId=") + orderNo;
        VolleyManager.RequestGet(url, "get_act_order_pay_info_by_mobile", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mOrderView == null) return;
                // The anonymous TypeToken keeps the generic type, so Gson builds an
                // ActOrderDetailVO inside data; the cast itself is unchecked.
                Result<ActOrderDetailVO> resultObject = (Result<ActOrderDetailVO>) GsonUtils.parse(result, new TypeToken<Result<ActOrderDetailVO>>() {
                }.getType());
                if (StringUtils.isResponseOK(resultObject.code)) {
                    mOrderView.getActOrderDetail(resultObject.data);
                } else {
                    mOrderView.showError(resultObject.msg);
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
     * 根据id取消活动当前订单
     *
     * @param orderId
     */
    public void cancelActiviOrder(int orderId) {
        if (!AppController.getInstance().isNetworkConnected()) {
            mOrderView.showError("网络不给力");
            return;
        }
        String url = StringUtils.urlMigrate("marketingActivity/cancelOrder.do?maOrderId=") + orderId + "&pageSize=20";
        VolleyManager.RequestGet(url, "get_activity_cancel_order", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mOrderView == null) return;
                // Parsed as a raw Result because only code and msg are read.
                Result resultObject = (Result) GsonUtils.parse(result, new TypeToken<Result>() {
                }.getType());
                if (StringUtils.isResponseOK(resultObject.code)) {
                    // A successful cancel makes the view reload instead of editing the shown
                    // order.
                    mOrderView.refresh();
                } else {
                    mOrderView.showError(resultObject.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mOrderView == null) return;
                mOrderView.showError("服务器开小差");
            }
        });
    }

    @Override
    public void onDestroy() {
        mCxt = null;
        mOrderView = null;
    }
}
