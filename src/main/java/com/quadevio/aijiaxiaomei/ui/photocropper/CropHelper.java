/*
 * Launches the gallery, camera and crop apps through intents and turns their results into calls on
 * a CropHandler. Callers build an intent with buildCaptureIntent or buildCropFromGalleryIntent and
 * start it under one of the request codes. handleResult, called from onActivityResult, routes each
 * code. The camera-then-crop and gallery-then-crop paths start a second crop request whose output
 * is a fresh file from generateUri. The handler's CropParams carries the target uri and output
 * size between these calls, and startCrop repoints it through setUri before the crop app runs, so
 * the later REQUEST_CROP check reads the new file.
 */
package com.quadevio.aijiaxiaomei.ui.photocropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.quadevio.aijiaxiaomei.common.AppController;
import com.quadevio.aijiaxiaomei.util.ImageUtil;
import com.quadevio.aijiaxiaomei.util.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 取图/拍照/裁剪的流程: 构造各个 Intent, 在 onActivityResult 里 (handleResult) 把结果交给 CropHandler.
 * 拍照和裁剪输出到 CropParams.uri 指向的缓存文件 (应用缓存目录下的 PhotoCropper 文件夹).
 */
public class CropHelper {

    public static final String TAG = "CropHelper";

    /**
     * 裁剪完成
     */
    public static final int REQUEST_CROP = 127;
    /**
     * 拍照后直接使用 (DialogCrop 拍照用的请求码)
     */
    public static final int REQUEST_CAMERA = 128;
    /**
     * 相册选图, 不裁剪
     */
    public static final int REQUEST_GALLERY = 129;
    /**
     * 相册选图后裁剪
     */
    public static final int REQUEST_GALLERY_CROP = 130;
    /**
     * 拍照后裁剪 (DialogCrop 给 ModifyInfoActivityNew 拍头像用的请求码)
     */
    public static final int REQUEST_CAMERA_CROP = 131;

    private static final String CROP_CACHE_FOLDER = "PhotoCropper";
    private static final String CROP_CACHE_PREFIX = "crop_cache_file_";
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException when this authority has no
     * provider or the file lies outside the provider's configured paths.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.quadevio.aijiaxiaomei.fileprovider";
    /**
     * 同一毫秒内生成的缓存文件也不重名
     */
    private static int sFileCount = 0;

    public static int getGalleryCode() {
        return REQUEST_GALLERY;
    }

    public static int getGalleryCode_Crop() {
        return REQUEST_GALLERY_CROP;
    }

    /**
     * Null handlers and unknown request codes are ignored, so this can be called for every
     * onActivityResult; a result code other than OK or CANCELED is dropped without any callback.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY
                && requestCode != REQUEST_GALLERY_CROP && requestCode != REQUEST_CAMERA_CROP) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onCropFailed("CropHandler's params MUST NOT be null!");
            return;
        }
        // Camera and crop results may come back with no data Intent, so picked is computed
        // null-safely and only the gallery branches read it.
        Uri picked = data == null ? null : data.getData();
        switch (requestCode) {
            case REQUEST_CROP:
                // Success is judged by the output file having bytes, not by the result code: a
                // crop app that returns OK without writing leaves a missing or empty file and ends
                // in onCropFailed.
                if (isFileWritten(params.uri)) {
                    handler.onPhotoCropped(params.uri);
                } else {
                    handler.onCropFailed("裁剪失败");
                }
                break;
            case REQUEST_CAMERA:
                // Reports params.uri as given to buildCaptureIntent; unlike REQUEST_CROP, the file
                // is not checked here.
                handler.onPhotoCropped(params.uri);
                break;
            case REQUEST_CAMERA_CROP:
                // The photo the camera wrote becomes the crop source, and startCrop points params
                // at a new output file, so the photo and the crop result end up as separate files.
                startCrop(handler, params, params.uri);
                break;
            case REQUEST_GALLERY:
                if (picked == null) {
                    handler.onCropFailed("没有取到图片");
                } else {
                    // setUri runs before onPhotoCropped so the handler's params already name the
                    // picked image when it is told.
                    handler.setUri(picked);
                    handler.onPhotoCropped(picked);
                }
                break;
            case REQUEST_GALLERY_CROP:
                // 相册按 intent 里的参数裁好并写进了 params.uri 时直接用, 否则把选中的图再拿去裁剪
                if (isFileWritten(params.uri)) {
                    handler.onPhotoCropped(params.uri);
                } else if (picked != null) {
                    startCrop(handler, params, picked);
                } else {
                    handler.onCropFailed("没有取到图片");
                }
                break;
        }
    }

    /**
     * 裁剪 source, 输出到一个新的缓存文件 (经 setUri 记入 CropParams), 结果回到 REQUEST_CROP
     */
    private static void startCrop(CropHandler handler, CropParams params, Uri source) {
        // The output uri is recorded before the crop app starts because handleResult for
        // REQUEST_CROP only looks at params.uri.
        Uri output = generateUri();
        handler.setUri(output);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(toShareUri(source), "image/*");
        putCropExtras(intent, params, output);
        try {
            // The result comes back under REQUEST_CROP; if no app handles the crop action, the
            // failure is reported at once and no result will follow.
            handler.getContext().startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            handler.onCropFailed("没有可以裁剪图片的应用");
        }
    }

