/*
 * Wraps a list of tags for TagFlowLayout and keeps the list reference, so count and items follow
 * later changes to that list; subclasses build each tag view.
 */
package com.quadevio.aijiaxiaomei.widget.flow;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout 的数据源：getView 给出每个标签的 View，setSelected 返回 true 的标签显示为选中状态。
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * A query despite its name: TagFlowLayout copies the result into the view's selected state,
     * and the default leaves every tag unselected.
     */
    public boolean setSelected(int position, T t) {
        return false;
    }
}
