/*
 * Builds a rounded image per activity entry for the LMBanners carousel and opens the activity
 * detail screen on tap. The image comes from the entry's pic, or a bundled banner drawable when
 * pic is empty. A tap logs an analytics event, sends users without a positive uid to login, and
 * runs the AppConfig status gate in isStatus before it starts ActiviDetailActivity.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.home.MainActVO;
import com.quadevio.aijiaxiaomei.ui.activi.ActiviDetailActivity;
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

public class MainActBannerAdapter implements LBaseAdapter<MainActVO> {

    private Activity mContext;

    public MainActBannerAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public View getView(LMBanners banner, Context context, int position, final MainActVO data) {
        RoundImageView imageView = new RoundImageView(context);
        imageView.setBorderWidth(0);
        imageView.setCornerRadius(4);
        // Both branches load through GlideUtils. An empty pic falls back to the local drawable;
        // otherwise the overload that takes the view's context is used.
        if (StringUtils.isEmpty(data.pic)) {
            GlideUtils.loadImage(R.drawable.iv_banner_first, imageView);
        } else {
            GlideUtils.loadImage(context, data.pic, imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "index_banner_click");
                // The tap guard tests pic, not a url. A null pic ends the tap after the event is
                // logged, while an empty, non-null pic shows the placeholder and still navigates.
                if (data.pic == null) {
                    return;
                }
                // Only a positive uid reaches the status gate and the detail screen; zero or below
                // opens the login screen.
                if (AppConfig.getInstance().getUid() > 0) {
                    //拦截
                    if (isStatus()) return;

                    Intent intent = new Intent(mContext, ActiviDetailActivity.class);
                            // The detail screen gets the entry's bizId under the "act_detail_id"
                            // extra, so the key and the id field must stay in step with each
                            // other.
                            intent.putExtra("act_detail_id", data.bizId);
                    Utils.gotoActWithAni(mContext, intent);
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
        // Status 0 shows the confirm dialog and any other value at or below 1 shows the waiting
        // toast. Both return true, so the caller returns before starting any screen.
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
