/*
 * Loads marketing-activity orders page by page and cancels an order from the list, reporting
 * through an ActiviOrderListView. Both requests check connectivity first, then show a loading
 * state and send a Volley GET. The callback parses the response, hides loading, and passes data to
 * the view on an OK code or shows the server msg otherwise. Pages are fixed at 20 items; the
 * caller tracks the page number. After a successful cancel the view clears and reloads its list.
 * onDestroy nulls the view, and callbacks return early when it is gone.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActOrderVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviOrderListView;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

public class ActiviOrderListPersenter implements IPresenter {

    /**
     * Set to null in onDestroy; every callback checks it before touching the view.
     */
    private ActiviOrderListView mListView;
    private Context mCxt;

    public ActiviOrderListPersenter(Context cxt, ActiviOrderListView listView) {
        mListView = listView;
        mCxt = cxt;
    }

    public void getActiviOrderLisgByPage(int pageNum) {
        if (!AppController.getInstance().isNetworkConnected()) {
            mListView.showError("网络不给力");
            return;
        }
        // Page size is fixed, so pageNum 3 ends the URL with pageNum=3&pageSize=20.
        String url = StringUtils.urlMigrate("marketingActivity/orderPageList.do?pageNum=")
                + pageNum + "&pageSize=20";
        // Shown only after the connectivity check passes, so the offline path never shows loading.
        mListView.showLoading();
        VolleyManager.RequestGet(url, "get_activity_order_list_by_page", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mListView == null) return;
                Result<Page<ActOrderVO>> resultObject = (Result<Page<ActOrderVO>>) GsonUtils.parse(result, new TypeToken<Result<Page<ActOrderVO>>>() {
                }.getType());
                // Hidden before the branch, so both an OK and a non-OK code dismiss the loading
                // state.
                mListView.hideLoading();
                if (StringUtils.isResponseOK(resultObject.code)) {
                    // The whole Page of ActOrderVO is passed on; the view decides how to merge it.
                    mListView.getOrderListByPage(resultObject.data);
                } else {
                    mListView.showError(resultObject.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mListView == null) return;
                mListView.showError("服务器开小差");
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
            mListView.showError("网络不给力");
            return;
        }
        String url = StringUtils.urlMigrate("marketingActivity/cancelOrder.do?maOrderId=") + orderId + "&pageSize=20";
        mListView.showLoading();
        VolleyManager.RequestGet(url, "get_activity_cancel_order", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mListView == null) return;
                // A raw Result suffices here because only code and msg are read.
                Result resultObject = (Result) GsonUtils.parse(result, new TypeToken<Result>() {
                }.getType());
                mListView.hideLoading();
                if (StringUtils.isResponseOK(resultObject.code)) {
                    // Clearing before refreshing replaces the list rather than appending another
                    // page to it.
                    mListView.clearAndRefresh();
                } else {
                    mListView.showError(resultObject.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mListView == null) return;
                mListView.showError("服务器开小差");
            }
        });
    }

    /**
     * Releases the view and context; later callbacks then see null and return.
     */
    @Override
    public void onDestroy() {
        mCxt = null;
        mListView = null;
    }
}
