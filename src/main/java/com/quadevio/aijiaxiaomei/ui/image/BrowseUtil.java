/*
 * Static helpers that each build an Intent for ImagePagerActivity and start it from the given
 * context. Each one packs one kind of image source with an IMAGE_TYPE tag, and most also send a
 * start index. The tag decides which key the activity reads, so each helper must pair its key with
 * the matching type constant. Nothing is validated here; null or empty lists are passed through
 * unchanged.
 */
package com.quadevio.aijiaxiaomei.ui.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Description：图片预览的工具
 */

public class BrowseUtil {

    /**
     * @param cxt
     * @param index
     * @param type  类型 1：图片地址   3：集合类型
     * @param img
     */
    public static void imageBrower(Context cxt, int index, int type, ArrayList img) {
        Intent intent = new Intent(cxt, ImagePagerActivity.class);
        Bundle bundle = new Bundle();
        // Only the URL-list and bitmap-list types are handled. Any other type value puts neither a
        // list nor IMAGE_TYPE into the intent, so the activity falls back to its default type,
        // TYPE_URLS.
        switch (type) {
            case ImagePagerActivity.TYPE_URLS:
                bundle.putParcelableArrayList("urls", img);
                intent.putExtra(ImagePagerActivity.IMAGE_TYPE, ImagePagerActivity.TYPE_URLS);
                break;
            case ImagePagerActivity.TYPE_BITMAPS:
                bundle.putParcelableArrayList("bitmaps", img);
                intent.putExtra(ImagePagerActivity.IMAGE_TYPE, ImagePagerActivity.TYPE_BITMAPS);
                break;
        }
        intent.putExtras(bundle);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, index);
        cxt.startActivity(intent);
    }

    /**
     * A single URL is sent with no index, so the activity reads -1, hides its page counter and
     * shows one page.
     */
    public static void imageBrower(Context cxt, String url) {
        Intent intent = new Intent(cxt, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.IMAGE_TYPE, ImagePagerActivity.TYPE_URL);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, url);
        cxt.startActivity(intent);
    }

    /**
     * A resource id is sent with no index, so the counter is hidden, as in the single-URL case.
     */
    public static void imageBrower(Context cxt, int resId) {
        Intent intent = new Intent(cxt, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.IMAGE_ID, resId);
        intent.putExtra(ImagePagerActivity.IMAGE_TYPE, ImagePagerActivity.TYPE_Local);
        cxt.startActivity(intent);
    }

    public static void imageBrower(Context cxt, ArrayList strArr, int pos) {
        Intent intent = new Intent(cxt, ImagePagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("image_paths", strArr);
        intent.putExtras(bundle);
        intent.putExtra(ImagePagerActivity.IMAGE_TYPE, ImagePagerActivity.TYPE_PATHS2);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, pos);
        cxt.startActivity(intent);
    }

    public static void imageBrower(Context cxt, String[] strArr, int pos) {
        Intent intent = new Intent(cxt, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.IMAGE_PATHS, strArr);
        intent.putExtra(ImagePagerActivity.IMAGE_TYPE, ImagePagerActivity.TYPE_PATHS);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, pos);
        cxt.startActivity(intent);
    }
}
