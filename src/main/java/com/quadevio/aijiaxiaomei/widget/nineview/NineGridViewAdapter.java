/*
 * Holds the context and image URL list for a nine-image grid layout. generateImageView builds each
 * cell as a center-cropped NineGridImageView that shows a placeholder until an image is loaded.
 * onImageItemClick is an empty hook that subclasses override to react to a tap on one cell.
 */
package com.quadevio.aijiaxiaomei.widget.nineview;

import android.content.Context;
import android.widget.ImageView;

import com.quadevio.aijiaxiaomei.R;

import java.io.Serializable;
import java.util.List;

public class NineGridViewAdapter implements Serializable {
    protected Context context;
    private List<String> imageUrls;

    public NineGridViewAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    protected ImageView generateImageView(Context context) {
        NineGridImageView imageView = new NineGridImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.nine_image_bg_color);
        return imageView;
    }

    /**
     * 图片点击回调,默认不做任何处理
     *
     * @param context
     * @param imageLayout   被点击图片所在的布局
     * @param index         当前点击图片的的索引
     * @param urlList       图片的地址数组
     * @param imageViewList 图片控件数组
     */
    protected void onImageItemClick(Context context, NineImageLayout imageLayout, int index, List<String> urlList, List<ImageView> imageViewList) {

    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * The given list reference is stored as is, so later changes to that list show up in
     * getImageUrls.
     */
    public void setImageInfoList(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
