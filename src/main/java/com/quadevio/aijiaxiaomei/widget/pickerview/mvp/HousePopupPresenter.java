/*
 * Fetches the house list for one zone over HTTP and reports either the parsed data or an error
 * message to a HousePopupView. getHouseInfo checks connectivity first, then builds a GET URL with
 * the zone id appended and sends it through VolleyManager under a request tag. The callback parses
 * the JSON into Result<HouseInfosVO> and hands the data or the server's msg to the view that was
 * given at construction.
 */
package com.quadevio.aijiaxiaomei.widget.pickerview.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.entitys.house.HouseInfosVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.lang.reflect.Type;

public class HousePopupPresenter {
    private HousePopupView mHouseView;
    private Context mCxt;
    public HousePopupPresenter(Context cxt,HousePopupView housePopupView){
        this.mHouseView = housePopupView;
        this.mCxt = cxt;
    }
    public void getHouseInfo(int zoneId){
        // When offline it returns before any request is made, so the view only gets the fixed
        // network message.
        boolean mflag = AppController.getInstance().isNetworkConnected();
        if(!mflag){
            mHouseView.showError("网络不给力");
            return;
        }
        String url = StringUtils.urlMigrate("marketingActivity/houseOfZone?zoneId=")+zoneId;
        VolleyManager.RequestGet(url, "get_zone_house_list", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson can fill
                // data as a HouseInfosVO and not as a raw map.
                Type type = new TypeToken<Result<HouseInfosVO>>() {}.getType();
                Result<HouseInfosVO> result1 = (Result<HouseInfosVO>) GsonUtils.parse(result, type);
                // Any code that is not OK sends the server's msg to the view, and the data is not
                // delivered.
                if (StringUtils.isResponseOK(result1.code)) {
                    mHouseView.getHouseInfos(result1.data);
                } else {
                    mHouseView.showError(result1.msg);
                }
            }
            @Override
            public void onMyError(VolleyError error) {
                mHouseView.showError("服务器开小差");
            }
        });
    }
    public void onDestroy() {

    }
}
