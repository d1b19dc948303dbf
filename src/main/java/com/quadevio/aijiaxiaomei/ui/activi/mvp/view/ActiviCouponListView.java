/*
 * Delivers to the view a list of activity coupons and, in a separate callback, the result code of
 * a coupon claim.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp.view;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.CouponEntity;

import java.util.List;

public interface ActiviCouponListView extends ILCEView {

    void getActiviCouponList(List<CouponEntity> couponList);

    void receiveCouponResult(String code);

}
