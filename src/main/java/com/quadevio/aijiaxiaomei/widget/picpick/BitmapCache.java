/*
 * Loads small grid images off the main thread and caches them by path. displayBmp answers from the
 * cache at once when it can; otherwise it clears the view and decodes on a ThreadUtil worker,
 * trying the thumbnail file first and falling back to a down-sampled decode of the source. It then
 * stores the result and posts the callback to the main thread, passing sourcePath so the callback
 * can check the view still shows that image.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.quadevio.aijiaxiaomei.util.ThreadUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 相册格子的小图: 有缩略图用缩略图, 没有就把原图缩小解码; 在后台线程解码, 解出的图按路径缓存 (软引用)
 */
public class BitmapCache {

    /**
     * 原图缩小到边长不超过这个像素数
     */
    private static final int MAX_SIZE = 256;

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * Posts results back to the main thread, where the callback may touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A soft reference lets the system reclaim a bitmap under memory pressure; a cleared entry
     * reads as a miss and is decoded again.
     */
    private final HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<>();

    /**
     * 显示一张图; 回调的 params[0] 是 sourcePath, 用来核对 ImageView 是否已被复用给别的图
     */
    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        // The key is the file tried first, so the same image shown with and without a thumbnail
        // path is cached under two keys.
        final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        Bitmap cached = get(key);
        if (cached != null) {
            if (callback != null) {
                // A hit calls back synchronously, before displayBmp returns.
                callback.imageLoad(iv, cached, sourcePath);
            }
            return;
        }
        // Clears the picture of a reused view while the new one loads.
        iv.setImageBitmap(null);

        ThreadUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(thumbPath)) {
                    bitmap = BitmapFactory.decodeFile(thumbPath);
                }
                if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
                    bitmap = decodeSampled(sourcePath);
                }
                if (bitmap != null) {
                    put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // result is null when both decodes fail, so the callback must handle a
                            // null bitmap.
                            callback.imageLoad(iv, result, sourcePath);
                        }
                    }
                });
            }
        });
    }

    /**
     * get and put are synchronized because workers write the map while the main thread reads it.
     */
    private synchronized Bitmap get(String key) {
        SoftReference<Bitmap> ref = mCache.get(key);
        return ref == null ? null : ref.get();
    }

    private synchronized void put(String key, Bitmap bitmap) {
        mCache.put(key, new SoftReference<>(bitmap));
    }

    private static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both sides would still be at least 256: a 1000x800 image gives
        // sample 2 (500x400), since 4 would give 250.
        while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
