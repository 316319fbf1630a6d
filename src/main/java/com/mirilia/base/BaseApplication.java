/*
 * Application that builds shared Volley networking at startup and offers small helpers for
 * intents, clipboard, JPEG saving and dp conversion. onCreate fills the statics, so getInstance,
 * getAppContext, mQueue and imageLoader are null until the application has been created.
 */
package com.mirilia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.ClipboardManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.norvotro.volley.cache.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BaseApplication extends	Application {

	private static BaseApplication mApplication;
	private  static Context	mContext;
	private boolean isDownload;
	
	public static synchronized BaseApplication getInstance() {
		return mApplication;
	}

	public static ImageLoader imageLoader;

	public static RequestQueue mQueue;

	@Override
	public void onCreate(){
		super.onCreate();

		try {
			// If building the queue or the loader throws, the exception is dropped and that static
			// stays null.
			mQueue = Volley.newRequestQueue(getApplicationContext());

			imageLoader = new ImageLoader(mQueue, new BitmapCache());

		} catch (Exception e) {

		}

		mContext = this;
		isDownload =false;
		mApplication = this;
		super.onCreate();

	}
	public static Context getAppContext(){
		return mContext;
	}
	
	
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	

	@SuppressWarnings("deprecation")
	public void copyText(String msg){
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(msg);

	}

	public void openUrl(Activity context, String url){
		try {
			Uri uri;
			if(url.startsWith("http://")||url.startsWith("https://"))
				uri = Uri.parse(url);
			else
				uri = Uri.parse("http://"+url);
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void actionDial(Activity context, String phone){

		// Dashes are stripped before the tel: URI is built, so "010-1234" dials 0101234.
		// ACTION_DIAL only fills in the dialer, while actionCall's ACTION_CALL places the call and
		// needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phone.replaceAll("-", "")));
		context.startActivity(intent);
	}
	public void actionCall(Activity context, String phone){

		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phone.replaceAll("-", "")));
		context.startActivity(intent);
	}
	/**
	 * Writes the bitmap as JPEG at quality 100, creating parent directories first. It returns
	 * compress()'s result, or false when any step throws, including for a filename with no parent.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filename) {
		
		
		OutputStream stream = null; 
		boolean flag = false;   
		int quality=100;  
		File file=new File(filename);    
		try{ 
			file.getParentFile().mkdirs();    
			stream = new FileOutputStream(file);        
			flag = bmp.compress(Bitmap.CompressFormat.JPEG, quality, stream); 
		}
		catch(Exception e){            }    
		finally{        
			if(stream!=null){ 
				try {
					stream.close(); 
				} catch (IOException e) {
					e.printStackTrace();
				}            
			}        
		}      
		return flag; 
	}

	public int getDp(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return  (int) (dp * scale + 0.5f);
	}
}
