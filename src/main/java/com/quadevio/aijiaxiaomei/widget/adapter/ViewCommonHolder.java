/*
 * A static get either builds a new holder, which inflates the layout and tags the new view with
 * itself, or takes the holder already on convertView and updates its position. Child lookups go
 * through getView, which caches each id in mViews. The setText and visibility helpers are thin
 * wrappers over that lookup.
 */
package com.quadevio.aijiaxiaomei.widget.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * CommonAdapter 的行ViewHolder：第一次创建时加载行布局并挂在 convertView 的 tag 上，
 * 复用时直接取回；按id缓存查找过的子View。
 */
public class ViewCommonHolder {

    /**
     * Per-row cache from id to child view. A null from findViewById is stored too, and since get
     * then returns null, an id that is not in the layout is searched again on each call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;
    private int mPosition;

    private ViewCommonHolder(View convertView, int position) {
        this.mConvertView = convertView;
        this.mPosition = position;
        // This tag is what lets a later get recognise the recycled view as its own.
        mConvertView.setTag(this);
    }

    public static ViewCommonHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        return get(context, convertView, parent, layoutId, position, null);
    }

    /**
     * @param convertViewInterface 新建行View时先交给它加工（可为空）
     */
    public static ViewCommonHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position,
                                       ConvertViewInterface convertViewInterface) {
        // A convertView whose tag is anything other than a ViewCommonHolder is not reused, and a
        // fresh row is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewCommonHolder)) {
            // Passing the parent with attach false gives the row the parent's layout params
            // without adding it; the adapter view adds it.
            View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            if (convertViewInterface != null) {
                // Whatever itemView returns becomes the row view and gets the tag, so getView
                // searches inside that view.
                view = convertViewInterface.itemView(view);
            }
            return new ViewCommonHolder(view, position);
        }
        ViewCommonHolder holder = (ViewCommonHolder) convertView.getTag();
        // The position is refreshed on reuse because the recycled row now shows a different item.
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setViewGone(int viewId) {
        getView(viewId).setVisibility(View.GONE);
    }

    public void setViewVisible(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
    }
}
