/*
 * Fetches and delivers the home screen's data to a MainView. getMainPageInfo loads the home page
 * from the server and can fall back to cached data. getDefaultPageInfo builds a menu locally
 * without any request. requestPostOfficePickup, getDeskTopDot and getMainTabTotalDot send one-off
 * requests for a pickup, the launcher badge and the tab corner-mark total. Calls that depend on a
 * user return early when the uid is not positive. onDestroy drops the view and context, so several
 * callbacks test the view for null before using it.
 */
package com.quadevio.aijiaxiaomei.ui.main.mvp;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.BasePresenter;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.entitys.home.HomeFuncEntity;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainDefModule;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainInfoVO;
import com.quadevio.aijiaxiaomei.data.entitys.home.MenuEntity;
import com.quadevio.aijiaxiaomei.data.entitys.home.MyTabEntity;
import com.quadevio.aijiaxiaomei.data.http.MyError;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.BadgeUtilDeskTop;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页逻辑
 */
public class MainPresenter extends BasePresenter {

    /**
     * Set in the constructor and nulled in onDestroy; responses can arrive after that, which is
     * why error paths check it for null.
     */
    private MainView mMainView;

    public MainPresenter(Activity cxt, MainView mainView) {
        super(cxt, mainView);
        mMainView = mainView;
    }

