/*
 * Shows one scenic spot's map. On creation it posts the intent's good_id to the server, and
 * progressMessage handles the reply. The reply either hands off to a web-based map screen and
 * closes this one, or sizes a TileView to the returned image, loads it as 512-pixel tiles and
 * places one marker for each vlist entry. Tapping a marker opens a SpotDetailCallout, and tapping
 * the callout toggles that spot's audio through one MediaPlayer that is created on first use. The
 * callbacks share three fields: mp, playingDataSource (the URL now playing, or null) and callout
 * (the most recent callout, whose icon onCompletion resets).
 */
package com.mirilia.drawmap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.activity.MapViedoWebviewActivity;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.gaodemap.ToastUtil;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 静态地图页面 */
public class StaticDetailMapViewActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,View.OnClickListener {
	private TileView tileView;
	private WebView map_webview;
	private LinearLayout mapLayout;
	private String title;
	/**
	 * Most recently opened callout; when playback ends, only this one gets its icon reset.
	 */
	private SpotDetailCallout callout;
	private MediaPlayer mp;
	/**
	 * URL of the audio now playing, or null; a marker's URL is compared with it to choose between
	 * stopping and playing.
	 */
	private String playingDataSource=null;
	private ArrayList<JSONObject> points = new ArrayList<JSONObject>();
	private TileDialog tileDialog;

