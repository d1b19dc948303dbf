/*
 * Subclass of the widget.image CircleImageView that only forwards its constructors, so it draws
 * exactly like that class while being a separate type in this package.
 */
package com.quadevio.aijiaxiaomei.widget.image.head;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 头像行（LineHeadLayout、CoverView 等）使用的圆形头像，与 widget.image.CircleImageView 是同一实现。
 */
public class CircleImageView extends com.quadevio.aijiaxiaomei.widget.image.CircleImageView {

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
