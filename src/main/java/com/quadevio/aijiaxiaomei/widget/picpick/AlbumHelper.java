/*
 * Builds the device's image albums from MediaStore and caches them in one shared instance. init
 * must supply a ContentResolver before the first getImagesBucketList call. A build first loads a
 * map from image id to thumbnail path, then walks all images from newest to oldest modified,
 * grouping them by bucket id and attaching each image's thumbnail path. The result is kept until a
 * caller asks for a refresh.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读手机里的图片, 按相册 (bucket) 分组, 并配上系统缩略图的路径
 */
public class AlbumHelper {

    /**
     * Created on the first getHelper call and shared afterwards.
     */
    private static AlbumHelper instance;

    private ContentResolver cr;
    /**
     * 相册 id -> 相册, 按图片修改时间从新到旧的顺序
     */
    private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<>();
    /**
     * Set after the first build so later calls without refresh reuse bucketList.
     */
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context's resolver is kept; later calls change nothing.
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    /**
     * @param refresh true 时重新读一遍, 否则沿用上次读到的
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // A new list on each call, so callers may reorder or trim it without touching the cache;
        // the ImageBucket objects inside it are the cached ones.
        return new ArrayList<>(bucketList.values());
    }

    /**
     * 图片 id -> 缩略图路径
     */
    private HashMap<String, String> getThumbnails() {
        HashMap<String, String> thumbnails = new HashMap<>();
        String[] projection = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                while (cursor.moveToNext()) {
                    // If several thumbnail rows share one image id, the last row read wins.
                    thumbnails.put(cursor.getString(idIndex), cursor.getString(dataIndex));
                }
            } finally {
                cursor.close();
            }
        }
        return thumbnails;
    }

    private void buildImagesBucketList() {
        // Clearing first means a refresh drops albums whose images are gone.
        bucketList.clear();
        HashMap<String, String> thumbnails = getThumbnails();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataIndex);
                    if (path == null) {
                        // Rows without a file path are left out of every album and its count.
                        continue;
                    }
                    String id = cursor.getString(idIndex);
                    String bucketId = cursor.getString(bucketIdIndex);
                    String bucketName = cursor.getString(bucketNameIndex);

                    ImageBucket bucket = bucketList.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        bucket.bucketName = bucketName == null ? "" : bucketName;
                        bucket.imageList = new ArrayList<>();
                        bucketList.put(bucketId, bucket);
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = id;
                    item.imagePath = path;
                    // Null when the image has no thumbnail row; BitmapCache then decodes the
                    // source file instead.
                    item.thumbnailPath = thumbnails.get(id);
                    bucket.imageList.add(item);
                    // Kept in step with imageList, so count equals the number of images added.
                    bucket.count++;
                }
            } finally {
                cursor.close();
            }
        }
        hasBuildImagesBucketList = true;
    }
}
