/*
 * Shows one activity's detail page, identified by the "id" extra, which is used as the item code.
 * onCreate shows a progress dialog, sends the detail post tagged Config.ACITIVITYDETAIL_CODE and
 * asks for the first page of comments; progressMessage then handles each reply by its request
 * code. The detail reply fills the texts, the first image, the web view, and the share and
 * enrollment fields. The comment reply fills the list, the count and the rating. Clicks open
 * pictures, comments, the introduction, a phone call or enrollment, or save a favourite, and
 * writing a comment or saving a favourite first checks for a stored user id.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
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
import com.mirilia.utils.DialogUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ParseDatas;
import com.mirilia.utils.ShowUtils;
import com.mirilia.utils.WebviewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail page for one activity. It loads the detail and comments, saves a favourite and opens
 * enrollment with values taken from the detail.
 */
public class TravelLineActivity extends BaseActivity {

	/* 标题 */
	private TextView title_txt_center;
	/* 评星 */
	private RatingBar ratingbar;
	/**
	 * img shows the detail's first picture; clicking it opens the image viewer.
	 */
	private ImageView image, img;
	private TextView comment_num_txt, comment_score_txt;
	/* 线路标题 */
	private TextView title_tv;
	private TextView time_tv;
	private TextView price_tv;
	private TextView person_tv;
	private TextView contest_tv;
	private TextView actplace_tv;
	private TextView phone_tv;
	private TextView callme;
	private WebView webview;

	/* 查看全部评论 */
	private TextView details_comment_more;
	/**
	 * Page size and page number for the comment query sent in onCreate; the three-row cap in
	 * onActivityResult uses its own size check rather than this value.
	 */
	private int maxlength = 3;
	private int pageNumber = 1;
	/**
	 * Replaced by a new list when the comment reply arrives and edited in place when a new comment
	 * returns; each time the adapter is handed the current list through setData.
	 */
	private ArrayList<CommentJSONPojo> commentList = new ArrayList<CommentJSONPojo>();
	private CommentListAdapter commentAdapter;
	/**
	 * dialog covers the detail load; dialog2 covers one favourite save and is made anew for each
	 * save.
	 */
	private MyProgressDialog dialog, dialog2;

	/**
	 * Taken from the "userid" preference, where an empty string means no login; it is read again
	 * on each guarded click so a login made on another page is seen.
	 */
	private String userkey;
	// 图片的url，jsondata 解析
	private String pictureUrl;
	/**
	 * The detail's "pictureUrl" value, passed as one string to the image viewer.
	 */
	private String imageurlArray;
	/**
	 * All four share values come from the detail reply; sharing is offered only once share_content
	 * is non-empty.
	 */
	private String share_url, share_imageurl, share_title, share_content;
	private TextView write_comment_txt;
	/**
	 * Item code from the "id" extra, sent as "code" to the detail and comment pages and as
	 * favorite.pid when saving.
	 */
	private String code;
	private TextView img_num_txt;
	/**
	 * Item kind sent with a favourite and to the photo page.
	 */
	private String item = "ACTIVITY";
	
	/**
	 * Detail HTML as received, before image paths are rewritten; the introduction page gets this
	 * copy.
	 */
	private String webViewData;
	/**
	 * Server total of comments, raised by one for each comment written from this page.
	 */
	private int totalNum = 0;
	// 立即报名
	private Button mEnroll;
	private Button mEnroll2;
	
	/**
	 * Filled only after a successful detail reply. Until then showEnroll passes null extras.
	 */
	private String activityId;
	/**
	 * Kept as the reply's strings; progressMessage has a local named cost, so this field is set
	 * through this.cost.
	 */
	private String cost;
	private String maxNumber;
	
