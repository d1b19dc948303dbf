/*
 * Holds one public path field for a picture directory.
 */
package com.quadevio.aijiaxiaomei.ui.photocropper;

public class PicParams {
    /**
     * 图片目录
     **/
    public String path;
}
