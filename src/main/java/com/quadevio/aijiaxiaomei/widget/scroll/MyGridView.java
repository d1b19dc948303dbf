/*
 * A NoScrollGridView under another name that adds only constructors, so it too measures to the
 * full height of its content.
 */
package com.quadevio.aijiaxiaomei.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页等处使用的不滚动GridView，与 NoScrollGridView 相同。
 */
public class MyGridView extends NoScrollGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
