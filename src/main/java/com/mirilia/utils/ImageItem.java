/*
 * Plain holder for one picked picture and the element type of Bimp.tempSelectBitmap. Both fields
 * start null and are set separately, so either one can be missing.
 */
package com.mirilia.utils;

import android.graphics.Bitmap;

/**
 * One picture picked from the gallery: its file path and a bitmap to show.
 */
public class ImageItem {

	private String imagePath;
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
