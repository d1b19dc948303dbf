/*
 * Wraps file-system helpers around a base path taken from external storage: the instance methods
 * resolve names against SDPATH, while the static ones take full paths or Uris. writeToSDFromInput
 * streams an InputStream into a file and backs HttpDownload.downFile. uriToFileApiQ turns a file
 * or content Uri into a File, copying content into the app cache. The copy helpers print errors
 * instead of throwing, so callers judge success from the returned File.
 */
package com.quadevio.aijiaxiaomei.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private String SDPATH;

    public String getSDPATH() {
        return SDPATH;
    }

    public FileUtils() {
        // Computed once per instance with a trailing slash, so createSDFile and createSDDir can
        // append a bare name.
        SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // The boolean result is ignored, so the File is returned whether it was just created or
        // already existed.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     *
     * @param dirName
     */
    public File createSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // mkdir creates only the last path level and its result is ignored, so the returned File
        // may not exist.
        dir.mkdir();
        return dir;
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File writeToSDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            file = new File(path + fileName);
            file.createNewFile();
            output = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int p = 0;
            // Copies in 1024-byte chunks and stops when read returns 0 or -1.
            while ((p = input.read(buffer)) > 0) {
                output.write(buffer, 0, p);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static void closeInputStream(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param path
     * @return
     */
    public static boolean isFileExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        // For the file scheme the path is used in place and nothing is copied.
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //把文件复制到沙盒目录
            ContentResolver contentResolver = context.getContentResolver();
            // The cache name is the current millis plus a random offset from 1000 to 2000. For
            // example, 5000 ms with a random value of 0.25 gives 5000 + 1250 = 6250, so an
            // image/png type yields "6250.png". An unknown MIME type gives a null extension, which
            // concatenates as "null".
            long index = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000);
            String displayName = index + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            try {
                InputStream is = contentResolver.openInputStream(uri);
                File cache = new File(context.getCacheDir().getAbsolutePath(), displayName);
                FileOutputStream fos = new FileOutputStream(cache);
                // Android Q and later use the platform copy helper; older versions use the manual
                // buffer loop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    android.os.FileUtils.copy(is, fos);
                } else {
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, n);
                    }
                }
                file = cache;
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null for a null Uri, for a scheme other than file or content, or when an IOException
        // hits before the copy completes.
        return file;
    }

}