    /**
     * When hasCreateLoad is true, each failure path (non-OK code, exception while handling the
     * body, network error) also asks the view to show cached data.
     */
    public void getMainPageInfo(final boolean hasCreateLoad) {
        // With no network this reports the connect error and returns before any loading indicator
        // is shown.
        if (!AppController.getInstance().isNetworkConnected()) {
            mMainView.showError(MyError.CONNECT_EXCEPTION.msg);
            return;
        }

        // With no positive uid, only the loading indicator is hidden and no request is sent.
        if (AppConfig.getInstance().getUid() <= 0) {
            mMainView.hideLoading();
            return;
        }

        StringBuilder builder = new StringBuilder(StringUtils.urlMigrate("consumerHome/consumerHomeV5.do"));
        String url = builder.toString();

        mMainView.showLoading();
        VolleyManager.RequestGet(url , "get_main_page_info", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(final String result) {
              try {
                  // Loading is hidden before parsing, so it is already dismissed if the JSON parse
                  // throws and the catch branch runs.
                  mMainView.hideLoading();
                  final JSONObject object = new JSONObject(result);
                  if (StringUtils.isResponseOK(object.getString("code"))) {
                      // The "data" field is mapped onto MainInfoVO by GsonUtils and passed to the
                      // view whole.
                      MainInfoVO mainInfoVO = GsonUtils.parse(object.optString("data"), MainInfoVO.class);
                      mMainView.getMainInfo(mainInfoVO);
                  } else {
                      // The server's message is shown only when the config status is not 1; the
                      // cache fallback below does not depend on that status.
                      if (AppConfig.getInstance().getStatus() != 1)
                         mMainView.showError(object.getString("msg"));
                      if (hasCreateLoad)
                          mMainView.getMainInfoFromCache();
                  }
              }catch (Exception e) {
                  // Catches any exception, including a JSONException when "code" is missing, then
                  // logs it and uses the cache only for the hasCreateLoad case.
                  L.e("首页解析出错:" + e.getMessage());
                  if (hasCreateLoad && null != mMainView)
                      mMainView.getMainInfoFromCache();
              }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (null == mMainView)
                    return;
                mMainView.showError(MyError.SERVER_ERROR.msg);
                if (hasCreateLoad)
                    mMainView.getMainInfoFromCache();
            }
        });
    }

    /**
     * 获取默认首页数据
     */
    public void getDefaultPageInfo() {
        // Builds home data with one MenuEntity per MainDefModule index; for example, a size of 3
        // gives menu entries for indexes 0, 1 and 2, each with that index's name and icon.
        MainInfoVO vo =  new MainInfoVO();
        vo.homeFunc = new HomeFuncEntity();
        MainDefModule module = new MainDefModule();
        int size = module.getSize();
        vo.homeFunc.menu = new ArrayList<>(size);
        for (int i = 0;i<size;i++) {
            MenuEntity menu = new MenuEntity();
            menu.name = module.getModuleName(i);
            menu.iconResId = module.getIcon(i);
            vo.homeFunc.menu.add(menu);
        }

        mMainView.getMainInfo(vo);
    }


    /**
     * 取件
     */
    public void requestPostOfficePickup(String timeStamp) {
        if (!AppController.getInstance().isNetworkConnected()) {
            mMainView.showError(MyError.CONNECT_EXCEPTION.msg);
            return;
        }
        // timeStamp is appended as the time query value; for example, "123" gives
        // "postOffice/scan.do?time=123" before urlPostOffice builds the full URL.
        String url = StringUtils.urlPostOffice("postOffice/scan.do?time="+timeStamp);
        VolleyManager.RequestGet(url , "request_post_office_pickup", new VolleyInterface(mCxt) {
            @Override
            public void onMySuccess(final String result) {
                // Only a non-OK response reaches the view, through showError; an OK response
                // triggers no view callback.
                Result result1 = GsonUtils.parse(result, Result.class);
                if(!StringUtils.isResponseOK(result1.code) && null != mMainView) {
                    mMainView.showError(result1.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                if (null != mMainView)
                    mMainView.showError("取件失败");
                L.e(error.toString());
            }
        });
    }

    /**
     * 获取桌面小红点
     */
    public void getDeskTopDot() {
        if (AppConfig.getInstance().getUid() <= 0)
            return;

        baseRequestGet(StringUtils.urlMigrate("consumerHome/cornerMarkV2.do"), "get_module_count", result -> {
            try {
                JSONObject object = new JSONObject(result);
                if (StringUtils.isResponseOK(object.getString("code"))) {
                    JSONObject data = object.optJSONObject("data");
                    // optInt yields 0 for a missing key, so absent counts add nothing; for
                    // example, pay 2, myOrder 0 and workorder 1 give a count of 3.
                    int pay = data.optInt("1");
                    int myOrder =  data.optInt("3");
                    int workorder = data.optInt("15");
                    int count = pay + myOrder + workorder;

                    // A positive sum sets the launcher badge to that number; zero or less clears
                    // it.
                    if(count > 0)
                        BadgeUtilDeskTop.setBadgeCount(mCxt, count);
                    else
                        BadgeUtilDeskTop.resetBadgeCount(mCxt);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sums cornerMark over every entry in every group of the tab menu and reports the total to the
     * view.
     */
    public void getMainTabTotalDot() {
        if (AppConfig.getInstance().getUid() <= 0)
            return;

        baseRequestGet(StringUtils.urlMigrate("consumerHome/myTabMenu.do"), "get_main_tab_dot", result -> {
            try {
                JSONObject object = new JSONObject(result);
                if (StringUtils.isResponseOK(object.getString("code"))) {
                    String data = object.optString("data");

                    // The TypeToken keeps the nested generic type so Gson can build a list of
                    // lists.
                    List<List<MyTabEntity>> list = GsonUtils.parse(data, new TypeToken<List<List<MyTabEntity>>>(){}.getType());
                    int totalCount = 0;
                    for (List<MyTabEntity> list1: list) {
                        for (MyTabEntity myTabEntity:list1) {
                            // entries with id 12 are not counted
                            if(myTabEntity.id == 12)
                                continue;
                            // For example, groups [[id 1 mark 2, id 12 mark 5], [id 3 mark 1]]
                            // give 2 + 1 = 3, because the id-12 entry is skipped.
                            totalCount += myTabEntity.cornerMark;
                        }
                    }
                    // The total is reported even when it is 0, so the view can clear its
                    // indicator.
                    mMainView.getTabTotalCount(totalCount);
                }else {
                    mMainView.showError(object.getString("msg"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both references are dropped after the base cleanup; callbacks that test mMainView for
        // null then do nothing.
        mCxt = null;
        mMainView = null;
    }
}
