/*
 * Builds one view per CircleBanner for the LMBanners carousel. The view is inflated from
 * item_banner_image_view, and its inner image shows the banner's image address or a bundled
 * drawable when that is empty. A tap on the image logs an analytics event. Users without a
 * positive uid go to login. Otherwise the AppConfig status gate in isStatus decides whether
 * Utils.startH5 opens the page described by the banner's fields.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.common.AppConfig;
import com.quadevio.aijiaxiaomei.data.entitys.circle.CircleBanner;
import com.quadevio.aijiaxiaomei.ui.register.NewLoginActivity;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.util.T;
import com.quadevio.aijiaxiaomei.util.Utils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LBaseAdapter;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;
import com.quadevio.aijiaxiaomei.widget.dialog.DialogConfirm;
import com.umeng.analytics.MobclickAgent;

public class NeibUrlImgAdapter implements LBaseAdapter<CircleBanner> {
 private Activity mContext;

    public NeibUrlImgAdapter(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.mContext = (Activity) context;
    }

    @Override
    public View getView(LMBanners banner, Context context, int position, final CircleBanner data) {
        // Inflation uses the stored Activity, not the context argument. The click listener goes on
        // the inner id_image view, not on the inflated root.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_banner_image_view, null);
        ImageView imageView = view.findViewById(R.id.id_image);
        String imag = data.getImage();
        // The negated isNotEmpty picks the local drawable for an empty image; otherwise the
        // address is loaded with iv_reading as the extra drawable argument.
        if (!StringUtils.isNotEmpty(imag)) {
            GlideUtils.loadImage(R.drawable.iv_banner_first, imageView);
        } else {
            GlideUtils.loadImage(imag, R.drawable.iv_reading, imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "index_banner_click");
                // There is no url check in this adapter. Every tap by a user with a positive uid
                // who passes isStatus reaches startH5, and the banner's own id is the last
                // argument.
                if (AppConfig.getInstance().getUid() > 0) {
                    if (isStatus()) return;

                    Utils.startH5(mContext, data.getAid(), data.getType(),
                            data.getUrl(), data.getTitle(), data.getBizId(), true, true, data.getBizType(), data.getReferId(), data.getId());
                } else {
                    Utils.gotoActWithAni(mContext, new Intent(mContext, NewLoginActivity.class));
                }
            }
        });
        return view;
    }

    /**
     * true 已被拦截，禁止跳转页面
     */
    private boolean isStatus() {
        // Status 0 opens the confirm dialog and other values at or below 1 show the waiting toast.
        // Either way the method returns true and the tap stops.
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
