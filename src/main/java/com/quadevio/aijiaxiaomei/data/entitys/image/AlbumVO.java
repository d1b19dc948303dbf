/*
 * Immutable value for one local album: name, cover image path and picture count, all fixed at
 * construction.
 */
package com.quadevio.aijiaxiaomei.data.entitys.image;

/**
 * @describe: 本地相册 (MediaStore 的一个 bucket): 相册名, 封面图片路径, 图片张数
 * 由 PhotoStoreLoader 生成, 相册选择弹窗显示
 */
public class AlbumVO {

    private String albumName;
    private String coverPath;
    private int photoCount;

    public AlbumVO(String albumName, String coverPath, int photoCount) {
        this.albumName = albumName;
        this.coverPath = coverPath;
        this.photoCount = photoCount;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getPhotoCount() {
        return photoCount;
    }
}
