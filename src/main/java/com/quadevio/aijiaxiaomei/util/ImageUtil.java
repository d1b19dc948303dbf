/*
 * Caches, saves and loads bitmaps. One cache lives in the static picCache directory, where http
 * URLs map to an MD5 name plus ".jpg" and any other string is used verbatim as the name.
 * saveBitmap2file, getImagePath and getImage share that mapping, so they agree on each file.
 * getBitmap2 and isFileExist look in the app's private files area by the URL's last path segment
 * instead. The remaining methods write JPEGs to album or DCIM folders and broadcast a media scan
 * so galleries pick them up.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.quadevio.aijiaxiaomei.common.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class ImageUtil {

    /**
     * Must be assigned before the picCache-based methods run; while it is null, File(parent,
     * child) treats the name as a path on its own.
     */
    public static File picCache;

    public static void saveBitmap2file(Bitmap bmp, String url) {
        if (url == null) {
            return;
        }
        String fileName = url;
        // For example, a string starting with http becomes md5(url).jpg, while "a.jpg" stays
        // "a.jpg".
        if (url.startsWith("http")) {
            fileName = MD5Util.md5(url) + ".jpg";
        }
        File file = new File(picCache, fileName);
        // Deleted first so the new JPEG fully replaces any earlier copy; quality 100 below keeps
        // it as close to the bitmap as JPEG allows.
        if (file.exists()) {
            file.getAbsoluteFile().delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap getBitmap2(String url, Context context) {
        // Keeps the text after the last slash, so "a/b/c.jpg" gives "c.jpg"; a string with no
        // slash is used whole, because lastIndexOf returns -1.
        String newUrl = url.substring(url.lastIndexOf("/") + 1);
        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = context.openFileInput(newUrl);
            // available() on a local file stream is taken as the whole file size, and one read
            // fills the buffer.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Overwrites fileDir/fileName with a quality-90 JPEG and returns it, or returns null on
     * IOException, which callers must handle.
     */
    public static File saveBitmap(Bitmap bmp, File fileDir, String fileName) {
        File file = new File(fileDir, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isFileExist(String url, Context context) {
        String newUrl = url.substring(url.lastIndexOf("/") + 1);
        String[] files = context.fileList();
        List<String> list = Arrays.asList(files);
        boolean isExist = list.contains(newUrl);
        return isExist;
    }

    public static String getImagePath(String url) {
        if (url == null) {
            return "";
        }
        String fileName = url;
        if (url.startsWith("http")) {
            fileName = MD5Util.md5(url) + ".jpg";
        }
        File file = new File(picCache, fileName);
        return file.getAbsolutePath();
    }

    /**
     * isRefresh deletes any cached copy and downloads afresh; otherwise a cached file is decoded,
     * and only a cache miss goes to the network.
     */
    public static Bitmap getImage(Context context, String url, boolean isRefresh) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = null;
        String fileName = url;
        if (url.startsWith("http")) {
            fileName = MD5Util.md5(url) + ".jpg";
        }
        File file = new File(picCache, fileName);
        if (isRefresh) {
            if (file.exists()) {
                file.getAbsoluteFile().delete();
            }
            bitmap = getImageFromUrl(context, file, url);
        } else if (file.exists()) {
            Uri contentUri;
            // From API 24 a FileProvider content Uri is built, and its authority string has to
            // match the provider declared for the app.
            if (Build.VERSION.SDK_INT >= 24) {
                contentUri = FileProvider.getUriForFile(context.getApplicationContext(),
                        "com.quadevio.aijiaxiaomei.fileprovider", file);
            } else {
                contentUri = Uri.fromFile(file);
            }
            bitmap = PictureUtil.decodeUriAsBitmap(context, contentUri);
        } else {
            bitmap = getImageFromUrl(context, file, url);
        }
        return bitmap;
    }

    /**
     * 通过图片的链接生成图片
     */
    private static Bitmap getImageFromUrl(Context context, File file, String urlStr) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            if (conn.getResponseCode() == 200) {
                InputStream input = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = input.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                input.close();
                out.close();
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    contentUri = FileProvider.getUriForFile(context.getApplicationContext(),
                            "com.quadevio.aijiaxiaomei.fileprovider", file);
                } else {
                    contentUri = Uri.fromFile(file);
                }
                bitmap = PictureUtil.decodeUriAsBitmap(context, contentUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written cache file so the next getImage does not decode it as a
            // hit.
            file.delete();
        }
        return bitmap;
    }

    /**
     * Saves under a fixed album file name, so each call replaces the previous image. The source
     * bitmap is recycled on both outcomes and must not be used afterwards.
     */
    public static boolean insertImage(Context context, ContentResolver cr, Bitmap source) {
        File file = saveBitmap(source, PictureUtil.getAlbumDir(), "爱家小美通行证.jpg");
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri2;
            if (Build.VERSION.SDK_INT >= 24) {
                // A null file from saveBitmap makes Uri.fromFile throw, and the catch turns that
                // into false.
                uri2 = Uri.fromFile(file);
            } else {
                uri2 = Uri.fromFile(file);
            }
            intent.setData(uri2);
            context.sendBroadcast(intent);
            source.recycle();
        } catch (Exception e) {
            L.e(e.toString());
            source.recycle();
            return false;
        }
        return true;
    }

    /**
     * 保存图片到DCIM目录并通知媒体扫描
     */
    public static boolean insertImage(Context context, Bitmap source) throws FileNotFoundException {
        // Creates DCIM and then DCIM/chome one level at a time, because mkdir does not create
        // parents, and names each file by current millis. Unlike the three-argument overload, this
        // one leaves the source bitmap for the caller to recycle.
        String root = AppConfig.root + "/DCIM/";
        File fileDir = new File(root);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        root = root + "chome/";
        fileDir = new File(root);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        File file = saveBitmap(source, fileDir, System.currentTimeMillis() + ".jpg");

        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds a small copy of the picture at path: crops it via PictureUtil.getCropBitmap and
     * rotates it when readPictureDegree is non-zero. For camera files it then passes it through
     * drawTextOnBitmap with time. The result is written as a quality-40 JPEG named small_ plus the
     * original name in the album directory. The path string is returned even when no bitmap was
     * produced and nothing was written, and exceptions are only logged.
     */
    public static String saveDensityFile(Context context, String path, long time, boolean isCameraFile) {
        String filename = "";
        Bitmap bitmap = PictureUtil.getCropBitmap(path);
        try {
            int degree = PictureUtil.readPictureDegree(path);
            if (degree != 0) {
                bitmap = PictureUtil.rotateBitmap(bitmap, degree);
            }
            if (bitmap != null && isCameraFile) {
                bitmap = PictureUtil.drawTextOnBitmap(context, bitmap, time);
            }
            File file = new File(path);
            filename = PictureUtil.getAlbumDir() + "/small_" + file.getName();
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(new File(filename));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                bitmap.recycle();
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            L.e("error", "图片压缩失败" + e.toString());
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return filename;
    }
}
