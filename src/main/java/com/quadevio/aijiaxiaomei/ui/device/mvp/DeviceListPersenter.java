/*
 * Loads the device list for a DeviceListView. getDeviceList sends a GET through VolleyManager and
 * checks the response's code. On success it parses the "data" JSON array into DeviceVO objects and
 * passes the list to the view; otherwise it hands the server's "msg" to showError. onDestroy
 * clears the view and context, after which success callbacks return without doing anything.
 */
package com.quadevio.aijiaxiaomei.ui.device.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.data.entitys.device.DeviceVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表 接口具体实现类
 */
public class DeviceListPersenter {

    private Context mContext;
    private DeviceListView mDeviceView;

    public DeviceListPersenter(Context context, DeviceListView view){

        mContext = context;
        mDeviceView = view;

    }

    /**
     * 获取设备列表
     */
    public void getDeviceList(String url){

        VolleyManager.RequestGet(url, "get_device_list", new VolleyInterface(mContext) {
            @Override
            public void onMySuccess(String result) {
                // After onDestroy the view is null, so a response for a closed screen is discarded
                // here.
                if(mDeviceView == null) return;
                try {
                    JSONObject response = new JSONObject(result);
                    if(StringUtils.isResponseOK(response.optString("code"))){
                        String data = response.optString("data");
                        // The TypeToken keeps the generic element type that a plain class literal
                        // would lose, so Gson builds DeviceVO objects for each array element.
                        List<DeviceVO> list = new Gson().fromJson(data, new TypeToken<ArrayList<DeviceVO>>(){}.getType());
                        mDeviceView.getDeviceList(list);
                    }else{
                        // A rejected request shows the server's msg as a toast; a malformed body
                        // is only logged, with toast set to false.
                        mDeviceView.showError(true, response.optString("msg"));
                    }
                } catch (JSONException e) {
                    mDeviceView.showError(false, e.getMessage());
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or server failures only show a fixed toast; the view keeps whatever it
                // displayed before.
                T.showShort("服务器开小差");
            }
        });

    }

    public void onDestroy(){
        // Releasing both references stops this presenter from holding the activity after it is
        // destroyed.
        mDeviceView = null;
        mContext = null;
    }

}
