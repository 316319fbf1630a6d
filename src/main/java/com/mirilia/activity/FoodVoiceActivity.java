/*
 * Plays the audio guide of a scenic spot. onCreate requests the spot by the good_id extra, and
 * progressMessage loads its picture and keeps the first audio URL in musicname. The play button
 * alternates between starting MusicService with that URL and broadcasting a pause action, and
 * dragging the seek bar broadcasts a seek action. The seek bar position arrives through the static
 * handler as MESSAGE_UPDATE_SEEKBAR messages carrying max and progress. Leaving through either
 * back control stops the service.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.service.MusicService;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ShowUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodVoiceActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	public static final int MESSAGE_UPDATE_SEEKBAR = 1;
	private ImageView audio_imag;
	private SeekBar seekbar;
	/**
	 * Starts at 1, so the first tap makes it 2 and starts playback, and odd counts pause; taps
	 * one, two and three give 2 start, 3 pause, 4 start.
	 */
	private int playTapCount = 1;
	/**
	 * Static so it can be reached without this instance; each run of initView replaces it, so it
	 * always points at the latest screen's views.
	 */
	public static Handler handler;
	private ImageView bofang;
	/** The scenic spot's first audio guide, from the queryScenic reply. */
	private String musicname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_voice);
		initView();
		String good_id = getIntent().getStringExtra("good_id");
		initData(good_id);
	}

	private void initData(String good_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("code", good_id);
		HttpUtils.MyPostHttp("http://api.example/app/business!queryScenic", params, Config.QUERYSCENIC_CODE);
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		final TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(getIntent().getStringExtra("title"));

		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowUtils showUtils = new ShowUtils(FoodVoiceActivity.this);
				showUtils.share();
			}
		});
		
		audio_imag = (ImageView) findViewById(R.id.audio_imag);
		bofang = (ImageView) findViewById(R.id.bofang);
		bofang.setOnClickListener(this);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MESSAGE_UPDATE_SEEKBAR:
					Bundle data = msg.getData();
					int max = data.getInt("max");
					int progress = data.getInt("progress");
					seekbar.setMax(max);
					seekbar.setProgress(progress);
					// Only an exact match with max resets the icon. playTapCount is left as it is,
					// so the next tap still follows the odd/even rule.
					if(max == progress) {
						bofang.setImageResource(R.drawable.voice_pause);
					}
					break;
				}
			}
		};
	}

	@Override
	public void onBackPressed() {
		
		// The system back key and the title back button both stop the playback service before
		// finishing.
		Intent intent = new Intent(this, MusicService.class);
		stopService(intent);
		finish();
	}
	/**
	 * 这个方法从activity来看启动一个音乐播放的服务在后台运行。
	 *
	 * @param btn
	 *             这个播放按钮
	 */
	public void start(View btn) {
		Intent intent = new Intent(this, MusicService.class);
		// musicname stays null until the queryScenic reply has been handled, so a tap before then
		// starts the service with no URL extra.
		intent.putExtra("musicname", musicname);
		startService(intent);
	}

	/**
	 * 方法调用activity通知异步服务在播放过程中暂停。
	 *
	 * @param btn
	 *            View根据按钮
	 */
	public void pause(View btn) {
		// Pause, resume and seek go out as broadcasts with these action strings, while start and
		// stop address MusicService directly.
		Intent intent = new Intent("com.mirilia.receiver.music.pause");
		sendBroadcast(intent);
	}

	/**
	 * 方法调用activity通知异步服务来继续在暂停时播放。
	 *
	 * @param btn
	 *            View根据按钮
	 */
	public void moveon(View btn) {
		Intent intent = new Intent("com.mirilia.receiver.music.moveon");
		sendBroadcast(intent);
	}

	/**
	 * 方法调用activity通知异步服务停止在播放过程中。
	 *
	 * @param btn
	 *            View根据按钮
	 */
	public void stop(View btn) {
		Intent intent = new Intent(this, MusicService.class);
		stopService(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bofang:
			try {
				playTapCount++;
				if (playTapCount % 2 == 0) {
					bofang.setImageResource(R.drawable.voice_pause);
					// Even counts call start rather than moveon, so resuming after a pause sends a
					// new start Intent.
					start(v);
				} else {
					pause(v);
					bofang.setImageResource(R.drawable.voice_play);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.backpress:
			stop(v);
			finish();
			break;
		}
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.QUERYSCENIC_CODE:
			String result = msg.obj.toString();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// Expects a scenic object holding filepath and a vlist array. The audio is the
				// viocepath of the first vlist element, and both paths are relative to the API
				// host. A missing key or an empty vlist throws JSONException, which is printed and
				// leaves musicname unchanged.
				JSONObject scenic = jsonObject.getJSONObject("scenic");
				HttpUtils.MyLoadImage("http://api.example/" + scenic.getString("filepath"), audio_imag);
				musicname = "http://api.example/"
						+ scenic.getJSONArray("vlist").getJSONObject(0).getString("viocepath");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags are sent. The handler's setProgress also triggers this method with
		// fromUser false, so those updates are not sent back as seeks.
		if (fromUser) {
			Intent intent = new Intent("com.mirilia.receiver.music.seekto");
			intent.putExtra("progress", progress);
			sendBroadcast(intent);
		}
	}
}
