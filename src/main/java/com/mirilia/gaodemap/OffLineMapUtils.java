/*
 * Returns the amapsdk/offlineMap directory under external storage with a trailing slash, creating
 * each missing level, or returns an empty string when external storage is not mounted.
 */
package com.mirilia.gaodemap;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 在SDCard中创建amapsdk/offlineMap 目录
 * 
 */

public class OffLineMapUtils {

	public static String getSdCacheDir(Context context) {
		String offLineMapPath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File mapdir = new File(Environment.getExternalStorageDirectory(),
					"amapsdk");
			if (!mapdir.exists()){
				mapdir.mkdir();
			}
			File offLineMapDir = new File(mapdir, "offlineMap");
			if (!offLineMapDir.exists()){
				offLineMapDir.mkdir();
			}
			offLineMapPath = offLineMapDir.toString() + "/";
		} else {
			offLineMapPath = "";
		}
		return offLineMapPath;
	}
}
