/*
 * Loads one guide video by the code passed in the intent, plays it, and offers share and favorite
 * buttons in the title bar. onCreate shows a progress dialog, wires the views and posts the query;
 * the reply comes back through progressMessage under QUERYVIDEO_CODE, which fills the texts, share
 * fields and video URI, then dismisses the dialog. Playback begins in onPrepared, and the bofang
 * button pauses and resumes by counting taps. The favorite button needs a stored user id and posts
 * a save request answered under COLLECT_CODE.
 */
package com.mirilia.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norvotro.util.AppSettings;
import com.norvotro.util.DataToObject;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.pojo.VideoJSONPojo;
import com.mirilia.utils.DialogUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ShowUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:  攻略视频详情
 */
public class AdviceVideoDetailsActivity extends BaseActivity  implements MediaPlayer.OnPreparedListener{

	/**
	 * Shown in onCreate before the request and dismissed once the video reply has been handled.
	 */
	private MyProgressDialog dialog;
	/**
	 * Filled from the video reply; used both for the share image URL and as the favorite's image
	 * path.
	 */
	private String picpath;
	private TextView video_title,video_desc;
	private String code;
	private VideoView surface_view;
	private  ImageView bofang;
	/**
	 * Only its parity matters; see onClick.
	 */
	private int playTapCount;
	private String sharedUrl;
	private boolean shareReady;
	private String shareContent;
	private String shareTitle;
	private String shareImageUrl;
	private MyProgressDialog collectDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_video_details);
		dialog=new MyProgressDialog(this, "");
		dialog.show();
		initView();
		// Read after initView and kept in a field because the favorite request and the login
		// dialog reuse it.
		code = getIntent().getStringExtra("code");
		initData(code);
	} 
	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		TextView txt_center = (TextView) findViewById(R.id.title_txt_center);
		txt_center.setText(getString(R.string.video));
		// 右边按钮
		ImageView img_title_right = (ImageView) findViewById(R.id.title_right_img);
		img_title_right.setVisibility(View.VISIBLE);
		img_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// shareReady becomes true only after the 2022 reply has filled every share field.
				if(!shareReady){
					Toast.makeText(AdviceVideoDetailsActivity.this, "正在获取分享数据...", Toast.LENGTH_LONG).show();
					return;
				}
				ShowUtils s = new ShowUtils(AdviceVideoDetailsActivity.this);
				s.share(shareTitle, sharedUrl, shareContent, shareImageUrl);
			}
		});
		// logo图标
		findViewById(R.id.logo).setVisibility(View.GONE);
		// 收藏
		ImageView img_edit = (ImageView) findViewById(R.id.title_edit_img);
		img_edit.setImageResource(R.drawable.top_collect);
		
		img_edit.setVisibility(View.VISIBLE);
		img_edit.setOnClickListener(this);
		
		video_title=(TextView)findViewById(R.id.video_title);
		
		video_desc=(TextView)findViewById(R.id.video_desc);
		surface_view=(VideoView)findViewById(R.id.surface_view);
		bofang=(ImageView)findViewById(R.id.bofang);
		bofang.setOnClickListener(this);
		
	}
	private void initData(String code) {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("code", code);
		// The reply is tagged with Config.QUERYVIDEO_CODE, which progressMessage switches on.
		HttpUtils.MyPostHttp("http://travel.example/app/information!queryVideo", map, Config.QUERYVIDEO_CODE);
	}
	// 收藏一个商品
	private void collectGood(String key, String pid, String itemtype,
			String imgpath) {
		collectDialog = new MyProgressDialog(this, "");
		collectDialog.show();
		// Values are joined without encoding; key u1 and pid v9 give
		// "/&userKey=u1&favorite.pid=v9&favorite.item=VIDEO&favorite.imgpath=" plus the path.
		HttpHelper.MydoPostAsyn("app/account!saveFav", "/&userKey=" + key + "&favorite.pid="
				+ pid + "&favorite.item=" + itemtype + "&favorite.imgpath="
				+ imgpath, Config.COLLECT_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bofang:
			try {
				// Playback starts on its own in onPrepared while playTapCount is still 0. An odd tap
				// count therefore pauses, and an even count resumes.
				playTapCount++;
				// First tap makes the count 1, so it pauses and shows the play icon; the second
				// makes it 2 and resumes with the pause icon.
				if(playTapCount%2==0){
					bofang.setImageResource(R.drawable.voice_pause);
					surface_view.start();
				}else{
					bofang.setImageResource(R.drawable.voice_play);
					surface_view.pause();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.backpress:
			finish();
			break;
			// 收藏
		case R.id.title_edit_img: {
			String userkey = AppSettings.getPrefString(AdviceVideoDetailsActivity.this, "userid", "");
			// An empty stored id means no user is logged in, so a login dialog opens and no
			// request is sent.
			if ("".equals(userkey)) {
				DialogUtils.create(AdviceVideoDetailsActivity.this, code, "", "login");
				break;
			}
			collectGood(userkey, code, "VIDEO", picpath);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void progressMessage(Message msg) {
		String result = (String) msg.obj;
		switch (msg.what) {
		// 获取视频详情
		case Config.QUERYVIDEO_CODE:
			try {
				JSONObject videoObject = new JSONObject(result);
				// A reply without "data" is treated as a failure and its "message" is shown
				// instead.
				if (videoObject.has("data")) {
					try {
						// The reply is read twice: the pojo supplies the displayed texts and
						// paths, while the raw JSON supplies shareurl from the top level and
						// special and title from inside data.
						VideoJSONPojo pojo = DataToObject.ToObj(videoObject.getJSONObject("data"),new VideoJSONPojo());
						picpath = pojo.getPicpath();
						shareImageUrl = "http://travel.example/" + picpath;
						JSONObject jsonObject = new JSONObject(result);
						// No slash is added before shareurl, unlike picpath and videourl, so
						// shareurl is expected to start with one.
						sharedUrl = "http://travel.example" + jsonObject.getString("shareurl");
						shareContent = jsonObject.getJSONObject("data").getString("special");
						video_title.setText(pojo.getTitle());
						shareTitle = jsonObject.getJSONObject("data").getString("title");
						// Set only after every share field is filled; if any of those lookups
						// throws, the shared catch leaves sharing disabled.
						shareReady = true;
						video_desc.setText("\t"+pojo.getSpecial());
						Uri uri = Uri.parse("http://travel.example/"+pojo.getVideourl());
						surface_view.setVideoURI(uri);
						surface_view.setOnPreparedListener(this);
						surface_view.setMediaController(new MediaController(this));
						surface_view.requestFocus();
						surface_view.setFocusableInTouchMode(false);
						surface_view.setFocusable(false); 
						surface_view.setEnabled(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					CustomToast.showShortToast(this, videoObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Outside both try blocks, so the dialog closes after success, a server error message
			// or a parse failure.
			dialog.dismiss();
			break;
		// 新增一条收藏
		case Config.COLLECT_CODE:
			// Dismissed before parsing, so a malformed reply cannot leave it on screen.
			collectDialog.dismiss();
			try {
				JSONObject reObject = new JSONObject(result);
				// Only an exact "success" counts; a missing status throws, is printed, and shows
				// no toast.
				if (reObject.getString("status").equals("success")) {
					CustomToast.showShortToast(this, getString(R.string.collect_succuss));
				} else {
					CustomToast.showShortToast(this, reObject.getString("message"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts as soon as the video is ready while playTapCount is still 0, so the first bofang
		// tap pauses.
		surface_view.start();
		
	}

}
