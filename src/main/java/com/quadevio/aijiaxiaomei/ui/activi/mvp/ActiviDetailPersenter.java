/*
 * Backs an activity detail screen through ActiviDetailView. It loads the detail record, pages
 * through its evaluations twenty at a time, and posts a like or unlike. Each method checks
 * connectivity, shows loading, sends a Volley request and parses the reply into a Result. OK codes
 * feed the view (for the like, only a log line) and other codes show the server message. Nulling
 * the view in onDestroy makes any later response return at once.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActDetailEvalItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviDetailVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviDetailView;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ActiviDetailPersenter implements IPresenter{
    private Context mCxt;
    private ActiviDetailView mDetailView;

    public ActiviDetailPersenter(Context cxt, ActiviDetailView detailView) {
        this.mDetailView = detailView;
        this.mCxt = cxt;
    }

    /**
     * 获取活动详情
     */
    public void getActiviDetail(int detailId) {
        //没有网络
        if (!AppController.getInstance().isNetworkConnected()) {
            mDetailView.showError("网络不给力");
            return;
        }

        // Only the path goes through urlMigrate; the parameter is appended afterwards, so detailId
        // 42 gives ...detail.do?detailId=42.
        String url = StringUtils.urlMigrate("marketingActivity/detail.do?") + "detailId=" + detailId;
        mDetailView.showLoading();

        VolleyManager.RequestGet(url, "get_activity_detail", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mDetailView == null) return;
                Result<ActiviDetailVO> data = GsonUtils.parse(result
                        , new TypeToken<Result<ActiviDetailVO>>() {
                }.getType());
                mDetailView.hideLoading();
                if (StringUtils.isResponseOK(data.code)) {
                    mDetailView.getActiviDetail(data.data);
                } else {
                    mDetailView.showError(data.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mDetailView == null) return;
                mDetailView.showError("服务器开小差");
            }
        });
    }

    /**
     * 分页查询评价
     */
    public void getActiviEvaluateLisgByPage(int detailId, int pageNum) {
        //没有网络
        if (!AppController.getInstance().isNetworkConnected()) {
            mDetailView.showError("网络不给力");
            return;
        }

        // Page size is fixed at 20; pageNum 3 produces
        // ...evaPageList.do?detailId=..&pageNum=3&pageSize=20.
        String url = StringUtils.urlMigrate("marketingActivity/evaPageList.do?")
                + "detailId=" + detailId
                + "&pageNum=" + pageNum
                + "&pageSize=20";
        mDetailView.showLoading();

        VolleyManager.RequestGet(url, "get_activity_detail_eval_by_page", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mDetailView == null) return;
                // Evaluations come back as a Page inside the Result, and the whole Page is handed
                // to getActiviEvalList.
                Result<Page<ActDetailEvalItemVO>> data = GsonUtils.parse(result
                        , new TypeToken<Result<Page<ActDetailEvalItemVO>>>() {
                }.getType());
                mDetailView.hideLoading();
                if (StringUtils.isResponseOK(data.code)) {
                    mDetailView.getActiviEvalList(data.data);
                } else {
                    mDetailView.showError(data.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mDetailView == null) return;
                mDetailView.showError("服务器开小差");
            }
        });
    }

    /**
     * 点赞/取消点赞
     */
    public void postRequestOrCancelZan(String bizType, int bizId) {
        //没有网络
        if (!AppController.getInstance().isNetworkConnected()) {
            mDetailView.showError("网络不给力");
            return;
        }

        // Form parameters for the POST; bizId is turned into text because the map holds only
        // strings.
        Map<String, String> map = new HashMap<>();
        map.put("bizType", bizType);
        map.put("bizId", String.valueOf(bizId));

        String url = StringUtils.urlMigrate("biz/like.do");
        mDetailView.showLoading();

        // No like or unlike flag is sent: the request carries only bizType and bizId.
        VolleyManager.RequestPost(url, "post_act_request_or_cancel_zan", map, new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                if (mDetailView == null) return;
                Result<Integer> data = GsonUtils.parse(result, new TypeToken<Result<Integer>>() {
                }.getType());
                mDetailView.hideLoading();
                if (StringUtils.isResponseOK(data.code)) {
                    // On success the view receives only hideLoading; the outcome is written to the
                    // log.
                    L.e("点赞/取肖,成功... ...");
                } else {
                    mDetailView.showError(data.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mDetailView == null) return;
                mDetailView.showError("服务器开小差");
            }
        });
    }

    @Override
    public void onDestroy() {
        // After this, every callback in this class returns on its null-view check.
        mCxt = null;
        mDetailView = null;
    }
}
