/*
 * Loads the activity list one page at a time for an ActiviListView. getActiviLisgByPage checks
 * connectivity, shows loading and issues a GET for the requested page of 20. On a reply it parses
 * a Result holding a Page of list items, hides loading, and either hands the page to the view or
 * shows the server message. onDestroy clears the view and context so a late reply is dropped.
 */
package com.quadevio.aijiaxiaomei.ui.activi.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.activi.ActiviListItemVO;
import com.quadevio.aijiaxiaomei.data.entitys.base.Page;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.ui.activi.mvp.view.ActiviListView;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

public class ActiviListPersenter implements IPresenter {
    private Context mCxt;
    private ActiviListView mListView;

    public ActiviListPersenter(Context cxt, ActiviListView listView) {
        this.mListView = listView;
        this.mCxt = cxt;
    }

    /**
     * 获取活动列表
     */
    public void getActiviLisgByPage(int pageNum) {
        //没有网络
        if (!AppController.getInstance().isNetworkConnected()) {
            mListView.showError("网络不给力");
            return;
        }

        // pageNum 2 produces marketingActivity/pageList.do?pageNum=2&pageSize=20 behind the
        // migrated prefix; the page size is fixed here.
        String url = StringUtils.urlMigrate("marketingActivity/pageList.do?")
                + "pageNum=" + pageNum
                + "&pageSize=20";
        mListView.showLoading();

        VolleyManager.RequestGet(url, "get_activity_list_by_page", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(String result) {
                // A null view means onDestroy already ran; the reply is dropped without hiding
                // loading.
                if (mListView == null) return;
                Result<Page<ActiviListItemVO>> data = GsonUtils.parse(result
                        , new TypeToken<Result<Page<ActiviListItemVO>>>() {
                }.getType());
                mListView.hideLoading();
                if (StringUtils.isResponseOK(data.code)) {
                    mListView.getActiviListByPage(data.data);
                } else {
                    mListView.showError(data.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (mListView == null) return;
                // Volley failures show one fixed message in place of the error's detail.
                mListView.showError("服务器开小差");
            }
        });
    }

    @Override
    public void onDestroy() {
        mCxt = null;
        mListView = null;
    }
}