	// 自定义监听器实现对地图上标记的点击操作
	private View.OnClickListener markerClickListener = new View.OnClickListener() {
		// Set on every marker tap and read later by the listener of that tap's callout.
		private String audioUrl;

		// 响应点击事件
		@Override
		public void onClick(final View view) {
			// Markers built from the point list carry their JSON entry as the tag; the screen's own
			// first marker carries none and opens nothing.
			if (!(view.getTag() instanceof JSONObject)) return;
			JSONObject item = (JSONObject) view.getTag();
			String item_title = null;
			audioUrl=null;
			// These stay 0 if a JSON key is missing, and the view then centres on the origin.
			double item_x = 0;
			double item_y = 0;
			try {
				audioUrl="http://travel.example/"+item.getString("viocepath");
				item_x = item.getDouble("xline");
				item_y = item.getDouble("yline");
				item_title = item.getString("title");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			final TileView tileView = getTileView();
			tileView.slideToAndCenter(item_x, item_y);
			final SpotDetailCallout callout = new SpotDetailCallout(view
					.getContext());
			callout.setTitle(item_title);
			tileView.addCallout(callout, item_x, item_y, -0.5f, -1.5f);
			callout.transitionIn();
			
			//如果这个spot正在播放，显示停止按钮
			if (playingDataSource != null
					&& playingDataSource.equals(audioUrl)) {
				// A callout reopened for the spot that is already playing starts with the stop
				// icon, which keeps the toggle in step.
				callout.getPlayView()
						.setBackgroundResource(
								R.drawable.spot_control_stop);
			}
			
			callout.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					try {
						// A second tap on the same spot stops it; a tap on any other spot stops
						// the current sound and starts this one.
						if (playingDataSource != null
								&& playingDataSource
										.equals(audioUrl)) {// 是否与上次播放的数据源一致
							if (mp != null) {
								mp.stop();
								// 恢复播放按钮显示
								callout.getPlayView().setBackgroundResource(
										R.drawable.spot_control_play);
							}
							playingDataSource = null;
						} else {
							if (mp != null) {
								mp.stop();
								// 恢复播放按钮显示
								callout.getPlayView().setBackgroundResource(
										R.drawable.spot_control_play);
							}

							// Created on the first play only and reused after that; both listeners
							// point back at this activity.
							if (mp == null) {
								mp = new MediaPlayer(); 
								mp.setOnCompletionListener(StaticDetailMapViewActivity.this);							
								mp.setOnPreparedListener(StaticDetailMapViewActivity.this);
							}
							// reset returns the player to its idle state, which setDataSource
							// requires after an earlier stop or finished playback.
							mp.reset();
							mp.setDataSource(audioUrl);
							// Prepared off the UI thread; onPrepared starts the audio once it is ready.
							mp.prepareAsync();//异步准备
							// 显示暂停按钮
							callout.getPlayView().setBackgroundResource(
									R.drawable.spot_control_stop);
							// Reached only if setDataSource succeeded and preparing began. An error
							// there skips this and is swallowed below.
							playingDataSource=audioUrl;	
						}
					} catch (Exception e) {

					}
				}

			});
			// Remembered so that onCompletion can restore the play icon on this callout.
			StaticDetailMapViewActivity.this.callout = callout;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staticdetail_map);
		findViewById(R.id.backpress).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		mapLayout = (LinearLayout) findViewById(R.id.maplayout);
		// 创建一个tile view.
		tileView = new TileView(this);
		mapLayout.addView(tileView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Kept for the title bar, and passed on to the next screen if the map turns out to be a
		// web map.
		title = getIntent().getStringExtra("title");
		title_txt_center.setText(title);
		
		map_webview = (WebView) findViewById(R.id.map_webview);

		// 初始化地图
		init_Map("");
	}

	/** 初始化地图 */
	private void init_Map(String dataUrl) {
		TileView tileView = getTileView();
		tileView.setDecoder(new BitmapDecoderHttp());	
		//网络获取图片和地图尺寸
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("code",getIntent().getStringExtra("good_id"));
		// The reply arrives as message QUERYSCENIC_CODE in progressMessage, which sets the map size,
		// tiles and markers.
		HttpUtils.MyPostHttp("http://travel.example/app/business!queryScenic",map, Config.QUERYSCENIC_CODE);
		// Placed at pixel 200, 300 before the reply arrives; its String tag makes
		// markerClickListener ignore taps on it.
		final ImageView marker = new ImageView(this);
		marker.setTag("item");
		marker.setImageResource(R.drawable.maps_marker_blue);
		marker.setOnClickListener(markerClickListener);
		tileView.addMarker(marker, 200, 300);
	}
	
	/**
	 * Blocking dialog whose OK button closes this screen; setCancelable(false) means the back key
	 * cannot dismiss it.
	 */
	protected void showTileDialog() {
		tileDialog = new TileDialog(this, R.style.Dialog);
		tileDialog.setOnDialogClickListener(new TileDialog.onDialogClickListener() {
			
			@Override
			public void doOk() {
				tileDialog.cancel();
				finish();
			}
		});
		tileDialog.setCancelable(false);
		tileDialog.show();
	}
	// 当activity进入pause状态时清空所有缓存
	@Override
	public void onPause() {
		super.onPause();
		tileView.clear();
	}

	// 恢复activity时没必要调用tileView.destroy()
	@Override
	public void onResume() {
		super.onResume();
		tileView.resume();
	}

	// 当activity完成时清空所有缓存
	@Override
	public void onDestroy() {
		super.onDestroy();
		tileView.destroy();
		tileView = null;
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	public TileView getTileView() {
		return tileView;
	}

	public void frameTo(final double x, final double y) {
		// Posting to the view runs the move on a later pass of the UI thread's queue rather than
		// during this call.
		getTileView().post(new Runnable() {
			public void run() {
				getTileView().moveToAndCenter(x, y);
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			// Called once prepareAsync finishes; if start fails, the error is logged and shown as
			// a toast.
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(getApplicationContext(), "播放地址有误！");
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 已经播放结束了，恢复为播放按钮
		if (callout != null) {
			callout.getPlayView().setBackgroundResource(R.drawable.spot_control_play);
		}
		// Clearing this makes the next tap on any callout start playback instead of stopping it.
		playingDataSource = null;
	}

	@Override
	public void onClick(View v) {
		// Only the back button id is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.backpress:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		// Matches the request code passed in init_Map.
		case Config.QUERYSCENIC_CODE:
			// Reply body as text; a JSON error anywhere below is only printed, and whatever was
			// already set before it stays in place.
			String result=msg.obj.toString();
			try {
				JSONObject reObject=new JSONObject(result);
				JSONObject scenic=reObject.getJSONObject("scenic");
				String flag=scenic.getString("flag");
				// With flag "1", mapUrl goes to MapViedoWebviewActivity and this screen finishes;
				// any other flag draws the tiled image here.
				if (flag.equals("1")) {
					mapLayout.setVisibility(View.GONE);
					
					Intent intent =new Intent(this, MapViedoWebviewActivity.class);
					intent.putExtra("url", scenic.getString("mapUrl"));
					intent.putExtra("title", title);
					startActivity(intent);
					finish();
				}else {
					map_webview.setVisibility(View.GONE);

					String filepath="http://travel.example/"+scenic.getString("filepath");
					int width=scenic.getInt("imgwidth");
					int height=scenic.getInt("imgheight");
					// Image pixel size from the reply; the bounds and the centring below use the
					// same width and height.
					tileView.setSize(width, height);
					tileView.addDetailLevel(1.0f,"http://travel.example/", filepath, 512, 512);
					tileView.setScaleToFit(true);
					
					tileView.setMarkerAnchorPoints(-0.5f, -1.0f);
					tileView.setScaleLimits(0, 2);
					tileView.setTransitionsEnabled(false);
					// Starts at scale 0, the lower limit set two lines above.
					tileView.setScale(0);
					tileView.defineRelativeBounds(0, 0, width, height);
					// Centres on the middle of the image using integer division, so a 1001 by 600
					// image centres at 500, 300.
					frameTo(width/2, height/2);
				
					JSONArray vlist=scenic.getJSONArray("vlist");
					// An empty vlist shows a blocking notice whose button closes the screen, and
					// the return skips marker creation.
					if (vlist.length()==0) {
						String function = getResources().getString(R.string.function);
						String tishi = getResources().getString(R.string.tishi);
						String makeSure = getResources().getString(R.string.make_sure);
						CommonDialog.Builder builder = new CommonDialog.Builder(this);
						builder.setMessage(function);
						builder.setTitle(tishi);
						builder.setPositiveButton(makeSure,new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										finish();
									}
								});
						Dialog alertDialog = builder.create();
						alertDialog.setCancelable(false);
						alertDialog.show();
						return;
					}
					
					// Each entry is kept in points and becomes a blue marker tagged with its JSON,
					// which the click listener reads back.
					for (int i = 0; i < vlist.length(); i++) {
						JSONObject item=vlist.getJSONObject(i);
						if (item!=null) {
							double item_x = item.getDouble("xline");
							double item_y = item.getDouble("yline");
							points.add(item);
							final ImageView marker = new ImageView(this);
							marker.setTag(item);
							marker.setImageResource(R.drawable.maps_marker_blue);
							marker.setOnClickListener(markerClickListener);
							tileView.addMarker(marker, item_x, item_y);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
