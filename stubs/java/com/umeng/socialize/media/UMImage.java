// Stand-in for the UMeng share SDK class com.umeng.socialize.media.UMImage (not served).
// Holds the image to share: a URL or a Bitmap, with the compression settings the app sets.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Only URL and Bitmap constructors here; the real class also takes files and resources.
 */
public class UMImage {

    public enum CompressStyle {
        SCALE
    }

    public CompressStyle compressStyle = CompressStyle.SCALE;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    private final String imageUrl;
    private final Bitmap bitmap;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
        this.bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.imageUrl = null;
        this.bitmap = bitmap;
    }

    /**
     * 网络图片地址，用 Bitmap 构造时为 null
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 本地图片，用地址构造时为 null
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
