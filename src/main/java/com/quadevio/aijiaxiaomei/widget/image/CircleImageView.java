/*
 * Subclass of the de.hdodenhof CircleImageView that only forwards its three constructors, so all
 * round cropping and border drawing come from that library class.
 */
package com.quadevio.aijiaxiaomei.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像。圆形裁剪、描边由依赖库 de.hdodenhof.circleimageview.CircleImageView 完成，
 * 这里只保留项目中的类名（布局和代码里都按此类名使用）。
 * 注意：该库只支持 CENTER_CROP 缩放方式，不支持 adjustViewBounds。
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
