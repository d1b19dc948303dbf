/*
 * Loads the camera-monitor setup data and paged camera lists for the current zone, and hands the
 * parsed results to a MonitorListView. Each request builds a relative path that carries the
 * "zone_id" read from AppConfig, turns it into a URL with StringUtils.urlMigrate, and sends a
 * tagged GET through VolleyManager. Each response is a JSON envelope with "code", "data" and
 * "msg". When StringUtils.isResponseOK accepts the code, the "data" text is parsed with Gson and
 * passed to the view; otherwise "msg" goes to T.showShort. Transport errors are only logged
 * through L.
 */
package com.quadevio.aijiaxiaomei.ui.video.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.data.entitys.video.CameraVO;
import com.quadevio.aijiaxiaomei.data.entitys.video.MonitorInitVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class MonitorListPresenter implements IPresenter {
    /**
     * Target of both success callbacks; it is set once in the constructor and never cleared.
     */
    private MonitorListView mListView;
    /**
     * Passed to every VolleyInterface so each request callback gets a Context.
     */
    private Context mContext;

    public MonitorListPresenter(MonitorListView view, Context context) {
        this.mListView = view;
        this.mContext = context;
    }

    @Override
    public void onDestroy() {

    }

    public void init() {
        // The zone id is read from AppConfig on each call, so a zone change takes effect on the
        // next init.
        String path = "camera/init?zoneId=" + AppConfig.getInstance().getKeyInt("zone_id");
        String url = StringUtils.urlMigrate(path);

        VolleyManager.RequestGet(url, "video_init", new VolleyInterface(this.mContext) {
            @Override
            public void onMySuccess(String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String code = jsonobject.optString("code");
                    if (StringUtils.isResponseOK(code)) {
                        // The response variable is reused to hold only the "data" field, which
                        // Gson then parses as a MonitorInitVO.
                        response = jsonobject.optString("data");
                        MonitorInitVO monitorInitVO = new Gson().fromJson(response, MonitorInitVO.class);
                        MonitorListPresenter.this.mListView.monitorInit(monitorInitVO);
                    } else {
                        T.showShort(jsonobject.optString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                L.e(volleyError.getMessage());
            }
        });
    }

    public void getCameraList(int num) {
        // The page size is fixed at 20; for example, zone 5 and num 2 give
        // "camera/getCameras?zoneId=5&pageNum=2&pageSize=20".
        String path = "camera/getCameras?zoneId=" + AppConfig.getInstance().getKeyInt("zone_id") + "&pageNum=" + num + "&pageSize=20";
        String url = StringUtils.urlMigrate(path);
        VolleyManager.RequestGet(url, "get_camera_list", new VolleyInterface(this.mContext) {
            @Override
            public void onMySuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    if (StringUtils.isResponseOK(code)) {
                        response = jsonObject.optString("data");
                        // An anonymous TypeToken subclass keeps the generic Page<CameraVO> type,
                        // which a plain class literal would lose to erasure.
                        Type type = (new TypeToken<Page<CameraVO>>() {
                        }).getType();
                        // The cast is unchecked; it relies on GsonUtils.parse building an object
                        // of the given type.
                        Page<CameraVO> page = (Page<CameraVO>) GsonUtils.parse(response, type);
                        MonitorListPresenter.this.mListView.getCameraList(page);
                    } else {
                        T.showShort(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    L.e(e.getMessage());
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                L.e(volleyError.getMessage());
            }
        });
    }
}
