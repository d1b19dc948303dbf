/*
 * Lays out circular avatar images in a grid with a fixed column count and square cells, and loads
 * each URL into its cell through GlideUtils. setImageUrls cuts the list to maxImageSize and
 * recomputes the row count. It then adds or removes children so there is one per URL, stores the
 * list and requests layout. onMeasure derives the cell size from the given width, and onLayout
 * positions and loads each child. Children come from the imageViews cache by index, so they are
 * reused across calls.
 */
package com.quadevio.aijiaxiaomei.widget.image.linehead;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadevio.aijiaxiaomei.R;
import com.quadevio.aijiaxiaomei.util.GlideUtils;
import com.quadevio.aijiaxiaomei.widget.image.head.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 正常模式：一行放8个头像,n多行
 */

public class LineHeadLayout extends ViewGroup {
    private List<String> mImageUrls;
    // 行
    private int mMaxRow;
    // 列
    private int mMaxColumn;
    /**
     * Pixel gap between cells, used both horizontally and vertically.
     */
    private int mGridSpacing = 2;

    private int gridWidth;
    private int gridHeight;
    private List<CircleImageView> imageViews;
    private int maxImageSize;

    public LineHeadLayout(Context context) {
        this(context, null);
    }

    public LineHeadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineHeadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LineHeadLayout);
        mMaxRow = attributes.getInt(2, 2);
        mMaxColumn = attributes.getInt(3, 8);
        // Without the attributes this falls back to 2 rows by 8 columns, so at most 16 images.
        maxImageSize = attributes.getInt(1, mMaxRow * mMaxColumn);
        attributes.recycle();
        imageViews = new ArrayList<>(maxImageSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        // Stays 0 when there are no URLs, so the view collapses to zero height.
        int height = 0;
        if (mImageUrls != null && mImageUrls.size() > 0) {
            availableWidth = availableWidth - mGridSpacing * (mMaxColumn - 1);
            // Example: width 336, no padding, spacing 2, 8 columns: 336 - 14 = 322, and 322 / 8 =
            // 40, so each cell is 40x40.
            gridHeight = gridWidth = availableWidth / mMaxColumn;
            // Rebuilt from the cell size so any remainder of the integer division is dropped. The
            // example gives 40*8 + 14 = 334.
            width = gridWidth * mMaxColumn + mGridSpacing * (mMaxColumn - 1) + getPaddingLeft();
            width += getPaddingRight();
            height = gridHeight * mMaxRow + mGridSpacing * (mMaxRow - 1) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mImageUrls == null) return;
        // 遍历每个图片，设置其位置
        for (int i = 0, size = mImageUrls.size(); i < size; i++) {
            // 获取在第几排，第几个
            ImageView child = (ImageView) getChildAt(i);
            int row = i / mMaxColumn;
            int column = i % mMaxColumn;
            // 计算左上坐标
            int left = getPaddingLeft() + (gridWidth + mGridSpacing) * column;
            int top = getPaddingTop() + (gridHeight + mGridSpacing) * row;
            // 布置图片
            child.layout(left, top, left + gridWidth, top + gridHeight);
            // Because loading happens here, every layout pass reloads all the images.
            GlideUtils.loadImage(mImageUrls.get(i), R.drawable.iv_head_default_new_gray, child);
        }
    }

    public void setImageUrls(List<String> imageUrls) {
        if (imageUrls == null || (imageUrls.isEmpty())) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }
        // 取最大数量
        int imageSize = imageUrls.size();
        // A maxImageSize of zero or less means no limit.
        if (maxImageSize > 0 && imageSize > maxImageSize) {
            // 截取
            imageUrls = imageUrls.subList(0, maxImageSize);
            imageSize = imageUrls.size();
        }

        // 计算出冲成图片List时的行数
        mMaxRow = imageSize / mMaxColumn + (imageSize % mMaxColumn == 0 ? 0 : 1);
        if (mImageUrls == null) {
            // 添加
            for (int i = 0; i < imageSize; i++) {
                // 添加图片
                CircleImageView child = getImageView(i);
                if (child == null) return;
                addView(child, generateDefaultLayoutParams());
            }
        } else {
            // 原图片数量
            int oldImageSize = mImageUrls.size();
            if (oldImageSize > imageSize) {
                // 若原本数量大于新图片数量，移除多余的
                int removeSize = oldImageSize - imageSize;
                // Drops trailing children only. Their views stay in imageViews, so they are reused
                // when the list grows again.
                removeViews(imageSize, removeSize);
            } else if (oldImageSize < imageSize) {
                // 若原本数量小于新图片数量，追加少的
                for (int i = oldImageSize; i < imageSize; i++) {
                    // 重复使用视图
                    CircleImageView child = getImageView(i);
                    if (child == null) return;
                    addView(child, generateDefaultLayoutParams());
                }
            }
        }
        // Assigned before requestLayout so that onMeasure and onLayout see the new list.
        mImageUrls = imageUrls;
        // 会执行 onLayout
        requestLayout();
    }

    private CircleImageView getImageView(int index) {
        CircleImageView mImageView;
        // Cache slot i is reused for child position i. New views are created only when the cache
        // is shorter than the index.
        if (index < imageViews.size()) {
            mImageView = imageViews.get(index);
        } else
        {
            mImageView = new CircleImageView(getContext());
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViews.add(mImageView);
        }
        return mImageView;
    }

    // Setter
    public void setMaxRow(int maxRow) {
        mMaxRow = maxRow;
    }

    public void setMaxColumn(int maxColumn) {
        mMaxColumn = maxColumn;
    }

    public void setGridSpacing(int gridSpacing) {
        mGridSpacing = gridSpacing;
    }

    public void setMaxSize(int maxSize) {
        this.maxImageSize = maxSize;
    }

}