	private MyListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_line);
		dialog = new MyProgressDialog(TravelLineActivity.this, "");
		// Dismissed in the detail case whatever the state, so it stays up until the detail reply
		// arrives.
		dialog.show();
		userkey = AppSettings.getPrefString(this, "userid", "");
		code = getIntent().getStringExtra("id");
		initView();
		initData();
		// Sends the item code, page size and page number for the comment list; its reply is
		// handled apart from the detail reply.
		HttpParse.initCommentData(code, maxlength, pageNumber);
	}
		
	private void initView() {
		// 获取scorllview对象
		ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView1);
		// 设置ScrollView的滚动位
		scrollView.smoothScrollTo(0, 0);
		// The title extra fills the title bar and is read back from it for the introduction page.
		String title=getIntent().getStringExtra("title");
		findViewById(R.id.backpress).setOnClickListener(this);
		title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(title);
		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// share_content comes from the "special" field of the detail reply, so sharing waits
				// until that reply has set it.
				if (!(null == share_content || "".equals(share_content))) {
					new ShowUtils(TravelLineActivity.this).share(share_title, share_url, share_content, share_imageurl);
				} else {
					Toast.makeText(TravelLineActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The title bar's edit icon is reused as the favourite button and is handled in onClick.
		ImageView title_edit_img = (ImageView) findViewById(R.id.title_edit_img);
		title_edit_img.setImageResource(R.drawable.top_collect);
		title_edit_img.setVisibility(View.VISIBLE);
		title_edit_img.setOnClickListener(this);
		findViewById(R.id.logo).setVisibility(View.GONE);
		listView = (MyListView)findViewById(R.id.listview);
		title_tv = (TextView) findViewById(R.id.title_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		person_tv = (TextView) findViewById(R.id.person_tv);
		contest_tv = (TextView) findViewById(R.id.contest_tv);
		actplace_tv = (TextView) findViewById(R.id.actplace_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		callme = (TextView) findViewById(R.id.callme);
		// 点击拨打电话
		callme.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);

		write_comment_txt = (TextView) findViewById(R.id.write_comment_txt);
		write_comment_txt.setOnClickListener(this);

		details_comment_more = (TextView) findViewById(R.id.details_comment_more);
		details_comment_more.setOnClickListener(this);

		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		comment_num_txt = (TextView) findViewById(R.id.comment_num_txt);
		comment_score_txt = (TextView) findViewById(R.id.comment_score_txt);

		findViewById(R.id.eat_relative1).setOnClickListener(this);// 全部图片
		img = (ImageView) findViewById(R.id.img);// 头一张图片
		img.setOnClickListener(this);// 头一张图片的点击事件
		findViewById(R.id.eat_relative4).setOnClickListener(this);// 点击介绍
		findViewById(R.id.eat_relative3).setOnClickListener(this);// 评论
		img_num_txt = (TextView) findViewById(R.id.img_num_txt); // 图片的数量
		// The adapter is created once; later list replacements reach it only through setData.
		commentAdapter = new CommentListAdapter(this, commentList);
		listView.setAdapter(commentAdapter);
		
		mEnroll = (Button)findViewById(R.id.btn_enroll);
		mEnroll2 = (Button)findViewById(R.id.btn_enroll_2);
		
		mEnroll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEnroll();
			}
		});
		mEnroll2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEnroll();
			}
		});
	}
	
	/**
	 * Both enroll buttons lead here, with no login check; enrollFlag is always "1".
	 */
	private void showEnroll(){
		Intent enrollIntent = new Intent(this, EnrollActivity.class);
		enrollIntent.putExtra("activityId", activityId);
		enrollIntent.putExtra("cost", cost);
		enrollIntent.putExtra("maxNumber", maxNumber);
		enrollIntent.putExtra("enrollFlag", "1");
		startActivity(enrollIntent);
	}

	/********************** 加载数据 ******************************/
	private void initData() {
		// The detail request carries only the item code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		// The request code must match the case in progressMessage.
		HttpUtils.MyPostHttp("http://travel.example/app/route!queryActivity", map, Config.ACITIVITYDETAIL_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img: // 头一张图片的点击事件
			// imageurlArray stays null until the detail reply has arrived.
			Intent img_intent = new Intent(TravelLineActivity.this, ImageViewCanToLeftRightActivity.class);
			img_intent.putExtra("imageUrlArray", imageurlArray);
			startActivity(img_intent);
			break;
		case R.id.write_comment_txt:
			userkey = AppSettings.getPrefString(TravelLineActivity.this, "userid", "");
			// With no stored user id, a DialogUtils dialog of kind "note" opens; otherwise the
			// comment editor opens for a result.
			if ("".equals(userkey)) {
				// 如果没有登录，弹框提示
				DialogUtils.create(TravelLineActivity.this, code, "", "note");
			} else {
				Intent intent = new Intent(TravelLineActivity.this, WriteCommentActivity.class);
				intent.putExtra("code", code);
				// 1002 must match the case in onActivityResult that adds the returned comment.
				startActivityForResult(intent, 1002);
			}
			break;
		case R.id.details_comment_more:
			Intent intent = new Intent(TravelLineActivity.this, CommentListActivity.class);
			intent.putExtra("code", code);
			startActivity(intent);
			break;
		case R.id.eat_relative1: // 图片
			Intent relative1 = new Intent(TravelLineActivity.this, PhotoActivity.class);
			relative1.putExtra("code", code);
			relative1.putExtra("item", item);
			startActivity(relative1);
			break;
		case R.id.eat_relative4: //线路介绍
			Intent relative4= new Intent(TravelLineActivity.this,IntroductionActivity.class);
			relative4.putExtra("data", webViewData);
			relative4.putExtra("voice", "no");
			relative4.putExtra("title", title_txt_center.getText().toString());
			startActivity(relative4);
			break;	
		case R.id.eat_relative3: // 评论
			Intent relative3 = new Intent(TravelLineActivity.this, CommentListActivity.class);
			relative3.putExtra("code", code);
			startActivity(relative3);
			break;
		case R.id.callme:
			// 打电话，
			Intent tel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_tv.getText().toString().trim()));
			startActivity(tel);
			break;
		case R.id.backpress:
			finish();
			break;
		case R.id.title_edit_img: // 收藏
			userkey = AppSettings.getPrefString(TravelLineActivity.this, "userid", "");
			if ("".equals(userkey)) {
				// 如果没有登录，弹框提示
				DialogUtils.create(TravelLineActivity.this, code, "", "login");
			} else {
				// pictureUrl is null until the detail reply, and string concatenation would then
				// send the text "null" as the image path.
				collectGood(userkey, code, item, pictureUrl);
			}
			break;
		default:
			break;
		}
	}

	// 写评论完成后返回本页面
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only a successful return carries the "comment" extra that is read below.
		case 1002:
			if (resultCode == RESULT_OK) {
				// 获取封装的数据，用于添加到列表
				CommentJSONPojo jsonPojo = (CommentJSONPojo) data.getSerializableExtra("comment");
				// 列表最多显示3条，去掉最后一条，把新的评论加到最前面
				if (commentList.size() > 2) {
					commentList.remove(commentList.size() - 1);
				}
				// 总的评论的条数
				totalNum++;
				comment_num_txt.setText("(" + totalNum + ")");
				// For example, with three rows and a total of 5, the oldest row is dropped, the
				// new comment goes first, three rows remain and the count shows (6).
				commentList.add(0, jsonPojo);
				commentAdapter.setData(commentList);
				commentAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * 收藏
	 */
	private void collectGood(String userKey, String pid, String item, String imagePath) {
		// A new dialog per save; the COLLECT_CODE case dismisses the one made most recently.
		dialog2 = new MyProgressDialog(this, "");
		dialog2.show();
		// The reply arrives as Config.COLLECT_CODE, where dialog2 is dismissed. dialog2 is created only here.
		HttpHelper.MydoPostAsyn("app/account!saveFav", "/&userKey=" + userKey + "&favorite.pid=" + pid + "&favorite.item=" + item + "&favorite.imgpath=" + imagePath, Config.COLLECT_CODE);
	}
	
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.ACITIVITYDETAIL_CODE:
			// The reply is parsed once just for "state", then again below for the detail map.
			String state = ParseDatas.parseNetDataState(msg.obj.toString()).get("state").toString();
			if ("1".equals(state)) {
				// 获取map
				HashMap<String, String> map = ParseDatas.parseTravelActivityDetail(msg.obj.toString());
				// 对map数据进行设置
				share_url = "http://travel.example/" + map.get("shareurl");
				// 设置标题
				String title = map.get("title").toString();
				title_tv.setText(title);
				share_title = map.get("title").toString();
				// 设置时间
				String acttime = map.get("acttime").toString();
				time_tv.setText(getString(R.string.linedetail_time) + acttime);
				// 设置价格
				String cost = map.get("cost").toString();
				price_tv.setText(getString(R.string.linedetail_price) + cost);
				// 设置人数
				String maxnumber = map.get("maxnumber").toString();
				person_tv.setText(getString(R.string.linedetail_person) + maxnumber);
				// 设置联系人
				String contacts = map.get("contacts").toString();
				contest_tv.setText(getString(R.string.linedetail_contact) + contacts);
				// 设置联系地址
				String actplace = map.get("actplace").toString();
				actplace_tv.setText("联系地址：" + actplace);
				// 设置号码
				phone_tv.setText(map.get("phone").toString());
				// 分享内容
				share_content = map.get("special");
				// 数组集合
				imageurlArray = map.get("pictureUrl").toString();
				// 图片路径
				pictureUrl = map.get("imageurl").toString();
				// 分享图片
				share_imageurl = pictureUrl;
				// 加载图片
				HttpUtils.MyLoadImage(pictureUrl, img);
				// webview数据
				String htmlString = map.get("content").toString();
				webViewData = htmlString;
				// Root-relative image sources are prefixed with the site host so the web view can
				// load them; webViewData already holds the unchanged HTML.
				htmlString = htmlString.replace("<img src=\"/", "<img src=\"http://travel.example/");
				// 加载webview
				WebviewUtils.setWebview(this, webview, htmlString);
				// The picture count is shown with the unit appended, for example "4" becomes "4张".
				img_num_txt.setText(map.get("num").toString() + "张");
				
				// Enrollment values are set only here, so a failed reply leaves them null.
				activityId = map.get("id").toString();
				this.cost = map.get("cost").toString();
				maxNumber = map.get("maxnumber").toString();
			} else {
				CustomToast.showShortToast(TravelLineActivity.this, getString(R.string.error));
			}
			// Dismissed after both success and failure, so the dialog from onCreate never outlives
			// this reply.
			dialog.dismiss();
			break;
		case Config.QUERYCOMMENTLIST_CODE:
			String result = msg.obj.toString();
			try {
				JSONObject reObject = new JSONObject(result);
				if (reObject.has("data")) {
					JSONArray dataArray = reObject.getJSONArray("data");
					// An empty array shows the no-comment text and stops the "more" link from
					// responding.
					if (dataArray.length() <= 0) {
						details_comment_more.setText(getString(R.string.no_comment));
						details_comment_more.setClickable(false);
					} else {
						// The parsed list replaces the field; the count below comes from the
						// reply's total, not from this list's size.
						commentList = JsonData.jsonComment(dataArray);
						commentAdapter.setData(commentList);
						commentAdapter.notifyDataSetChanged();
						details_comment_more.setClickable(true);
						details_comment_more.setText(getString(R.string.comment_more));
					}
					totalNum = JsonData.totalSize(reObject);
					comment_num_txt.setText("(" + totalNum + ")");
					String avgScore = reObject.getString("avgScore");
					comment_score_txt.setText(avgScore + getString(R.string.score));
					// avgScore is parsed as a float, so "4.5" gives four and a half stars; a
					// non-numeric value is caught by the general catch after the count and score
					// text have already been set.
					ratingbar.setRating(Float.parseFloat(avgScore));
				} else {
					// Without a "data" key only the text changes; clickability is left as it was.
					details_comment_more.setText(getString(R.string.no_comment));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Config.COLLECT_CODE:
			// Dismissed before parsing, so the dialog closes even when the reply is not valid
			// JSON.
			dialog2.dismiss();
			try {
				JSONObject reObject = new JSONObject(msg.obj.toString());
				String status = reObject.getString("status");
				// Any status other than "success" shows the reply's own "message" text.
				if (status.equals("success")) {
					CustomToast.showShortToast(TravelLineActivity.this, getString(R.string.collect_succuss));
				} else {
					CustomToast.showShortToast(TravelLineActivity.this, reObject.getString("message"));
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
