/*
 * Each page is a new PhotoView loaded through GlideUtils and added at full size; destroyItem
 * removes it again, and isViewFromObject matches pages by identity. The path list is the caller's
 * own, so remove and any outside edits act on the same list.
 */
package com.quadevio.aijiaxiaomei.ui.photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.quadevio.aijiaxiaomei.util.GlideUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图翻看 (可缩放) 的适配器, 数据是图片路径. remove 直接从传入的列表里删掉, 页面随之刷新.
 */
public class GalleyAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mPaths;

    public GalleyAdapter(Context context, ArrayList<String> paths) {
        this.mContext = context;
        this.mPaths = paths;
    }

    public void remove(String path) {
        // ArrayList.remove drops only the first equal path; when nothing matches, the pager is not
        // notified.
        if (mPaths != null && mPaths.remove(path)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mPaths == null ? 0 : mPaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        // position is below getCount(), and mPaths is not null here because getCount() would
        // otherwise have returned 0.
        GlideUtils.loadImage(mPaths.get(position), photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 删除后让所有页重建, 否则已显示的页还是旧图
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
