/*
 * Shows one travel guide article with a short list of its comments. onCreate sends two requests
 * keyed by the intent's code: the article query and the first comment page. Both replies arrive in
 * progressMessage and are told apart by msg.what. The article reply fills the title, date, author
 * and web view, and also supplies the share title and link. The comment reply installs a new
 * comment list and sets the count, average score and rating. A comment written in
 * WriteCommentActivity comes back through onActivityResult and is put at the top of the shown list
 * without a new request.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyListView;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.CommentListAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.json.HttpParse;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.CommentJSONPojo;
import com.mirilia.utils.DateUtils;
import com.mirilia.utils.DialogUtils;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ShowUtils;
import com.mirilia.utils.WebviewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 攻略详情页面
 */
public class TravelNewsDetailsActivity extends BaseActivity {

	private WebView travel_news_webview;					//webview
	private TextView travel_news_title,travel_new_read_time,travel_autor;		//详情的属性
	
	private WebSettings webSettings;
	private String code,userkey;		//详情的标志
	private MyProgressDialog dialog;
	
	/**
	 * Passed with pageNumber to HttpParse.initCommentData.
	 */
	private int maxlength = 3;
	private int pageNumber = 1;				//评论的分页
	private TextView write_comment_txt;		//写评论
	private TextView comment_num_txt;		//评论的数量
	private TextView details_comment_more;		//查看更多的评论
	private MyListView listview;		//评论列表
	private TextView comment_score_txt;		//平均分
	private RatingBar ratingbar;		//素质条
	private ArrayList<CommentJSONPojo> commentList = new ArrayList<CommentJSONPojo>();		//评论列表
	private CommentListAdapter commentAdapter;		//评论
	/**
	 * Comment count, shown in comment_num_txt as "(n)". It is set from the comment reply through
	 * JsonData.totalSize and raised by one for each comment posted from this screen.
	 */
	private int totalNum = 0;
	
