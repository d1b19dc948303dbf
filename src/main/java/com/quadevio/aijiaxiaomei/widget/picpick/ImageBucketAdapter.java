/*
 * Binds album entries to grid cells showing cover, name and image count, reusing cells through a
 * view holder. The cover is the album's first image, loaded through a BitmapCache owned by the
 * adapter. The ImageView's tag holds the cover path, and the shared callback compares it with the
 * path the load was for before setting the bitmap.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadevio.aijiaxiaomei.R;

import java.util.List;

/**
 * 相册列表的格子: 封面 (相册第一张图), 相册名, 张数
 */
public class ImageBucketAdapter extends BaseAdapter {

    private Activity act;
    private List<ImageBucket> dataList;
    /**
     * One cache per adapter, so covers stay cached only as long as this adapter lives.
     */
    private BitmapCache cache = new BitmapCache();

    /**
     * 只在封面仍属于这个格子时才设图, 格子被复用时丢掉旧的结果
     */
    private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                // A recycled cell may have been retagged with another album's cover in the
                // meantime, and then the late result is dropped.
                if (url != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };

    public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
        this.act = act;
        this.dataList = list;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.item_image_bucket, null);
            holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            // The holder spares repeated findViewById calls on recycled cells.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucket item = dataList.get(position);
        // Concatenating with a string avoids setText(int), which would look the number up as a
        // resource id.
        holder.count.setText("" + item.count);
        holder.name.setText(item.bucketName);
        if (item.imageList != null && item.imageList.size() > 0) {
            ImageItem cover = item.imageList.get(0);
            // The tag is set before the load starts, since a cache hit calls back at once.
            holder.iv.setTag(cover.imagePath);
            cache.displayBmp(holder.iv, cover.thumbnailPath, cover.imagePath, callback);
        } else {
            // An empty album clears both tag and image so no earlier cover shows or arrives late
            // in this cell.
            holder.iv.setTag(null);
            holder.iv.setImageBitmap(null);
        }
        return convertView;
    }

    static class Holder {
        ImageView iv;
        TextView name;
        TextView count;
    }
}
