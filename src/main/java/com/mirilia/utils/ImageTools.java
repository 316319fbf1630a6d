/*
 * Static helpers for the avatar photo. Scaling uses filtered Bitmap.createScaledBitmap, saving
 * goes through BaseApplication.saveBitmap2file under a ".jpg" name built here, and deleting
 * removes only a plain file.
 */
package com.mirilia.utils;

import android.graphics.Bitmap;

import com.mirilia.base.BaseApplication;

import java.io.File;

/**
 * Bitmap and photo file helpers for the avatar capture.
 */
public class ImageTools {

	/** Returns a new bitmap of the given size; src can be recycled afterwards. */
	public static Bitmap zoomBitmap(Bitmap src, int width, int height) {
		// filter true smooths the scaled result, at some cost in time.
		return Bitmap.createScaledBitmap(src, width, height, true);
	}

	/** Saves the bitmap as dirPath/photoName.jpg. */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String dirPath, String photoName) {
		BaseApplication.saveBitmap2file(photoBitmap, dirPath + File.separator + photoName + ".jpg");
	}

	/** Deletes dirPath/fileName if it is a file; a directory is never deleted. */
	public static void deletePhotoAtPathAndName(String dirPath, String fileName) {
		File file = new File(dirPath, fileName);
		if (file.isFile()) {
			file.delete();
		}
	}
}
