/*
 * Pages through a caller-supplied list of prebuilt views, each holding a DragImageView, and fills
 * a page's image only when the pager instantiates that page. instantiateItem starts an
 * asynchronous ImageLoader load for the URL at the same index. When the load completes, the bitmap
 * is set, the view gets the hosting Activity, and a layout listener passes it the usable screen
 * size, which is the window height minus the status bar. views and urlArray are matched by index,
 * so urlArray needs at least as many entries as views.
 */
package com.mirilia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.R;
import com.mirilia.view.DragImageView;

import java.util.ArrayList;

public class ImageViewCantoLrAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	/**
	 * The page count comes from this list, and its views are added to and removed from the
	 * container directly.
	 */
	private ArrayList<View> views;
	private Context context;
	private ArrayList<ImageView> dragImageViews;
	private ArrayList<String> urlArray;
	private ArrayList<String> imageidStr;
	private int window_width;
	private int window_height;
	/**
	 * Observer of the most recently loaded page; it is overwritten on each completed load.
	 */
	private ViewTreeObserver viewTreeObserver;
	private int state_height;

	

	public ImageViewCantoLrAdapter(Context context,
			ArrayList<View> views, ArrayList<String> urlArray,ArrayList<String> imageidStr,int window_width,int window_height) {
		super();
		this.context = context;
		this.urlArray=urlArray;
		this.imageidStr=imageidStr;
		this.dragImageViews=new ArrayList<ImageView>();
		this.window_width=window_width;
		this.window_height=window_height;
		
		inflater = LayoutInflater.from(context);
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Any removal error is ignored, for example an index past the end after the views list
		// shrinks.
		try {
			container.removeView(views.get(position));
		} catch (Exception e) {
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		try {
			// Each page view must contain a DragImageView with the id imageView.
			final DragImageView dragImageView = (DragImageView) views.get(position)
			.findViewById(R.id.imageView);
			Log.i("sss", position+"");
			ImageLoader.getInstance().loadImage(urlArray.get(position), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					try {
						
						dragImageView.setImageBitmap(loadedImage);
						// The context is cast to Activity, so the constructor needs an Activity
						// context; otherwise the ClassCastException is caught and printed below.
						dragImageView.setmActivity((Activity) context);
						viewTreeObserver = dragImageView.getViewTreeObserver();
						viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// state_height is shared by all pages and is measured only while
								// it is still 0; every page gets the screen size.
								if (state_height == 0) {
									// 获取状况栏高度
									Rect frame = new Rect();
									((Activity) context).getWindow().getDecorView()
											.getWindowVisibleDisplayFrame(frame);
									state_height = frame.top;
								}
								// For example, a window height of 1920 and a status bar of 72 give
								// setScreen_H(1848), while the width passes through unchanged. The
								// listener stays registered, so it runs again on each later layout
								// pass of that view.
								dragImageView.setScreen_H(window_height-state_height);
								dragImageView.setScreen_W(window_width);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
			// The page is added at once while its image arrives later. An exception anywhere in
			// this block is ignored, and the view at this position is still returned as the page
			// key.
			container.addView(views.get(position));
		
		} catch (Exception e) {
		}
		
		return views.get(position);
	}
	
	@Override  
    public int getItemPosition(Object object) {  
        // POSITION_NONE makes the pager treat every existing page as gone on notifyDataSetChanged,
        // so each page is destroyed and instantiated again, which also reloads its image.
        return POSITION_NONE;  
    }  
	
	/**
	 * Triggers notifyDataSetChanged only; with POSITION_NONE the pages are rebuilt from the views
	 * list as it stands at that moment.
	 */
	public void removePager(int position) {  
		
        notifyDataSetChanged();  
    }

}
