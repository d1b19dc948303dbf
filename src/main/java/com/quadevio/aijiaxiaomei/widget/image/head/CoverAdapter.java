package com.quadevio.aijiaxiaomei.widget.image.head;

import android.content.Context;
import android.widget.ImageView;

/**
 * 封面加载器
 * 用于定制图片加载需求
 */
public abstract class CoverAdapter<T> {
    /**
     * 加载图片的操作
     *
     * @param context 用于加载图片
     * @param image   目标
     * @param url     图片地址
     */
    public abstract void onLoadImage(Context context, ImageView image, String url);
}
