/*
 * Fetches a person list over HTTP and passes the parsed entries to a PersonView. getPersonDatas
 * first checks connectivity and only shows a toast when offline. Otherwise it builds a GET URL
 * from the filter and, unless itemId is "-1", a category id. It then parses the response's data
 * field into PersonDepart objects and hands them to the view. Server errors, non-OK codes and
 * parse failures end in a toast or a log line, and the view is not called in those cases.
 */
package com.quadevio.aijiaxiaomei.ui.selected.mvp;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.chooise.PersonDepart;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectedPersenter implements IPresenter {

    private Activity mContext;
    private PersonView mSlectedView;

    public SelectedPersenter(Context context, PersonView slectedfragment) {
        // The context must be an Activity or construction throws ClassCastException; the Activity
        // is needed for runOnUiThread and for the Volley callback.
        this.mContext = (Activity) context;
        this.mSlectedView = slectedfragment;
    }

    @Override
    public void onDestroy() {

    }

    public void getPersonDatas(int num_15, String filter, String itemId) {
        if (!AppController.getInstance().isNetworkConnected()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    T.showShort("网络不给力");
                }
            });
        } else {
            String url = "selectUser/selectUserSimple.do?" + "filter=" + filter;
            // "-1" means no category restriction: filter "a" with itemId "7" gives
            // "selectUser/selectUserSimple.do?filter=a&categoryIdStr=7", while itemId "-1" stops
            // after "filter=a".
            if (!"-1".equals(itemId)) {
                url = url + "&categoryIdStr=" + itemId;
            }
            VolleyManager.RequestGet(StringUtils.urlMigrate(url), "get_person_list", new VolleyInterface(mContext) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        JSONObject response = new JSONObject(result);
                        String code = response.optString("code");
                        if (StringUtils.isResponseOK(code)) {
                            // Only a response whose code passes isResponseOK reaches the view; the
                            // data field is read as a string and parsed by fastjson into
                            // PersonDepart objects.
                            List<PersonDepart> personlist = JSON.parseArray(response.optString("data"), PersonDepart.class);
                            mSlectedView.getPersons(personlist);
                        } else {
                            T.showShort(response.optString("msg"));
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged, so the view gets no callback and keeps
                        // whatever it showed before.
                        L.e(e.getMessage());
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    T.showShort("服务器开小差");
                    L.e(error.getMessage());
                }
            });
        }
    }
}
