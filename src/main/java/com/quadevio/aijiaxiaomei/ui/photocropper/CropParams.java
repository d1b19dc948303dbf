/*
 * Bundles a fresh cache-file address from CropHelper.generateUri with a square output size, so
 * each instance gets its own file name.
 */
package com.quadevio.aijiaxiaomei.ui.photocropper;

import android.net.Uri;

/**
 * 一次取图/裁剪的参数: uri 是拍照和裁剪输出用的缓存文件 (取图后也记在这里), 裁剪输出为 size × size 的正方形
 */
public class CropParams {

    public Uri uri;

    public int outputX;
    public int outputY;

    public CropParams(int size) {
        uri = CropHelper.generateUri();
        outputX = size;
        outputY = size;
    }
}
