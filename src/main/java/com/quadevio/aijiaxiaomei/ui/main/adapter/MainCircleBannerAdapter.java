/*
 * Builds a rounded image per home carousel entry and opens the entry's H5 page on tap. The image
 * comes from img, or a bundled banner drawable when img is empty. A tap logs an analytics event
 * and stops on a null url. It then sends users without a positive uid to login, and otherwise
 * checks the AppConfig status in isStatus before calling Utils.startH5 with the routing fields
 * taken from the entry.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.home.IndexTurnEntity;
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

public class MainCircleBannerAdapter implements LBaseAdapter<IndexTurnEntity> {

    private Activity mContext;

    public MainCircleBannerAdapter(Activity context) {
        this.mContext = context;
    }

    @Override
    public View getView(LMBanners banner, Context context, int position, final IndexTurnEntity data) {
        RoundImageView imageView = new RoundImageView(context);
        imageView.setBorderWidth(0);
        imageView.setCornerRadius(4);
        // An empty img shows iv_banner_first. A non-empty one is loaded by address with iv_reading
        // as the extra drawable argument.
        if (StringUtils.isEmpty(data.img)) {
            GlideUtils.loadImage(R.drawable.iv_banner_first, imageView);
        } else {
            GlideUtils.loadImage(data.img, R.drawable.iv_reading, imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "index_banner_click");
                // Only null stops the tap here, after the event has been sent; an empty url
                // continues to the login and status checks.
                if (data.url == null) {
                    return;
                }
                if (AppConfig.getInstance().getUid() > 0) {
                    if (isStatus()) return;
                    // Every routing value comes from the entry: aid, type, url, title, bizId,
                    // bizType and referId, with indexTurnId as the last argument.
                    Utils.startH5(mContext, data.aid, data.type,
                            data.url, data.title, data.bizId, true, true, data.bizType, data.referId, data.indexTurnId);
                } else {
                    Utils.gotoActWithAni(mContext, new Intent(mContext, NewLoginActivity.class));
                }
            }
        });
        return imageView;
    }

    /**
     * Returns true when the tap must be stopped. Status 0 opens a DialogConfirm for the current
     * uid. Any other status at or below 1 shows the waiting toast, and statuses above 1 let the
     * page open.
     */
    private boolean isStatus() {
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
