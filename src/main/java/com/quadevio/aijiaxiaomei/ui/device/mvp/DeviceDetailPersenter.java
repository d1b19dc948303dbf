/*
 * Fetches one device's details for a DeviceDetailView. getDeviceDetail sends a GET through
 * VolleyManager and checks the response's code. On success it parses the "data" field into a
 * DeviceDetailVO and passes it to the view; otherwise it passes the server's "msg" to showError.
 * onDestroy drops the view and context so that later callbacks return early.
 */
package com.quadevio.aijiaxiaomei.ui.device.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.quadevio.aijiaxiaomei.data.entitys.device.DeviceDetailVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情 接口具体实现类
 */
public class DeviceDetailPersenter {

    private Context mContext;
    private DeviceDetailView mDetailView;

    public DeviceDetailPersenter(Context context, DeviceDetailView view){

        mContext = context;
        mDetailView = view;

    }

    /**
     * 获取设备详情
     */
    public void getDeviceDetail(String url){

        VolleyManager.RequestGet(url, "get_device_list", new VolleyInterface(mContext) {
            @Override
            public void onMySuccess(String result) {
                // The view is null after onDestroy; returning here keeps a late response from
                // touching a closed screen.
                if (mDetailView == null) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    // A failing code shows the server's msg as a toast; a body that is not valid
                    // JSON is only logged, through showError with toast set to false.
                    if(StringUtils.isResponseOK(response.optString("code"))){
                        String data = response.optString("data");
                        DeviceDetailVO vo = new Gson().fromJson(data, DeviceDetailVO.class);
                        mDetailView.getDeviceDetail(vo);
                    }else{
                        mDetailView.showError(true, response.optString("msg"));
                    }
                } catch (JSONException e) {
                    mDetailView.showError(false, e.getMessage());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or server failures show a fixed toast and never reach the view, so the
                // screen is not told to change.
                T.showShort("服务器开小差");
            }
        });

    }

    public void onDestroy(){
        mDetailView = null;
        mContext = null;
    }

}
