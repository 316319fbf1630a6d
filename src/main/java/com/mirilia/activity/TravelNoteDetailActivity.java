/*
 * Shows one user travel note: the author's avatar and name, the cover image as header background,
 * the title, read count, date, HTML body and the first comments. onCreate sends the note request
 * and the comment request, both keyed by the intent's code, and fills desc_listview locally with
 * two empty TestPojo items. The note, comment and favourite replies all arrive in progressMessage
 * and are told apart by msg.what. The note reply sets shareReady, the share fields and imagePath,
 * which the share and collect buttons then read. Comments posted in WriteCommentActivity are
 * inserted at the top of the list through onActivityResult.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyListView;
import com.norvotro.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mirilia.R;
import com.mirilia.adapter.CommentListAdapter;
import com.mirilia.adapter.TravelNoteDetailAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.json.HttpParse;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.CommentJSONPojo;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.DateUtils;
import com.mirilia.utils.DialogUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ShowUtils;
import com.mirilia.utils.WebviewUtils;
import com.mirilia.view.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游记的详细页面
 */
public class TravelNoteDetailActivity extends BaseActivity {

	private MyListView listview, desc_listview;
	private CircularImage icon_img; // 用户头像
	private TextView icon_name, title, read_num, time; // 用户名,标题，阅读数,发表的时间
	private WebView webview; // 游记内容
	/**
	 * Header whose background becomes the cover bitmap once ImageLoader finishes loading it.
	 */
	private LinearLayout img_back;
	/**
	 * imagePath is the cover URL. It stays null until the note reply is parsed, and it is sent
	 * along when the note is saved as a favourite.
	 */
	private String id,code,imagePath,userkey;
	private MyProgressDialog dialog,dialog2;
	/**
	 * Passed with pageNumber to HttpParse.initCommentData, and only this first page is requested.
	 */
	private int maxlength = 3;
	private int pageNumber = 1;
	private String accountId = "";
	private TextView write_comment_txt;// 写评论
	private TextView comment_num_txt; // 评论的数量
	private TextView details_comment_more; // 查看更多的评论
	private TextView comment_score_txt; // 平均分
	private RatingBar ratingbar; // 素质条
	private ArrayList<CommentJSONPojo> commentList = new ArrayList<CommentJSONPojo>(); // 评论列表
	private CommentListAdapter commentAdapter; // 评论
	/**
	 * Comment count shown as "(n)". It comes from JsonData.totalSize in the comment reply and goes
	 * up by one for each comment posted here.
	 */
	private int totalNum = 0;
	/**
	 * share_content takes the reply's sharestr, share_title the displayed title, and
	 * share_imageurl the cover URL.
	 */
	private String share_content,share_title,share_url,share_imageurl;		//分享的内容
	/**
	 * Set to true once a note reply with data arrives. The share button checks this flag, not
	 * share_content.
	 */
	private boolean shareReady;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_note_detail);
		initView();
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		code = getIntent().getStringExtra("code");
		// Read here, and again on the write-comment and collect clicks.
		userkey = AppSettings.getPrefString(TravelNoteDetailActivity.this, "userid", "");
		// Replies come back through progressMessage: one code for the note and one for the comments.
		initData(code);
		HttpParse.initCommentData(code,maxlength,pageNumber);
		// Needs desc_listview, so it must run after initView.
		initDescData();
	}

	private void initView() {
		findViewById(R.id.title_right_img_collect).setOnClickListener(this);		//收藏
		findViewById(R.id.title_right_img_share).setOnClickListener(this); // 分享
		listview = (MyListView) findViewById(R.id.listview);
		desc_listview = (MyListView) findViewById(R.id.desc_listview);
		findViewById(R.id.title_img_lefts).setOnClickListener(this); // 返回
		icon_img = (CircularImage) findViewById(R.id.icon_img); // 头像
		title = (TextView) findViewById(R.id.title); // 标题
		read_num = (TextView) findViewById(R.id.read_num); // 阅读人数
		time = (TextView) findViewById(R.id.time); // 发表时间
		webview = (WebView) findViewById(R.id.webview);
		img_back = (LinearLayout) findViewById(R.id.img_back);
		icon_name = (TextView) findViewById(R.id.icon_name);

		write_comment_txt = (TextView) findViewById(R.id.write_comment_txt);
		write_comment_txt.setOnClickListener(this);
		comment_num_txt = (TextView) findViewById(R.id.comment_num_txt);
		details_comment_more = (TextView) findViewById(R.id.details_comment_more);
		details_comment_more.setOnClickListener(this);
		comment_score_txt = (TextView) findViewById(R.id.comment_score_txt);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);

		commentAdapter = new CommentListAdapter(this, commentList);
		listview.setAdapter(commentAdapter);
	}

	private void initData(String code) {
		// 初始化游记内容
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		HttpUtils.MyPostHttp("http://sx.travel.example/app/information!queryNote", map, Config.QUERYNOTE_CODE);
	}

	private void initDescData() {
		// The two entries are empty TestPojo objects. The list shows whatever
		// TravelNoteDetailAdapter renders for them and does not depend on the note reply.
		ArrayList<TestPojo> testPojos = new ArrayList<TestPojo>();
		for (int i = 0; i < 2; i++) {
			testPojos.add(new TestPojo());
		}
		TravelNoteDetailAdapter adapter = new TravelNoteDetailAdapter(this, testPojos);
		desc_listview.setAdapter(adapter);
	}
	
	/**
	 * 收藏起来
	 */
	private void collectGood(String userKey,String pid,String item,String imgpath) {
		// A new dialog is made on each call. The favourite reply dismisses it.
		dialog2 = new MyProgressDialog(TravelNoteDetailActivity.this, "");
		dialog2.show();
		// The body is built as name=value pairs. If imagePath is still null because the note reply
		// has not arrived, StringBuilder appends the text null.
		StringBuilder buffer = new StringBuilder();
		buffer.append("/&userKey=").append(userKey);
		buffer.append("&favorite.pid=").append(pid);      //商品id
		buffer.append("&favorite.item=").append(item);     //类型
		buffer.append("&favorite.imgpath=").append(imgpath); 	//产品的图片
		// Config.COLLECT_CODE routes the reply to the favourite branch of progressMessage, which
		// dismisses dialog2.
		HttpHelper.MydoPostAsyn("app/account!saveFav", buffer.toString(), Config.COLLECT_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_comment_txt:
			//发表评论
			userkey = AppSettings.getPrefString(TravelNoteDetailActivity.this, "userid", "");
			if("".equals(userkey)){
				//没有登录,先提示登录
				DialogUtils.create(this, code, "", "note");
			}else{
				//登录发表评论
				Intent i = new Intent(this, WriteCommentActivity.class);
				i.putExtra("code", code);
				startActivityForResult(i, 1002);
			}
			break;
		case R.id.details_comment_more:
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("code", code);
			startActivity(intent);
			break;
		case R.id.title_img_lefts:
			finish();
			break;
		case R.id.title_right_img_share:
			// Until the note reply with data arrives, the share fields are null and only a toast
			// is shown.
			if(shareReady){
				new ShowUtils(this).share(share_title, share_url, share_content, share_imageurl);
			}else{
				Toast.makeText(TravelNoteDetailActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title_right_img_collect:		//收藏
			userkey = AppSettings.getPrefString(TravelNoteDetailActivity.this, "userid", "");
			// Login is checked at click time. A user who is not logged in gets the login dialog
			// together with the note code.
			if("".equals(userkey)){
				//弹出提示用户登录
				DialogUtils.create(this, code, "", "login");
			}else{
				// The note code serves as the favourite's pid, and NOTE as its item type.
				collectGood(userkey, code, "NOTE", imagePath);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1002:
			//写完评论回调
			if(resultCode == RESULT_OK){
				CommentJSONPojo commentPojo = (CommentJSONPojo) data.getSerializableExtra("comment");
				// With three entries the last one is dropped first, so after the insert the list
				// holds three again. With two or fewer, it grows by one.
				if(commentList.size()>2){
					commentList.remove(commentList.size()-1);
				}
				totalNum++;
				comment_num_txt.setText("("+totalNum+")");
				commentList.add(0, commentPojo);
				commentAdapter.setData(commentList);
				commentAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void progressMessage(Message msg) {
		String result = (String) msg.obj;
		switch (msg.what) {
		case Config.QUERYNOTE_CODE:
			try {
				JSONObject reObject = new JSONObject(result);
				if (reObject.has("data")) {
					shareReady = true;
					// sharestr and shareurl sit at the top level of the reply, beside data. The
					// share link gets the site host prepended.
					share_content = reObject.getString("sharestr");
					share_url = "http://sx.travel.example" + reObject.getString("shareurl");
					
					JSONObject dataObject = reObject.getJSONObject("data");
					JSONObject publicTimeObject = dataObject.getJSONObject("createtime");
					// The avatar and cover paths are relative and get the site host prepended. The
					// cover URL is kept in imagePath for collecting and in share_imageurl for
					// sharing.
					HttpUtils.MyLoadImage("http://sx.travel.example/"
							+ dataObject.getString("userLogo"), icon_img);
					imagePath = "http://sx.travel.example/"+ dataObject.getString("npic");
					share_imageurl = imagePath;
					// The cover loads asynchronously without a target view. Only onLoadingComplete
					// acts, setting the bitmap as the header background, so after a failure the
					// header keeps its layout background.
					ImageLoader.getInstance().loadImage(imagePath
							, new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									BitmapDrawable drawable = new BitmapDrawable(loadedImage);
									img_back.setBackgroundDrawable(drawable);
								}
								
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
					title.setText(dataObject.getString("title"));
					// The share title is read back from the view, so it matches the displayed
					// title.
					share_title = title.getText().toString();
					id = dataObject.getString("id");
					// readnum is read as an int and followed by the mytravels_watched text.
					read_num.setText(dataObject.getInt("readnum")+getString(R.string.mytravels_watched));
					time.setText(DateUtils.getDateToString2(publicTimeObject.getLong("time")));
					icon_name.setText(dataObject.getString("userNick"));
					String html = dataObject.getString("content");
					// The body only sets font size, width and auto height. Image tags are left as
					// sent.
					html = "<html><body style='font-size:16px;width:95%;height:auto;'>" + html
							+ "</body></html>";
					WebviewUtils.setWebview(this, webview, html);
				} else {
					CustomToast.showShortToast(this, reObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Dismissed after the try, so the first dialog closes whether parsing succeeds, fails
			// or finds no data.
			dialog.dismiss();
			break;
		case Config.QUERYCOMMENTLIST_CODE:
			// 请求评论列表的回调
			try {
				JSONObject reObject = new JSONObject(result);
				if (reObject.has("data")) {
					JSONArray dataArray = reObject.getJSONArray("data");
					if (dataArray.length() > 0) {
						// The list object is replaced, so setData hands the new list to the
						// adapter before it refreshes.
						commentList = JsonData.jsonComment(dataArray);
						commentAdapter.setData(commentList);
						commentAdapter.notifyDataSetChanged();
						details_comment_more.setClickable(true);
						details_comment_more.setText(getString(R.string.comment_more));
					} else {
						details_comment_more.setText(getString(R.string.no_comment));
						details_comment_more.setClickable(false);
					}
					totalNum = JsonData.totalSize(reObject);
					comment_num_txt.setText("(" + totalNum + ")");
					String avgScore = reObject.getString("avgScore");
					comment_score_txt.setText(avgScore + getString(R.string.score));
					// The score text is already set when parsing runs, so a non-numeric avgScore
					// only leaves the rating unchanged, and the generic catch prints the trace.
					ratingbar.setRating(Float.parseFloat(avgScore));
				} else {
					details_comment_more.setText(getString(R.string.no_comment));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Config.COLLECT_CODE:
			//收藏
			dialog2.dismiss();
			try {
				JSONObject reObject = new JSONObject(result);
				// Only a status of exactly "success" counts as saved, and any other status shows
				// the reply's message. A missing status throws JSONException, which only prints a
				// trace.
				if(reObject.getString("status").equals("success")){
					CustomToast.showShortToast(this, getString(R.string.collect_succuss));
				}else{
					CustomToast.showShortToast(this, reObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
