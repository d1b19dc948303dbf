/*
 * Fills the flow layout from a TagAdapter, rebuilding every tag view on each call. The adapter is
 * not kept, so data changes only appear after setAdapter is called again.
 */
package com.quadevio.aijiaxiaomei.widget.flow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 按 TagAdapter 排出一组标签的流式布局；adapter 的 setSelected 为 true 的标签 View 置为 selected，
 * 其背景/文字可用 selector 区分选中态。
 */
public class TagFlowLayout extends FlowLayout {

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            T item = adapter.getItem(i);
            View tagView = adapter.getView(this, i, item);
            tagView.setSelected(adapter.setSelected(i, item));
            addView(tagView);
        }
    }
}
