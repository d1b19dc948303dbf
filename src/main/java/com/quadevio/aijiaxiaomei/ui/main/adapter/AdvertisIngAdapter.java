/*
 * Builds one rounded image per banner entry for the LMBanners carousel and handles taps on it. The
 * entry's banner address is loaded, or a bundled banner drawable is used when it is empty. A tap
 * logs an analytics event and stops if the entry has no url. A user whose uid is not positive is
 * sent to the login screen. Otherwise isStatus, which reads the shared AppConfig status, decides
 * whether the url opens in an H5 page through Utils.startH5.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.home.AllDataEntity;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LBaseAdapter;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.quadevio.aijiaxiaomei.widget.image.RoundImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 标题：首页广告banner
 */

public class AdvertisIngAdapter implements LBaseAdapter<AllDataEntity> {

    private Activity mContext;

    public AdvertisIngAdapter(Context context) {
        // The cast means the adapter must be built with an Activity; any other Context throws
        // ClassCastException here.
        this.mContext = (Activity) context;
    }

    @Override
    public View getView(LMBanners banner, Context context, int position, final AllDataEntity data) {
        RoundImageView imageView = new RoundImageView(context);
        imageView.setBorderWidth(0);
        imageView.setCornerRadius(4);
        // Both calls go through GlideUtils. An empty banner shows iv_banner_first. A non-empty one
        // is loaded with iv_reading passed as the extra drawable argument.
        if (!StringUtils.isNotEmpty(data.banner)) {
            GlideUtils.loadImage(R.drawable.iv_banner_first, imageView);
        } else {
            GlideUtils.loadImage(data.banner, R.drawable.iv_reading, imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "index_banner_click");
                // Only a null url ends the tap, and the analytics event above has already been
                // sent. An empty but non-null url still goes on.
                if (data.url == null) {
                    return;
                }
                // A uid above zero counts as signed in; zero or a negative uid goes to login.
                if (AppConfig.getInstance().getUid() > 0) {
                    if (isStatus()) return;
                    // The type arguments 1 and 1 and the "ADVERTISE" tag are fixed for every
                    // entry; only url, title and id come from the data.
                    Utils.startH5(mContext, 1, 1, data.url,
                            data.title, data.id, true, true, "ADVERTISE", 0, 0);
                } else {
                    Utils.gotoActWithAni(mContext, new Intent(mContext, NewLoginActivity.class));
                }
            }
        });
        return imageView;
    }

    /**
     * true 已被拦截，禁止跳转页面
     */
    private boolean isStatus() {
        // Any status up to 1 blocks navigation. Status 0 opens a DialogConfirm for the current
        // uid, and every other value at or below 1, negatives included, shows the waiting toast.
        if (AppConfig.getInstance().getStatus() <= 1) {
            if (AppConfig.getInstance().getStatus() == 0) {
                new DialogConfirm(mContext, AppConfig.getInstance().getUid()).show();
            } else {
                T.showShort("认证中，请耐心等待");
            }
            return true;
        }
        return false;
    }
}