    private static void putCropExtras(Intent intent, CropParams params, Uri output) {
        Uri shareOutput = toShareUri(output);
        // The aspect ratio is fixed at 1:1 and only the output size comes from params; return-data
        // false asks the crop app to write to EXTRA_OUTPUT instead of putting the bitmap in the
        // result Intent.
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", params.outputX);
        intent.putExtra("outputY", params.outputY);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareOutput);
        // 让裁剪应用能写输出文件
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, shareOutput));
        // Grant flags cover the intent's data and ClipData uris, not its extras, which is why the
        // output uri is also put into ClipData just above.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * 打开相册选一张图; crop 为 true 时带上裁剪参数 (输出到 params.uri), 结果用 getGalleryCode_Crop() 接收,
     * 否则用 getGalleryCode() 接收
     */
    public static Intent buildCropFromGalleryIntent(CropParams params, boolean crop) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The crop extras ride on a GET_CONTENT request; a picker that ignores them just returns
        // the picked uri, and handleResult then starts a crop of its own.
        if (crop) {
            putCropExtras(intent, params, params.uri);
        }
        return intent;
    }

    /**
     * 拍照, 照片写到 uri
     */
    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toShareUri(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // A missing file makes openInputStream throw FileNotFoundException, which is an
            // IOException, so that case also ends in null; decodeStream itself returns null for
            // data it cannot decode.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            L.e(TAG, "decodeUriAsBitmap " + e.toString());
            return null;
        }
    }

    /**
     * 只删本类生成的缓存文件, 相册里的图不动
     */
    public static boolean clearCachedCropFile(Uri uri) {
        // Only file uris qualify; content uris from the gallery or from FileProvider return false
        // without anything being touched.
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        File parent = file.getParentFile();
        // The parent-folder name check is what limits deletion to generateUri's folder; a file
        // that is already gone also returns false.
        if (parent != null && CROP_CACHE_FOLDER.equals(parent.getName()) && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * 把 path 的图压缩一份 (相册目录下的 small_ + 原文件名), 供上传
     */
    public static void saveImageToFile(String path) {
        ImageUtil.saveDensityFile(AppController.getInstance(), path, System.currentTimeMillis(), false);
    }

    /**
     * 缓存目录下一个新的文件地址 (文件要等拍照/裁剪写入才存在)
     */
    static synchronized Uri generateUri() {
        Context context = AppController.getInstance();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is the fallback; the folder name is the same either way, which clearCachedCropFile
        // relies on.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, CROP_CACHE_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Example: with currentTimeMillis t and a counter at 3, the name is
        // crop_cache_file_t_3.jpg and the counter moves to 4.
        return Uri.fromFile(new File(dir, CROP_CACHE_PREFIX + System.currentTimeMillis() + "_" + (sFileCount++) + ".jpg"));
    }

    private static boolean isFileWritten(Uri uri) {
        // File.length is 0 for a missing file, so a missing output and an empty one both count as
        // not written; a uri that is not a file uri never counts as written.
        return uri != null && "file".equals(uri.getScheme()) && uri.getPath() != null
                && new File(uri.getPath()).length() > 0;
    }

    /**
     * 交给别的应用 (相机, 裁剪, 安装器) 的地址: 7.0 起本地文件要经 FileProvider 给出 content 地址
     */
    public static Uri toShareUri(Uri uri) {
        // Content uris, null, and any uri on releases before 7.0 are returned unchanged.
        if (uri != null && "file".equals(uri.getScheme()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(AppController.getInstance(), FILE_PROVIDER_AUTHORITY,
                    new File(uri.getPath()));
        }
        return uri;
    }
}
