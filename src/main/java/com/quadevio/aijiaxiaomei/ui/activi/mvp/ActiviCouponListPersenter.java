/*
 * Fetches the coupons offered by an activity and claims a single coupon, reporting each outcome to
 * an ActiviCouponListView. Both calls run in the same order: connectivity check, showLoading, a
 * GET via VolleyManager. On a reply they parse into a Result, call hideLoading, and either deliver
 * the data or show data.msg. onDestroy clears the view so late responses are ignored.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.CouponEntity;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviCouponListView;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.util.List;

public class ActiviCouponListPersenter implements IPresenter {
    private Context mCxt;
    private ActiviCouponListView mCouponListView;

    public ActiviCouponListPersenter(Context cxt, ActiviCouponListView couponListView) {
        this.mCouponListView = couponListView;
        this.mCxt = cxt;
    }

    /**
     * 获取活动优惠券列表
     */
    public void getActiviCouponList(int detailId) {
        //没有网络
        if (!AppController.getInstance().isNetworkConnected()) {
            mCouponListView.showError("网络不给力");
            return;
        }

        // detailId is appended after urlMigrate's result, e.g. 15 gives
        // marketingActivity/coupon.do?detailId=15 behind that prefix.
        String url = StringUtils.urlMigrate("marketingActivity/coupon.do?detailId=") + detailId;
        mCouponListView.showLoading();

        VolleyManager.RequestGet(url, "get_activity_detail_coupon_list", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                // Returning on a null view skips both hideLoading and delivery for replies that
                // land after onDestroy.
                if (mCouponListView == null) return;
                // The anonymous TypeToken subclass keeps the generic type
                // Result<List<CouponEntity>> so Gson can build typed list elements.
                Result<List<CouponEntity>> data = GsonUtils.parse(result
                        , new TypeToken<Result<List<CouponEntity>>>(){}.getType());
                mCouponListView.hideLoading();
                if (StringUtils.isResponseOK(data.code)) {
                    mCouponListView.getActiviCouponList(data.data);
                } else {
                    mCouponListView.showError(data.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mCouponListView == null) return;
                mCouponListView.showError("服务器开小差");
            }
        });
    }

    /**
     * 领取优惠券
     */
    public void receiveCoupon(int baseId) {
        //没有网络
        if (!AppController.getInstance().isNetworkConnected()) {
            mCouponListView.showError("网络不给力");
            return;
        }

        // Here the whole relative path including baseId is built first and migrated at the call,
        // while the list request migrates only the path part.
        String url = "coupon/getOneByOwner.do?baseId=" + baseId;
        mCouponListView.showLoading();

        VolleyManager.RequestGet(StringUtils.urlMigrate(url), "receive_coupon", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mCouponListView == null) return;
                // A claim reply carries a plain string payload, forwarded unchanged to
                // receiveCouponResult.
                Result<String> data = GsonUtils.parse(result
                        , new TypeToken<Result<String>>(){}.getType());
                mCouponListView.hideLoading();
                if (StringUtils.isResponseOK(data.code)) {
                    mCouponListView.receiveCouponResult(data.data);
                } else {
                    mCouponListView.showError(data.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mCouponListView == null) return;
                mCouponListView.showError("服务器开小差");
            }
        });
    }

    /**
     * Clearing the view here is what the null checks in every callback rely on.
     */
    @Override
    public void onDestroy() {
        mCxt = null;
        mCouponListView = null;
    }
}
