/*
 * Application subclass that, after BaseApplication's setup, installs the crash handler and
 * configures the Universal Image Loader singleton with caching defaults. Its statics hold the
 * current region and location for the rest of the app.
 */
package com.mirilia.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.norvotro.base.CrashHandler;
import com.norvotro.message.BaseEventUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

@SuppressLint("SdCardPath")
public class MyApplication  extends BaseApplication {

	public static boolean mIsBaiduNavEngineInitSuccess=false;
	public static String name="陕西";
	public static String cityId="";
	public static String areaId="";
	/**地址*/
	public static String myAddress;
	/**纬度*/
	public static double latitude ;
	/**经度*/
	public static double longitude ;

	public BaseEventUtils events = new BaseEventUtils();

	/**
	 * Hides BaseApplication's field of the same name; the overriding accessors below use this one,
	 * while BaseApplication's own code keeps its own field.
	 */
	private boolean isDownload;
	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		//初始化上下文和应用名称
		crashHandler.init(getApplicationContext(), "MiriLia");

		// Images are cached in memory and on disk, fade in over 100 ms, and decode as RGB_565,
		// which takes two bytes per pixel instead of ARGB_8888's four.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).cacheInMemory(true).displayer(new FadeInBitmapDisplayer(100)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisk(true).displayer(new FadeInBitmapDisplayer(100)).bitmapConfig(Bitmap.Config.RGB_565).build();

		StorageUtils.getOwnCacheDirectory(this ,"/sdcard/MiriLia/imageloader/Cache");
		// 通用配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		ImageLoader.getInstance().init(config);	
	}

	private void initLocation(){
	}
	
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

}
