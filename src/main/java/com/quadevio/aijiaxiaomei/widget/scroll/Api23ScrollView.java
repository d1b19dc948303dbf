/*
 * A plain ScrollView with the three standard constructors and no added behaviour, so layouts can
 * refer to this class.
 */
package com.quadevio.aijiaxiaomei.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 布局中使用的ScrollView（原为 API 23 以下的滑动监听，调用方只用到 smoothScrollTo）。
 */
public class Api23ScrollView extends ScrollView {

    public Api23ScrollView(Context context) {
        super(context);
    }

    public Api23ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Api23ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
