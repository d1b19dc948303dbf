/*
 * Shows up to nine images in a grid. setAdapter takes the URL list from NineGridViewAdapter,
 * chooses the column count, fills the cells with reused ImageViews, starts loading through the
 * static ImageLoader and binds clicks back to the adapter. onMeasure derives a square cell size
 * from the width, and onLayout places the cells row by row.
 */
package com.quadevio.aijiaxiaomei.widget.nineview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片布局：最多显示九张，一张时放大显示，四张时排成两列，其余每行三张；
 * 超过九张时最后一格显示剩余张数。点击图片交给 NineGridViewAdapter.onImageItemClick。
 */
public class NineImageLayout extends ViewGroup {

    private static final int MAX_SIZE = 9;

    /**
     * Static, so one loader set through setImageLoader serves every instance. It must be set
     * before setAdapter, because images are requested there.
     */
    private static ImageLoader mImageLoader;

    private NineGridViewAdapter mAdapter;
    /**
     * ImageViews created by the adapter and reused by position across setAdapter calls, so each
     * call creates only the views beyond those already made.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private List<String> mUrls = new ArrayList<>();
    private int spacing;
    private int columnCount;
    private int rowCount;
    private int cellSize;

    public NineImageLayout(Context context) {
        this(context, null);
    }

    public NineImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Gap between cells: 3dp rounded to pixels.
        spacing = Math.round(3 * getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void setAdapter(NineGridViewAdapter adapter) {
        mAdapter = adapter;
        List<String> urls = adapter.getImageUrls();
        removeAllViews();
        if (urls == null || urls.isEmpty()) {
            mUrls = new ArrayList<>();
            requestLayout();
            return;
        }
        mUrls = urls;
        // One URL gives one column and four give a 2x2 grid. Five give two rows of three, and
        // twelve show nine images in three rows.
        int count = Math.min(urls.size(), MAX_SIZE);
        if (count == 1) {
            columnCount = 1;
        } else if (count == 4) {
            columnCount = 2;
        } else {
            columnCount = 3;
        }
        rowCount = (count + columnCount - 1) / columnCount;

        final List<ImageView> shown = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ImageView imageView = getImageView(i);
            shown.add(imageView);
            // Only index 8 gets a count, the number of URLs not shown, so 12 URLs show "+3". Every
            // other cell is reset to 0 because the views are reused.
            if (imageView instanceof NineGridImageView) {
                ((NineGridImageView) imageView).setMoreNum(i == MAX_SIZE - 1 ? urls.size() - MAX_SIZE : 0);
            }
            addView(imageView);
            if (mImageLoader != null) {
                mImageLoader.onDisplayImage(getContext(), imageView, urls.get(i));
            }
        }
        for (int i = 0; i < count; i++) {
            final int index = i;
            // The click passes the full URL list and only the shown views, with the tapped index
            // valid in both.
            shown.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapter.onImageItemClick(getContext(), NineImageLayout.this, index, mUrls, shown);
                }
            });
        }
        requestLayout();
    }

    private ImageView getImageView(int index) {
        if (index < imageViews.size()) {
            return imageViews.get(index);
        }
        ImageView imageView = mAdapter.generateImageView(getContext());
        imageViews.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        int height = 0;
        if (count > 0 && available > 0) {
            // The cell is always a third of the width minus two gaps, so four images fill two
            // thirds of the width. A single image spans two cells plus the gap between them: with
            // 300px available and a 6px gap, cells are 96px and a single image is 198px.
            int gridCell = (available - spacing * 2) / 3;
            cellSize = count == 1 ? gridCell * 2 + spacing : gridCell;
            int childSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(childSpec, childSpec);
            }
            height = cellSize * rowCount + spacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
        }
        // The width is taken from the spec as is, whatever its mode; the height is 0 when there is
        // nothing to show.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            int row = i / columnCount;
            int column = i % columnCount;
            int left = getPaddingLeft() + column * (cellSize + spacing);
            int top = getPaddingTop() + row * (cellSize + spacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }

    /**
     * 图片加载器，由使用方实现（见 NineImageLoader）
     */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);
    }
}
