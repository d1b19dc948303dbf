/*
 * Image file helpers for camera and album flows. Directories come from paths held in AppConfig;
 * getCropBitmap first reads only the bounds to pick a power-of-two sample size, then decodes.
 * readPictureDegree and rotateBitmap work as a pair to undo EXIF rotation, and drawTextOnBitmap
 * stamps a time; both of the latter recycle the bitmap they are given, so callers must keep only
 * the returned one.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import com.quadevio.aijiaxiaomei.common.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片文件: 拍照/相册目录, 按屏幕大小缩小读取, 旋转, 加时间水印
 */
public class PictureUtil {

    /** 拍照图片存放目录 (AppController 启动时定下 AppConfig.camera) */
    public static File getCameraDir() {
        // Unlike getAlbumDir, this does not create the directory.
        return new File(AppConfig.camera);
    }

    /** 保存/压缩后的图片目录, 不存在时创建 */
    public static File getAlbumDir() {
        File dir = new File(AppConfig.pic);
        if (!dir.exists()) {
            // Missing parent directories are created as well.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 读出不大于屏幕尺寸的图片 (按 2 的幂缩小采样); 读不出时为 null
     */
    public static Bitmap getCropBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxWidth = AppConfig.getInstance().getAndroid_Width();
        int maxHeight = AppConfig.getInstance().getAndroid_Height();
        int sampleSize = 1;
        // Doubles while half the current size still reaches the screen limit: a 4000×3000 file on
        // a 1080×1920 screen stops at 2, since 1000 < 1080 and 750 < 1920, and decodes at about
        // 2000×1500. An unreadable file leaves bounds at -1, so the loop is skipped and the decode
        // gives null.
        while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            L.e(e.toString());
            return null;
        } finally {
            // The stream is closed on every path, whether or not decoding succeeded.
            FileUtils.closeInputStream(in);
        }
    }

    /**
     * 照片 EXIF 中记录的旋转角度 (0/90/180/270)
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to normal and gives 0; flipped and transposed orientations
            // also fall through to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            L.e(e.toString());
            // An unreadable file reports 0, so the image is left unrotated.
            return 0;
        }
    }

    /**
     * 顺时针旋转 degree 度; 原图被回收
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the rotated pixels; createBitmap may return the source object itself
        // when nothing changes, for example with degree 0.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Only a distinct result frees the source, so a returned identical bitmap stays usable.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 在图片右下角画上拍摄时间 (time 为毫秒), 返回新图; 原图被回收
     */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, long time) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
        // Drawing needs a mutable ARGB_8888 copy; the source is recycled right after, so callers
        // must not use it again.
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.recycle();
        Canvas canvas = new Canvas(marked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text size scales with width: a 1200-pixel-wide image gets 50-pixel text and a 25-pixel
        // margin.
        paint.setTextSize(marked.getWidth() / 24f);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float margin = paint.getTextSize() / 2;
        // x right-aligns the measured text one margin from the right edge; y is the text baseline,
        // one margin above the bottom.
        canvas.drawText(text, marked.getWidth() - paint.measureText(text) - margin, marked.getHeight() - margin, paint);
        return marked;
    }
}
