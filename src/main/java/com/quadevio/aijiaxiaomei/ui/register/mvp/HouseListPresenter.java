/*
 * Requests the house blocks of one zone over HTTP through VolleyManager and passes the parsed
 * HouseInfosVO, with the caller's NetInterface, to HouseInfoView. Without a network connection it
 * only shows a toast. A reply whose code passes isResponseOK1 is parsed from its data field; any
 * other code shows the reply's msg; malformed JSON is only logged; a request error shows a fixed
 * toast. The view is called only on the success path.
 */
package com.quadevio.aijiaxiaomei.ui.register.mvp;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfosVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.widget.view.NetInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseListPresenter implements IPresenter {
    private Activity mContext;
    private HouseInfoView mSecondView;

    public HouseListPresenter(Context context, HouseInfoView secondView) {
        // The context is cast to Activity here so runOnUiThread can be used later; passing any
        // other Context fails at construction.
        this.mContext = (Activity) context;
        mSecondView = secondView;
    }

    @Override
    public void onDestroy() {

    }

    public void getHouseInfos(int zoneId, final NetInterface netInterface) {
        if (AppController.getInstance().isNetworkConnected()) {
            // For zoneId 12 the path is "house_code_query_block?zone_id=12", which StringUtils.url
            // turns into the request URL.
            String url = StringUtils.url("house_code_query_block"+"?zone_id="+zoneId);
            VolleyManager.RequestGet(url, "get_house_info_list", new VolleyInterface(mContext) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        if (StringUtils.isResponseOK1(obj.optString("code"))) {
                            // fastjson maps the data field straight onto HouseInfosVO.
                            HouseInfosVO houseInfosVO = JSON.parseObject(obj.optString("data"), HouseInfosVO.class);
                            mSecondView.getHouseInfos(houseInfosVO, netInterface);
                        } else {
                            T.showShort(obj.optString("msg"));
                        }
                    } catch (JSONException e) {
                        L.e(e.getMessage());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                }
            });
        } else {
            // The offline toast is posted to the UI thread so it displays correctly whichever
            // thread called this method.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        }
    }

}
