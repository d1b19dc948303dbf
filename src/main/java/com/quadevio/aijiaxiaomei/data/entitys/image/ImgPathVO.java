/*
 * Tracks chosen image paths in urls and, beside them, the paths of compressed copies in
 * densityUrls. The Context-taking addUrl and addUrls add the originals at once, then compress on a
 * ThreadUtil worker through ImageUtil.saveDensityFile. When a compression job finishes, they post
 * "rx_bus_pic_density_fulfil_event" with the imgType on RxBus, so listeners learn when densityUrls
 * has caught up. Adding, removing and bulk deletion of compressed paths are synchronized on the
 * instance, which lets worker threads append while the UI thread removes. clear deletes the
 * compressed files first, then empties urls.
 */
package com.quadevio.aijiaxiaomei.data.entitys.image;

import android.content.Context;

import com.quadevio.aijiaxiaomei.common.rxbus.RxBus;
import com.quadevio.aijiaxiaomei.util.ImageUtil;
import com.quadevio.aijiaxiaomei.util.ThreadUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe: 图片路径
 */

public class ImgPathVO implements Serializable {
    /**
     * Original paths in the order they were added; it can hold local paths or, through
     * addAllHttps, remote ones.
     */
    public ArrayList<String> urls = new ArrayList<>();
    /**
     * Fills in later than urls, after background work, so its size can lag behind urls and its
     * order can differ.
     */
    public ArrayList<String> densityUrls = new ArrayList<>();//压缩的图片路径

    public ImgPathVO() {
    }

    /**
     * 添加全路径
     *
     * @param url 本地图片路径
     */
    public void addUrl(String url) {
        // Adds the path without compressing it, so no compressed copy or RxBus event follows.
        if (urls != null) {
            urls.add(url);
        }
    }

    public void addAllHttps(List<String> list) {
        if (urls != null) {
            urls.addAll(list);
        }
    }

    /**
     * The path is recorded at once; compression and the completion event happen later on another
     * thread.
     */
    public void addUrl(Context c, int imgType, final String filePath, final long serverTime,
                       final boolean hasAddMark2Pic) {
        if (urls != null) {
            urls.add(filePath);
        }
        if (densityUrls != null) {
            // Compression is scheduled only when the file exists; a missing path still goes into
            // urls but never gets a compressed copy or an event.
            if (new File(filePath).exists()) {
                ThreadUtil.executeMore(new Runnable() {
                    @Override
                    public void run() {
                        addDensityUrl(ImageUtil.saveDensityFile(c, filePath, serverTime, hasAddMark2Pic));
                        // Posted only after the compressed path has been added, so a listener that
                        // reads densityUrls sees the new entry.
                        RxBus.getDefault().postEvent("rx_bus_pic_density_fulfil_event", imgType);
                    }
                });
            }
        }
    }

    /**
     * Unlike the single-path version, this one does not check that each file exists before
     * compressing it.
     */
    public void addUrls(Context c, int imgType, final List<String> filePaths, final long serverTime,
                        final boolean hasAddMark2Pic) {
        if (urls != null) {
            urls.addAll(filePaths);
        }
        if (densityUrls != null) {
            // One worker handles the whole batch in order, so the compressed paths of a batch come
            // in the same order as filePaths.
            ThreadUtil.executeMore(new Runnable() {
                @Override
                public void run() {
                    for (String filePath : filePaths) {
                        addDensityUrl(ImageUtil.saveDensityFile(c, filePath, serverTime, hasAddMark2Pic));
                    }
                    // Sent once per batch, after every file is compressed, not once per file.
                    RxBus.getDefault().postEvent("rx_bus_pic_density_fulfil_event", imgType);
                }
            });
        }
    }

    /**
     * 添加压缩的图片(压缩成功后)
     *
     * @param url
     */
    public synchronized void addDensityUrl(String url) {
        // Synchronized because several worker tasks may call this at the same time.
        if (densityUrls != null) {
            densityUrls.add(url);
        }
    }

    /**
     * 删除图片
     *
     * @param url file_name
     */
    public synchronized void removeUrlByName(String url) {
        // Matches on the file name only, so "/a/b/p1.jpg" matches "p1.jpg"; a path with no slash
        // gives lastIndexOf -1, and the whole string is compared.
        if (urls != null) {
            for (String s : urls) {
                String name = s.substring(s.lastIndexOf("/") + 1, s.length());
                if (name.equals(url)) {
                    // Only the first match is removed; the break right after remove ends the
                    // for-each loop before it can advance on the changed list.
                    urls.remove(s);
                    break;
                }
            }
        }
        if (densityUrls != null) {
            for (String s : densityUrls) {
                // Skips the slash and the next six characters, so "/d/XXXXXXp1.jpg" compares as
                // "p1.jpg"; a compressed name with fewer than six characters after its slash makes
                // substring throw.
                String name = s.substring(s.lastIndexOf("/") + 7, s.length());
                if (name.equals(url)) {
                    File file = new File(s);
                    // The entry leaves densityUrls only when its file still exists and is deleted;
                    // if the file is already gone, the path stays in the list.
                    if (file.exists()) {
                        file.delete();
                        densityUrls.remove(s);
                    }
                    break;
                }
            }
        }
    }

    public void clear() {
        // densityUrls is emptied inside delAllDensityFile, so after this call both lists are
        // empty.
        delAllDensityFile();
        if (urls != null) {
            urls.clear();
        }
    }

    /**
     * 删除压缩生成的图片
     */
    public synchronized void delAllDensityFile() {
        if (densityUrls != null) {
            // Deletes each file that exists, then clears the whole list, including entries whose
            // files were already missing.
            for (String s : densityUrls) {
                File file = new File(s);
                if (file.exists()) {
                    file.delete();
                }
            }
            densityUrls.clear();
        }
    }

    public int getImgSize() {
        // Counts originals only; compressed copies still being made don't count.
        return urls == null ? 0 : urls.size();
    }

    public ArrayList<String> getUrls() {
        return urls;
    }

    public ArrayList<String> getDensityUrls() {
        return densityUrls;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // During compression the two counts differ, for example 3 originals and 2 compressed.
        sb.append("图片条数: ").append(urls == null ? 0 : urls.size());
        sb.append(" , 压缩图片条数: ").append(densityUrls == null ? 0 : densityUrls.size());
        return sb.toString();
    }
}
