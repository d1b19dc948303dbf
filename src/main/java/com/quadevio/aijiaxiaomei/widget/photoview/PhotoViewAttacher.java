/*
 * Subclass of the uk.co.senab.photoview PhotoViewAttacher that only forwards its constructor, so
 * zoom, drag and tap handling come from that library.
 */
package com.quadevio.aijiaxiaomei.widget.photoview;

import android.widget.ImageView;

/**
 * 图片缩放/拖拽/点击的附着器。手势处理由依赖库 uk.co.senab.photoview（PhotoView 1.2.4）完成，
 * 这里只保留项目中的类名；OnPhotoTapListener 等内部接口沿用父类的。
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
