package com.mirilia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mirilia.activity.FoodVoiceActivity;
import com.mirilia.activity.IntroductionActivity;
import com.mirilia.base.ActivityLists;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays the path in the start intent's "musicname" extra and reports progress to the handler of
 * the screen that started it (IntroductionActivity or FoodVoiceActivity).
 */
public class MusicService extends Service {
	
	MediaPlayer mp = new MediaPlayer();
	Timer timer = new Timer();
	
	private String musicname;
	
	private MusicReceiver receiver;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// A later start replaces the earlier start's receiver and progress task.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
			timer.cancel();
			timer = new Timer();
		}
		receiver = new MusicReceiver();
		// Pause, resume and seek arrive as broadcasts with these three actions. Seek reads the
		// "progress" int extra, defaulting to 0.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mirilia.receiver.music.pause");
		filter.addAction("com.mirilia.receiver.music.moveon");
		filter.addAction("com.mirilia.receiver.music.seekto");
		this.registerReceiver(receiver, filter);
		
		// The start intent must carry extras. reset lets a later start switch tracks on the same
		// player.
		musicname=intent.getExtras().getString("musicname");
		mp.reset();
		// Load or prepare failures are only logged; nothing plays, so the timer sends nothing.
		try {
			mp.setDataSource(musicname);
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Progress goes to the screen that started the playback.
		handler = ActivityLists.getLastActivity() instanceof FoodVoiceActivity
				? FoodVoiceActivity.handler : IntroductionActivity.handler;
		
		// Sends MESSAGE_UPDATE_SEEKBAR with "progress" and "max" in milliseconds while playing:
		// first after 200 ms, then every 500 ms. handler must be set before the first run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mp.isPlaying()) {
					Message msg = handler.obtainMessage(IntroductionActivity.MESSAGE_UPDATE_SEEKBAR);
					Bundle data = msg.getData();
					data.putInt("progress", mp.getCurrentPosition());
					data.putInt("max", mp.getDuration());
					handler.sendMessage(msg);
				}
			}
		}, 200, 500);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		this.unregisterReceiver(receiver);
		
		mp.stop();
		mp.release();
		timer.cancel();
	}
	
	
	class MusicReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.mirilia.receiver.music.pause".equals(action)){//暂停
				mp.pause();
			}else if("com.mirilia.receiver.music.moveon".equals(action)){//播放
				mp.start();
			}else if("com.mirilia.receiver.music.seekto".equals(action)){//拖到某一播放点
				int progress = intent.getIntExtra("progress", 0);
				mp.seekTo(progress);
			}
		}
		
	}
	private Handler handler;
}
