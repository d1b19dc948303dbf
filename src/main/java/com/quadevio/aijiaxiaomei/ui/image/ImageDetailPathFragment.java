package com.quadevio.aijiaxiaomei.ui.image;

/**
 * 显示一张本地路径的大图. ImageDetailFragment 经 Glide 加载, 本地路径与网址一样能加载,
 * 所以 ImageDetailPathFragment.newInstance(path) 就是继承来的 ImageDetailFragment.newInstance(String).
 */
public class ImageDetailPathFragment extends ImageDetailFragment {
}
