/*
 * get stores a SparseArray on the row view's tag the first time it is called and answers later
 * lookups of the same id from it. As a result, findViewById runs once per id per row.
 */
package com.quadevio.aijiaxiaomei.widget.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 按id查找并缓存某个行View里的子View。缓存挂在行View的 tag 上，所以同一个 HqViewHolder
 * 可以用于多个行View。
 */
public class HqViewHolder {

    @SuppressWarnings("unchecked")
    public <T extends View> T get(View view, int id) {
        // The cast requires the tag to be either unset or this cache.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
