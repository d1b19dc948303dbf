/*
 * Fetches the server's current time with a Volley GET and passes its now value to the view.
 * Connectivity is checked first; with no network, an error response or a failing request, only a
 * toast is shown and the view gets nothing. The subscription set is only ever unsubscribed in
 * onDestroy.
 */
package com.quadevio.aijiaxiaomei.ui.base.mvp;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.data.base.IPresenter;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerTime;
import com.quadevio.aijiaxiaomei.data.http.VolleyInterface;
import com.quadevio.aijiaxiaomei.data.http.VolleyManager;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;

import rx.subscriptions.CompositeSubscription;

public class ServerTimePresenter implements IPresenter {
    private ServerTimeView mPicView;
    private CompositeSubscription mSubscriptions;
    private Context mContext;

    public ServerTimePresenter(ServerTimeView picView,Context context){
        mPicView = picView;
        mSubscriptions = new CompositeSubscription();
        this.mContext = context;
    }

    public void getServerTime() {
        // With no network the request is not sent at all.
        if (!AppController.getInstance().isNetworkConnected()) {
            T.showShort("网络不给力");
            return;
        }
        StringBuilder url_find = new StringBuilder(StringUtils.urlMigrate("home/serverTime.do?"));
        VolleyManager.RequestGet(url_find.toString(), "get_activity_detail", new VolleyInterface(mContext) {

            @Override
            public void onMySuccess(String result) {
                // The TypeToken keeps the generic Result<ServerTime> type at runtime so Gson can
                // fill the data field.
                Result<ServerTime> serverTimeResult = (Result<ServerTime>) GsonUtils.parse(result,new TypeToken<Result<ServerTime>>(){}.getType());
                // Only a code accepted by isResponseOK reaches the view; otherwise the server's
                // msg is shown.
                if (StringUtils.isResponseOK(serverTimeResult.code)) {
                    mPicView.getServerTime(serverTimeResult.data.now);
                } else {
                    T.showShort(serverTimeResult.msg);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                T.showShort("服务器开小差");
            }

        });
    }


    /**
     * Unsubscribes the composite only; the Volley request from getServerTime is not cancelled
     * here.
     */
    @Override
    public void onDestroy() {
        if(mSubscriptions!=null && !mSubscriptions.isUnsubscribed()){
            mSubscriptions.unsubscribe();
        }
    }

}
