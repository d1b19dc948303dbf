package com.quadevio.aijiaxiaomei.widget.picpick;

/**
 * 图片实体类
 */
public class ImageItem {
    public String imageId; //图片id
    public String thumbnailPath; //缩略图地址
    public String imagePath;  //原图地址
    /**
     * Toggled by the grid's click handler. Redrawing a cell restores its checkmark from this flag.
     */
    public boolean isSelected  = false; //是否选中
}
