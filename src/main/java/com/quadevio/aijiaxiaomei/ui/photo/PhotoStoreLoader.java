/*
 * Queries the MediaStore image table on each loadAllAlbums call and builds two views of the
 * result: mPhotoMap maps album names to paths, and mAlbumList holds summaries built from that map
 * in insertion order. Callers load first, then read the summaries and fetch paths by album name.
 * Both getters reflect only the most recent load.
 */
package com.quadevio.aijiaxiaomei.ui.photo;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quadevio.aijiaxiaomei.data.entitys.image.AlbumVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从 MediaStore 读出手机里的图片, 按相册 (bucket) 分组.
 * 第一个相册是 "所有照片", 含全部图片, 之后是各个相册; 每组按修改时间从新到旧.
 */
public class PhotoStoreLoader {

    public static final String ALL_PHOTO_ALBUM = "所有照片";

    private final List<AlbumVO> mAlbumList = new ArrayList<>();
    /**
     * 相册名 -> 图片路径
     */
    private final Map<String, List<String>> mPhotoMap = new LinkedHashMap<>();

    /**
     * Both collections are cleared first, so each call rebuilds from scratch; when the query
     * returns null, the result is just the empty all-photos album.
     */
    public void loadAllAlbums(Activity activity) {
        mAlbumList.clear();
        mPhotoMap.clear();
        List<String> allPhotos = new ArrayList<>();
        // This album is inserted before any bucket, so the LinkedHashMap yields it as the first
        // album.
        mPhotoMap.put(ALL_PHOTO_ALBUM, allPhotos);

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Newest-first order means element 0 of each list is that album's most recent image, which
        // then becomes its cover.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    if (path == null) {
                        continue;
                    }
                    // A column index of -1 means the column is missing, so the bucket is treated
                    // as null instead of being read.
                    String bucket = bucketIndex < 0 ? null : cursor.getString(bucketIndex);
                    if (bucket == null) {
                        // Images without a bucket name all fall into one shared album keyed by the
                        // empty string.
                        bucket = "";
                    }
                    allPhotos.add(path);
                    // 相册名与 "所有照片" 重名时并入它
                    if (!ALL_PHOTO_ALBUM.equals(bucket)) {
                        List<String> photos = mPhotoMap.get(bucket);
                        if (photos == null) {
                            photos = new ArrayList<>();
                            mPhotoMap.put(bucket, photos);
                        }
                        photos.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        for (Map.Entry<String, List<String>> entry : mPhotoMap.entrySet()) {
            List<String> photos = entry.getValue();
            // Bucket lists are created only when a path is added, so only the all-photos entry can
            // be empty; it then gets a null cover and a count of 0.
            mAlbumList.add(new AlbumVO(entry.getKey(), photos.isEmpty() ? null : photos.get(0), photos.size()));
        }
    }

    public List<AlbumVO> getAlbumList() {
        // Returns the live list, which the next load clears and refills.
        return mAlbumList;
    }

    public List<String> getPhotoListByName(String albumName) {
        List<String> photos = mPhotoMap.get(albumName);
        // Returns a copy, or a new empty list for an unknown name, so callers may change the
        // result without touching the loader.
        return photos == null ? new ArrayList<String>() : new ArrayList<>(photos);
    }
}