	/**
	 * Filled only by the article reply. share_content doubles as the readiness check for the share
	 * button, so until that reply arrives with data, a tap only shows a toast.
	 */
	private String share_content,share_title,share_url,share_imageurl;		//分享的内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_news_details);
		initView();
		// Stays up until the article reply is handled, and is dismissed there even if the JSON fails
		// to parse.
		dialog =  new MyProgressDialog(this, "");
		dialog.show();
		code = getIntent().getStringExtra("code");
		userkey = AppSettings.getPrefString(TravelNewsDetailsActivity.this, "userid", "");
		// Replies come back through progressMessage: one code for the article and one for the
		// comment list.
		initData(code);
		HttpParse.initCommentData(code, maxlength,pageNumber);
	}
	
	private void initView(){
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText(getString(R.string.travel_news));
    	ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
    	title_right_img.setVisibility(View.VISIBLE);
    	title_right_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An error reply without data leaves share_content null, so the button keeps
				// showing the toast.
				if(share_content == null || "".equals(share_content)){
    				Toast.makeText(TravelNewsDetailsActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
    			}else{
    				new ShowUtils(TravelNewsDetailsActivity.this).share(share_title, share_url, share_content, share_imageurl);
    			}
			}
		});
    	
    	travel_news_webview = (WebView) findViewById(R.id.travel_news_webview);
    	findViewById(R.id.logo).setVisibility(View.GONE);
    	travel_news_title = (TextView) findViewById(R.id.travel_news_title);
    	travel_new_read_time = (TextView) findViewById(R.id.travel_new_read_time);
    	travel_autor = (TextView) findViewById(R.id.travel_autor);
    	
    	write_comment_txt = (TextView) findViewById(R.id.write_comment_txt);
    	write_comment_txt.setOnClickListener(this);
    	comment_num_txt = (TextView) findViewById(R.id.comment_num_txt);
    	details_comment_more = (TextView) findViewById(R.id.details_comment_more);
    	details_comment_more.setOnClickListener(this);
    	listview = (MyListView) findViewById(R.id.listview);
    	comment_score_txt = (TextView) findViewById(R.id.comment_score_txt);
    	ratingbar = (RatingBar) findViewById(R.id.ratingbar);
    	
    	commentAdapter = new CommentListAdapter(this, commentList);
		listview.setAdapter(commentAdapter);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(String code){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		// Config.QUERYNEWS_CODE is the what value that progressMessage switches on to recognise
		// this reply.
		HttpUtils.MyPostHttp("http://sx.travel.example/app/information!queryNews", map, Config.QUERYNEWS_CODE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backpress:
			finish();
			break;
		case R.id.write_comment_txt:
			//发表评论
			userkey = AppSettings.getPrefString(TravelNewsDetailsActivity.this, "userid", "");
			// The user id is read again on each click, so a login made after onCreate is picked
			// up. An empty value means no user is stored.
			if("".equals(userkey)){
				//没有登录,先提示登录
				DialogUtils.create(this, code, "", "note");
			}else{
				//登录发表评论
				Intent intent = new Intent(this, WriteCommentActivity.class);
				intent.putExtra("code", code);
				// Request code 1002 is matched in onActivityResult to insert the new comment.
				startActivityForResult(intent, 1002);
			}
			break;
		case R.id.details_comment_more:
			//查看更多评论
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("code", code);
			startActivity(intent);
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
				// This keeps a three-entry list at three. For example, size 3 drops to 2 before
				// the insert and returns to 3, while size 2 goes straight to 3.
				if(commentList.size()>2){
					commentList.remove(commentList.size()-1);
				}
				totalNum++;
				comment_num_txt.setText("("+totalNum+")");
				commentList.add(0, commentPojo);
				// setData is needed because a comment list reply may have replaced commentList with a new
				// list object.
				commentAdapter.setData(commentList);
				commentAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void progressMessage(Message msg) {
		String result = (String) msg.obj;
		switch(msg.what){
		case Config.QUERYNEWS_CODE:
			try {
				JSONObject reObject = new JSONObject(result);
				if(reObject.has("data")){
					JSONObject dataObject = reObject.getJSONObject("data");
					// The article title serves as both share title and share text. shareurl is
					// read from the top level of the reply, beside data, and gets the site host
					// prepended.
					share_content = share_title = dataObject.getString("title");
					share_url = "http://sx.travel.example" + reObject.getString("shareurl");
					travel_news_title.setText(share_title);
					// publictime is an object whose time field is read as a long and formatted by
					// DateUtils.getDateToString2.
					JSONObject publicTimeObject = dataObject.getJSONObject("publictime");
					travel_new_read_time.setText(DateUtils.getDateToString2(publicTimeObject.getLong("time")));
					travel_autor.setText(dataObject.getString("author"));
					String html = dataObject.getString("content");
					// The fragment is wrapped in a body with 16px text and 95% width. Every "<img"
					// then gets width 95%, so "<img src=a>" becomes "<img  width="95%"  src=a>"
					// and images are scaled to the view.
					html = "<html><body style='font-size:16px;width:95%;'>" + html +
					"</body></html>";
					html=html.replace("<img", "<img  width=\"95%\" ");
					WebviewUtils.setWebview(this, travel_news_webview, html);
				}else{
					// Without data, the reply's message is shown and the text views and share
					// fields stay empty.
					CustomToast.showShortToast(this, reObject.getString("message"));
				}
 			} catch (JSONException e) {
 				e.printStackTrace();
 			}
			dialog.dismiss();
			break;
		case Config.QUERYCOMMENTLIST_CODE:
			//请求评论列表的回调
			try {
				JSONObject reObject = new JSONObject(result);
				if(reObject.has("data")){
					JSONArray dataArray = reObject.getJSONArray("data");
					if(dataArray.length() > 0){
						// A non-empty page replaces commentList with a new list built by
						// JsonData.jsonComment, so the adapter has to be handed the new object.
						commentList = JsonData.jsonComment(dataArray);
						commentAdapter.setData(commentList);
						commentAdapter.notifyDataSetChanged();
						details_comment_more.setClickable(true);
						details_comment_more.setText(getString(R.string.comment_more));
					}else{
						// An empty page disables the more button and shows the no-comment text.
						details_comment_more.setText(getString(R.string.no_comment));
						details_comment_more.setClickable(false);
					}
					// The count and score are read whether or not the page had entries.
					totalNum = JsonData.totalSize(reObject);
					comment_num_txt.setText("("+totalNum+")");
					String avgScore = reObject.getString("avgScore");
					comment_score_txt.setText(avgScore+getString(R.string.score));
					// avgScore arrives as a string. The score text is set before parsing, so if
					// Float.parseFloat throws NumberFormatException, the generic catch below
					// leaves that text in place and the rating unchanged.
					ratingbar.setRating(Float.parseFloat(avgScore));
				}else{
					// Only the text changes here, and the more button keeps its clickable state.
					details_comment_more.setText(getString(R.string.no_comment));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
