/*
 * Turns each banner string into a full-size, stretched image for the LMBanners carousel. Strings
 * that StringUtils.isHttp accepts are loaded as addresses; any other string is read as a drawable
 * resource id.
 */
package com.quadevio.aijiaxiaomei.ui.main.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LBaseAdapter;
import com.quadevio.aijiaxiaomei.widget.banner.lmbanner.LMBanners;

public class StringBannerAdapter implements LBaseAdapter<String> {

    @Override
    public View getView(LMBanners banner, Context context, int position, String data) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Filling the parent with FIT_XY stretches the picture over the whole slot, without
        // keeping its aspect ratio.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Any string that isHttp does not accept must be a decimal integer. Otherwise
        // Integer.valueOf throws NumberFormatException.
        if (StringUtils.isHttp(data)) {
            GlideUtils.loadImage(data, R.drawable.iv_banner_first, imageView);
        } else {
            // 非网络地址时按资源 id 处理
            GlideUtils.loadImage(Integer.valueOf(data).intValue(), R.drawable.iv_reading, imageView);
        }
        return imageView;
    }
}
