/*
 * Serializable record of one image: its id, thumbnail path, full path and a selection flag that
 * starts false.
 */
package com.mirilia.sendphoto;

import java.io.Serializable;

public class ImageItem implements Serializable{
	/** 图片的ID */
	public String imageId;
	
	/** 图片的路径(缩略图路径) */
	public String thumbnailPath;
	
	/** 图片的路径 */
	public String imagePath;
	
    /** 是否选中 */
	public boolean isSelected = false;
	
}
