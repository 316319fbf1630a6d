/*
 * Groups images under a bucket name, with their list and a count.
 */
package com.mirilia.sendphoto;

import java.util.List;

public class ImageBucket {
	
    /** 图片的数量 */
	public int count = 0;
	
	public String bucketName;	

	public List<ImageItem> imageList;
}
