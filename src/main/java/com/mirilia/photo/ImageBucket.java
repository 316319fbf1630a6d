/*
 * Groups an album folder's name with its image list and a separate count field.
 */
package com.mirilia.photo;

import com.mirilia.utils.ImageItem;

import java.util.List;

/**
 * 
 * 文件夹类（相册文件夹）
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
