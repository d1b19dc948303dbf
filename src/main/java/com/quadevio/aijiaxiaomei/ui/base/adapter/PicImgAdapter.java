/*
 * Grid adapter for choosing images: one cell per stored URL or local file path, plus a trailing
 * add cell while the count is below maxSize. Each cell's click goes to the listener with a flag
 * marking the add cell.
 */
package com.quadevio.aijiaxiaomei.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicImgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private OnImgItemClickListener mImgItemClickListener;
    /**
     * Caps the number of grid cells, including the add cell.
     */
    private int maxSize=8;
    private List<String> imgUrls=new ArrayList<>();

    public PicImgAdapter(Context context) {
        mInflater=LayoutInflater.from(context);
        this.mContext=context;
    }

    public void setMaxPicSize(int maxSize){
        this.maxSize=maxSize;
    }

    public void setImgItemClickListener(OnImgItemClickListener listener){
        this.mImgItemClickListener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later edits to the caller's list do not
     * show until this is called again.
     */
    public void setImgUrls(List<String> imgUrls) {
        this.imgUrls.clear();
        this.imgUrls.addAll(imgUrls);
        notifyDataSetChanged();
    }

    /**
     * With maxSize 8: 3 URLs give 4 cells (3 images plus add); 8 give 8 with no add cell; 10 give
     * 8, and the last two are not shown.
     */
    @Override
    public int getCount() {
        int size = imgUrls.size();
        if (size < maxSize) {
            size += 1;
        } else {
            size = maxSize;
        }
        return size;
    }

    /**
     * Valid only for image positions; the add cell's position equals imgUrls.size() and has no
     * entry.
     */
    @Override
    public String getItem(int i) {
        return imgUrls.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new view is inflated every time; the recycled view passed in is not reused.
        view = mInflater.inflate(R.layout.item_grid_img_view, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.iv_grid_image);
        // Position equal to the list size is the add cell; it shows the camera icon when the list
        // is empty, else the add icon.
        if (position == imgUrls.size()) {
            int id = position == 0 ? R.drawable.iv_camera : R.drawable.icon_addpic_unfocused;
            GlideUtils.loadImage(mContext,id,id,iv);
        } else {
            String url = imgUrls.get(position);
            // HTTP URLs load remotely; anything else is treated as a local file path.
            if (StringUtils.isHttp(url)) {
                GlideUtils.loadImage(mContext, url, R.drawable.iv_reading, iv);
            } else {
                GlideUtils.loadImage(mContext, new File(url), R.drawable.iv_reading, iv);
            }
        }
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImgItemClickListener != null) {
                    // isLast is true only for the add cell, so the listener can tell adding from
                    // tapping an existing image.
                    mImgItemClickListener.clickImgItem(position,position==imgUrls.size(),iv);
                }
            }
        });
        return view;
    }

    public interface OnImgItemClickListener{
        public void clickImgItem(int position,boolean isLast,View imgView);
    }
}
