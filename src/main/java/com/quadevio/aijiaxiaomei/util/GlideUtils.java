/*
 * Thin wrappers over the Glide 3 request builder that load images from URL strings, files or
 * resource ids into an ImageView or a drawable target, plus one blocking bitmap fetch. Overloads
 * without a Context bind requests to the application instance, so they are not paused or cleared
 * with an activity's lifecycle. The four-argument Context overloads, and the Context-and-File
 * overload, fall back to that instance when given null. They also load at low priority and cache
 * both source and transformed data, whereas the rest cache only the transformed result.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.quadevio.aijiaxiaomei.common.AppController;

import java.io.File;

public class GlideUtils {

    /**
     * Blocks the calling thread until Glide delivers the bitmap at the source's own dimensions,
     * center-cropped; any failure is logged through L and yields null.
     */
    public static Bitmap getBitmap(String str) {
        Bitmap bitmap = null;
        try {
            FutureTarget<Bitmap> ft = Glide.with(AppController.getInstance()).load(str).asBitmap().centerCrop()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            bitmap = ft.get();
        } catch (Exception e) {
            L.e("glide", "获取图片失败," + e.toString());
            return bitmap;
        }
        return bitmap;
    }

    /**
     * 加载图片
     *
     * @param str
     * @param iv
     */
    public static void loadImage(String str, ImageView iv) {
        // fitCenter scales the image to fit inside the view, and dontAnimate turns off the
        // crossfade, which only the three String-to-ImageView overloads do.
        Glide.with(AppController.getInstance()).load(str).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate().into(iv);
    }

    /**
     * Binds the request to the caller's Context so Glide ties it to that component's lifecycle;
     * unlike the four-argument Context overloads, there is no fallback for null here.
     */
    public static void loadImage(Context context, String str, ImageView iv) {
        Glide.with(context).load(str).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate().into(iv);
    }

    /**
     * error(defResId) shows that resource when the load fails.
     */
    public static void loadImage(String str, int defResId, ImageView iv) {
        Glide.with(AppController.getInstance()).load(str).fitCenter().error(defResId).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
    }

    /**
     * Target overloads let the caller control how the loaded GlideDrawable is shown, instead of
     * Glide setting an ImageView directly.
     */
    public static void loadImage(String str, GlideDrawableImageViewTarget iv) {
        Glide.with(AppController.getInstance()).load(str).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
    }

    public static void loadImage(File file, ImageView iv) {
        Glide.with(AppController.getInstance()).load(file).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
    }

    public static void loadImage(File file, int defResId, ImageView iv) {
        Glide.with(AppController.getInstance()).load(file).fitCenter().error(defResId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
    }

    public static void loadImage(File file, GlideDrawableImageViewTarget iv) {
        Glide.with(AppController.getInstance()).load(file).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
    }

    /**
     * An int argument is loaded as an Android resource id.
     */
    public static void loadImage(int res, ImageView iv) {
        Glide.with(AppController.getInstance()).load(res).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
    }

    public static void loadImage(int res, int defResId, ImageView iv) {
        Glide.with(AppController.getInstance()).load(res).fitCenter().error(defResId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
    }

    public static void loadImage(int res, GlideDrawableImageViewTarget iv) {
        Glide.with(AppController.getInstance()).load(res).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(iv);
    }

    /**
     * A null Context falls back to the application instance. DiskCacheStrategy.ALL keeps both the
     * original and the resized data on disk, and LOW priority lets other queued loads go first.
     */
    public static void loadImage(Context context, int res, int deResId, ImageView iv) {
        if (context == null) {
            Glide.with(AppController.getInstance()).load(res).fitCenter().error(deResId)
                    .priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        } else {
            Glide.with(context).load(res).fitCenter().error(deResId).priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        }
    }

    public static void loadImage(Context context, String str, int deResId, ImageView iv) {
        if (context == null) {
            Glide.with(AppController.getInstance()).load(str).fitCenter().error(deResId)
                    .priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        } else {
            Glide.with(context).load(str).fitCenter().error(deResId).priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        }
    }

    public static void loadImage(Context context, File file, int deResId, ImageView iv) {
        if (context == null) {
            Glide.with(AppController.getInstance()).load(file).fitCenter().error(deResId)
                    .priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        } else {
            Glide.with(context).load(file).fitCenter().error(deResId)
                    .priority(Priority.LOW).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        }
    }

    public static void loadImage(Context context, File file, ImageView iv) {
        if (context == null) {
            Glide.with(AppController.getInstance()).load(file).fitCenter().priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        } else {
            Glide.with(context).load(file).fitCenter().priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        }
    }
}
