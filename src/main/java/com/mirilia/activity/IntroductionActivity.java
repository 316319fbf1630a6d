/*
 * Shows an introduction page whose title, HTML body and optional audio path come from intent
 * extras. The body is wrapped in a minimal HTML page and loaded into a WebView. When a voice path
 * is given, a player bar appears, and a single button cycles playState through start, pause and
 * resume. Start and stop go through MusicService intents; pause, resume and seek are sent as
 * broadcasts. Progress comes back through the static handler, which updates the seek bar and time
 * labels and resets the player when the track reaches its end.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.service.MusicService;
import com.mirilia.utils.ShowUtils;
import com.mirilia.utils.WebviewUtils;

public class IntroductionActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
	
	private String title;
	private String data;
	private String voice;
	private WebView webView;
	private RelativeLayout yuyin;
	private ImageView bofang;
	private SeekBar seekbar;
	private TextView progresstime;
	private TextView totaltime;
	/**
	 * Player state: 1 stopped, 2 playing, 3 paused; onClick moves 1→2, 2→3, 3→2, and the
	 * end-of-track branch in the handler returns it to 1.
	 */
	private int playState = 1;
	public static final int MESSAGE_UPDATE_SEEKBAR = 1;
	/**
	 * Static so code outside the activity can post progress to it; each initView replaces it with
	 * a handler bound to the newest instance.
	 */
	public static Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduction);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		data = intent.getStringExtra("data");
		voice = intent.getStringExtra("voice");
		// initView must run first, because loadUrl and the voice check below use the webView and
		// yuyin fields it assigns.
		initView();
		loadUrl();
		
		// A null voice or the literal "no" hides the player; otherwise the relative path is
		// prefixed with the server base address before being played.
		if(voice != null && !voice.equals("no")){
			yuyin.setVisibility(View.VISIBLE);
			voice = "http://travel-server.example/" + voice;
		}else{
			yuyin.setVisibility(View.GONE);
		}
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(title);
		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		// The share icon stays invisible, although its click listener is still attached.
		title_right_img.setVisibility(View.INVISIBLE);
		title_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShowUtils(IntroductionActivity.this).share();
			}
		});
		
		progresstime = (TextView) findViewById(R.id.progresstime);
		totaltime = (TextView) findViewById(R.id.totaltime);
		webView = (WebView) findViewById(R.id.webview);
		yuyin = (RelativeLayout) findViewById(R.id.yuyin);
		bofang = (ImageView) findViewById(R.id.bofang);
		bofang.setOnClickListener(this);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(this);
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) { 
			    case MESSAGE_UPDATE_SEEKBAR: 
			    	Bundle data = msg.getData();
			        // Both values are in milliseconds, as getMusicTime divides by 1000.
			        final int max = data.getInt("max"); 
			        final int progress = data.getInt("progress"); 
			        // setProgress here also triggers onProgressChanged, but with fromUser false,
			        // so it is not sent back as a seek.
			        seekbar.setMax(max);
			        seekbar.setProgress(progress);
			        System.out.println("max" + max + "progress" + progress);
			        String progressText = getMusicTime(progress); 
			        String totalText = getMusicTime(max);
			        // End of play is detected by equal formatted times; for example, progress
			        // 183400 and max 183900 both read "3:03", so the track counts as finished
			        // within its last second.
			        if(progressText.equals(totalText)){
			        	// 播放结束
			        	bofang.setImageResource(R.drawable.voice_play);
			        	Intent intent = new Intent(IntroductionActivity.this,MusicService.class);
						stopService(intent);
						playState = 1;
			        }
			        progresstime.setText(progressText + "/");
			        totaltime.setText(totalText);
			        break; 
			    }
			}
		};
	}

	/**
	 * Converts milliseconds to m:ss with whole minutes unbounded: 65000 gives "1:05", 125000 gives
	 * "2:05", and 3600000 gives "60:00".
	 */
	private String getMusicTime(int time) {
		int musicTime = time / 1000;
        String end = "";
        int seconds = musicTime % 60;
        if( seconds < 10){
        	end = musicTime / 60 + ":0" + musicTime % 60;
        }else{
        	end = musicTime / 60 + ":" + musicTime % 60;
        }
        
        return end;
	}

	private void loadUrl() {
		// Wraps the body fragment in a page with 16px text at 95% width before handing it to
		// WebviewUtils.
		data = "<html><body style=font-size:16px;width:95%;>" + data +"</body></html>";
		WebviewUtils.setWebview(this, webView, data);
	}
	
	@Override
	public void onBackPressed() {
		// Stops the service so audio does not keep playing after the screen closes.
		Intent intent = new Intent(this,MusicService.class);
		stopService(intent);
		finish();
	}
	
	/** 
     * 开始播放
     */  
    public void start(View btn) {
        Intent intent = new Intent(this, MusicService.class);
        // The extra holds the full address built in onCreate, so start relies on that prefixing
        // having run.
        intent.putExtra("musicname", voice);
        startService(intent);
    } 
	
    /** 
     * 点击暂停按钮响应事件 
     */  
    public void pause(View btn) {
        // Pause, resume and seek are sent as broadcasts with these action strings rather than as
        // service intents, and reach whatever receiver is registered for them.
        Intent intent = new Intent("com.mirilia.receiver.music.pause");
        sendBroadcast(intent);
    }
    
    /** 
     * 点击继续播放按钮响应事件 
     */  
    public void moveon(View btn) {
        Intent intent = new Intent("com.mirilia.receiver.music.moveon");
        sendBroadcast(intent);
    }
    
    /** 
     * 点击关闭按钮响应事件 
     */  
    public void stop(View btn) {
        Intent intent = new Intent(this,MusicService.class);
        stopService(intent);
    } 
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress:
			stop(v);
			finish();
			break;
		case R.id.bofang:
			try {
				// Each tap sets the icon to show the next available action and then sends the
				// matching command.
				if(playState == 1){ 
					bofang.setImageResource(R.drawable.voice_pause);
					start(v);
					playState = 2;
				}else if(playState == 2){ 
					bofang.setImageResource(R.drawable.voice_play);
					pause(v);
					playState = 3;
				}else if(playState == 3){ 
					bofang.setImageResource(R.drawable.voice_pause);
					moveon(v);
					playState = 2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void progressMessage(Message message) {
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Only drags by the user are broadcast as seeks, which keeps the handler's own progress
		// updates from echoing back as seek commands.
		if(fromUser){
			Intent intent = new Intent("com.mirilia.receiver.music.seekto");
			intent.putExtra("progress", progress);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
