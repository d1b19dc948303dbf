/*
 * Fetches the department list over Volley and hands the parsed result to a CompView.
 * getDepartments issues a GET with a callback for success and for error. A response whose code
 * passes StringUtils.isResponseOK has its data array parsed by fastjson into DepartmentVO objects
 * and passed to the view; any other code has the server's msg toasted. The view is held from
 * construction, and onDestroy releases nothing.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal.mvp;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.chooise.DepartmentVO;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptedPersenter implements IPresenter{

    private Context mContext;
    private CompView mCompView;

    public AcceptedPersenter(Context context, CompView compView){
        mContext = context;
        mCompView = compView;
    }

    public void getDepartments(int categoryId) {
        VolleyManager.RequestGet(StringUtils.urlMigrate("home/categoryOfZone.do?"), "get_department_list", new VolleyInterface(mContext) {
            @Override
            public void onMySuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (StringUtils.isResponseOK(object.optString("code"))) {
                        List<DepartmentVO> vos = JSON.parseArray(object.optString("data"),DepartmentVO.class);
                        mCompView.getDepartments(vos);
                    } else {
                        T.showShort(object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so in that case the view gets neither a list
                    // nor an error and no toast appears.
                    L.e(e.getMessage());
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                L.e(error.getMessage());
                // Transport failures log the Volley message and show a generic server-error toast
                // instead of the server's msg.
                T.showShort("服务器开小差");
            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
