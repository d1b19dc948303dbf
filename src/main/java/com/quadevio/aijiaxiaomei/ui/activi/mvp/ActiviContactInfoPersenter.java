/*
 * Loads two pieces of reference data for an activity contact form and hands them to an
 * ActiviContactView: the zones registered for a mobile number, and the house type list. Each
 * method checks connectivity, shows loading and issues a GET through VolleyManager. On a reply it
 * parses the JSON into a Result wrapper and either passes the data to the view or shows the
 * server's message. onDestroy drops the context and view, after which any response still in flight
 * returns without touching the view.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActZoneItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.entitys.pay.TV;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviContactView;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.util.List;

public class ActiviContactInfoPersenter implements IPresenter {
    private Context mCxt;
    private ActiviContactView mOrderView;

    public ActiviContactInfoPersenter(Context cxt, ActiviContactView contactView) {
        this.mOrderView = contactView;
        this.mCxt = cxt;
    }

    /**
     * 获取注册中小区列表
     */
    public void getActZoneListOfRegister(String mobile) {
        //没有网络
        if (!AppController.getInstance().isNetworkConnected()) {
            mOrderView.showError("网络不给力");
            return;
        }
        // The mobile string is concatenated as given after the migrated path, so it must already
        // be a valid query value.
        String url = StringUtils.urlMigrate("marketingActivity/zoneOfRegister?mobile=") + mobile;
        mOrderView.showLoading();
        VolleyManager.RequestGet(url, "get_act_zone_list_of_register", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                // Responses can arrive after onDestroy; this null check keeps them from reaching a
                // released view.
                if (mOrderView == null) {
                    return;
                }
                Result<List<ActZoneItemVO>> data = GsonUtils.parse(result, new TypeToken<Result<List<ActZoneItemVO>>>(){}.getType());
                // Loading is hidden before branching so both OK and error codes close it;
                // isResponseOK decides which view method runs.
                mOrderView.hideLoading();
                if (StringUtils.isResponseOK(data.code)) {
                    mOrderView.getActZoneListOfRegister(data.data);
                } else {
                    mOrderView.showError(data.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mOrderView == null) {
                    return;
                }
                // Transport failures show one fixed message; the VolleyError detail is not passed
                // on.
                mOrderView.showError("服务器开小差");
            }
        });
    }

    /**
     * 获取房屋类型信息
     */
    public void getActHouseInfoOfType() {
        //没有网络
        if (!AppController.getInstance().isNetworkConnected()) {
            mOrderView.showError("网络不给力");
            return;
        }
        String url = StringUtils.urlMigrate("marketingActivity/typeOfTypeV2");
        mOrderView.showLoading();
        VolleyManager.RequestGet(url, "get_act_house_info_of_type", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mOrderView == null) {
                    return;
                }
                // House types arrive as a list of TV items inside the Result wrapper.
                Result<List<TV>> data = GsonUtils.parse(result, new TypeToken<Result<List<TV>>>(){}.getType());
                mOrderView.hideLoading();
                if (StringUtils.isResponseOK(data.code)) {
                    mOrderView.getActHouseInfoOfType(data.data);
                } else {
                    mOrderView.showError(data.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mOrderView == null) {
                    return;
                }
                mOrderView.showError("服务器开小差");
            }
        });
    }

    /**
     * Nulling both fields releases the view and context; pending callbacks then see the null view
     * and return early.
     */
    @Override
    public void onDestroy() {
        mCxt = null;
        mOrderView = null;
    }
}
