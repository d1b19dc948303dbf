/*
 * Displays grid images with Glide, showing the iv_reading placeholder until each image loads.
 */
package com.quadevio.aijiaxiaomei.widget.nineview;

import android.content.Context;
import android.widget.ImageView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.io.File;

/**
 * ImageLoader 图片加载类定义
 */
public class NineImageLoader implements NineImageLayout.ImageLoader{
    @Override
    public void onDisplayImage(Context context, ImageView imageView, String url) {
        // Strings that StringUtils.isHttp accepts load from the network, and anything else is
        // treated as a local file path.
        if (StringUtils.isHttp(url)) {
            GlideUtils.loadImage(url,R.drawable.iv_reading,imageView);
        } else {
            GlideUtils.loadImage(new File(url),R.drawable.iv_reading,imageView);
        }
    }
}
