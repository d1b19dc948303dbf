/*
 * Plain album record holding a name, a count and the ImageItem entries that the album grid shows.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

import java.util.List;

/**
 * 相册实体
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;


	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

}
