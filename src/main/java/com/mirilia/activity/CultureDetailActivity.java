/*
 * Shows the detail screen for one culture item, identified by the "code" intent extra. onCreate
 * binds the views, then posts a query for the item and asks HttpParse for its comments. Replies
 * come back through progressMessage, switched on msg.what. The item reply fills the text views,
 * builds a comma-joined list of image URLs and stores the share text, coordinates and introduction
 * content that later click handlers read. The favorite button opens a progress dialog that the
 * collect reply closes, and a comment written in WriteCommentActivity returns through
 * onActivityResult and is put at the top of the list.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mirilia.utils.DialogUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CultureDetailActivity extends BaseActivity {
	private LinearLayout site_layout, details_introduce_realitive, phone_layout,
									reservation_ll;
	private TextView address_tv, title_txt, phone_num_txt, img_num_txt,
						goods_spectail, comment_num_txt, comment_score_txt,
						write_comment_txt, details_comment_more;
	private ImageView img;
	private String code;
	private TextView title_txt_center,reservation_desc;
	private MyListView commentList;
	private CommentListAdapter commentAdapter;
	private RatingBar ratingbar;
	private MyProgressDialog collectDialog;
	/**
	 * item is the fixed type sent to PhotoActivity and to saveFav; imageurlArray stays empty until
	 * the item reply fills it with full image URLs joined by commas.
	 */
	private String userkey,item="LYWH",imageurlArray = "";
	/**
	 * pictureUrl holds the relative path of the first picture and is sent as the favorite image
	 * path; webViewData is the introduction content. Both are null until the item reply arrives.
	 */
	private String pictureUrl,webViewData;
	private ArrayList<CommentJSONPojo> commentPojos = new ArrayList<CommentJSONPojo>();
	/**
	 * Starts from the count in the comments reply and goes up by one for each comment added here.
	 */
	private int totalNum = 0;//评论总数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_culture_detail);
		initView();
		code = getIntent().getStringExtra("code");
		// Read once here, but the login-gated click handlers read it again, so a login made after
		// this screen opened is seen.
		userkey = AppSettings.getPrefString(this, "userid", "");
		initData(code);
		HttpParse.initCommentData(code, 3, 1);
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(getString(R.string.cultrue));	
		ImageView title_right_img = (ImageView)findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share fields are set only while parsing the item reply, so until then the
				// user gets a "loading" toast instead of the share sheet.
				if (share_content != null && !"".equals(share_content)) {
					ShowUtils utils = new ShowUtils(CultureDetailActivity.this);
					utils.share(share_title, share_url, share_content, share_imageurl);
				}
				else {
					Toast.makeText(CultureDetailActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ImageView title_edit_img = (ImageView) findViewById(R.id.title_edit_img);
		title_edit_img.setImageResource(R.drawable.top_collect);
		title_edit_img.setVisibility(View.VISIBLE);
		title_edit_img.setOnClickListener(this);
		findViewById(R.id.logo).setVisibility(View.GONE);
		// 评论列表
		commentList = (MyListView) findViewById(R.id.listview);
		// The adapter starts with the same list object as commentPojos; the comments reply later
		// swaps in a new list and passes it through setData so the two stay in step.
		commentAdapter = new CommentListAdapter(CultureDetailActivity.this,commentPojos);
		commentList.setAdapter(commentAdapter);	
		address_tv = (TextView) findViewById(R.id.address_tv);
		phone_num_txt = (TextView) findViewById(R.id.phone_num_txt);
		title_txt = (TextView) findViewById(R.id.title_txt);
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		img_num_txt = (TextView) findViewById(R.id.img_num_txt);
		goods_spectail = (TextView) findViewById(R.id.goods_spectail);
		reservation_desc = (TextView) findViewById(R.id.reservation_desc);
		// 图文介绍
		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		details_introduce_realitive = (LinearLayout) findViewById(R.id.details_introduce_realitive);
		details_introduce_realitive.setOnClickListener(this);
		// 评论和评论列表
		comment_num_txt = (TextView) findViewById(R.id.comment_num_txt);
		comment_score_txt = (TextView) findViewById(R.id.comment_score_txt);
		write_comment_txt = (TextView) findViewById(R.id.write_comment_txt);
		write_comment_txt.setOnClickListener(this);
		details_comment_more = (TextView) findViewById(R.id.details_comment_more);
		details_comment_more.setOnClickListener(this);
		// 地址
		site_layout = (LinearLayout) findViewById(R.id.site_layout);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		//图片
		LinearLayout details_photoe_realitive = (LinearLayout) findViewById(R.id.details_photoe_realitive);
		details_photoe_realitive.setOnClickListener(this);
		findViewById(R.id.go_to_here).setOnClickListener(this);	
	}

	private void initData(String code){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("code", code);
		// The reply is handled in progressMessage under Config.QUERYCULTRUE_CODE.
		HttpUtils.MyPostHttp("http://travel-app.example/app/information!queryCulture", map, Config.QUERYCULTRUE_CODE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
			// Before the item reply, imageurlArray is still the empty string.
			Intent intents = new Intent(CultureDetailActivity.this,ImageViewCanToLeftRightActivity.class); 
			intents.putExtra("imageUrlArray", imageurlArray);
			startActivity(intents);
			break;
		case R.id.details_photoe_realitive:
			Intent intentP = new Intent(CultureDetailActivity.this,PhotoActivity.class);
			intentP.putExtra("code", this.code);
			intentP.putExtra("item", item);
			startActivity(intentP);
			break;
		case R.id.details_introduce_realitive:
			Intent in = new Intent(CultureDetailActivity.this,IntroductionActivity.class);
			in.putExtra("data", webViewData);
			in.putExtra("voice", "no");
			in.putExtra("title", title_txt.getText().toString());
			startActivity(in);
			break;
		case R.id.go_to_here:
			Intent intent = new Intent(CultureDetailActivity.this, GaoDeLocationsActivity.class);
			intent.putExtra("title", title_txt_center.getText());
			intent.putExtra("address", address_tv.getText().toString());
			// latitude and longitude come from the 2020 reply; before it, or when it failed or
			// lacked them, there is no place to show.
			if (latitude == null || "".equals(latitude) || longitude == null || "".equals(longitude)) {
				CustomToast.showShortToast(CultureDetailActivity.this, "暂无位置信息");
				break;
			}
			intent.putExtra("latitude", Double.parseDouble(latitude));
			intent.putExtra("longitude", Double.parseDouble(longitude));
			startActivity(intent);
			break;
		case R.id.write_comment_txt:
			userkey = AppSettings.getPrefString(CultureDetailActivity.this, "userid", "");
			// An empty stored user id means no one is logged in, so a dialog is shown instead of
			// the comment editor.
			if ("".equals(userkey)) {
				DialogUtils.create(CultureDetailActivity.this, code, "",
						"note");
			} else {
				Intent commentIntent = new Intent(CultureDetailActivity.this,
						WriteCommentActivity.class);
				commentIntent.putExtra("code", code);
				// The request code 1002 must match the case in onActivityResult that receives the
				// new comment.
				startActivityForResult(commentIntent, 1002);
			}
			break;
		case R.id.details_comment_more:
			Intent intent2 = new Intent(CultureDetailActivity.this,CommentListActivity.class);
			intent2.putExtra("code", code);
			startActivity(intent2);
			break;
		case R.id.backpress:
			finish();
			break;
		case R.id.title_edit_img:
			userkey = AppSettings.getPrefString(CultureDetailActivity.this, "userid", "");
			if ("".equals(userkey)) {
				DialogUtils.create(CultureDetailActivity.this, code, "", "login");
			} else {
				collectGood(userkey, code, item, pictureUrl);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1002:
			if (resultCode == RESULT_OK) {
				CommentJSONPojo comment = (CommentJSONPojo) data
						.getSerializableExtra("comment");
				// Keeps the short list from growing. A list of 3 drops its last entry and then
				// gains the new one, so it stays at 3. A list of 2 has nothing removed and grows
				// to 3.
				if (commentPojos.size() > 2) {
					commentPojos.remove(commentPojos.size() - 1);
				}
				// The count is updated locally and does not wait for a fresh comments reply.
				totalNum++;
				comment_num_txt.setText("(" + totalNum + ")");
				commentPojos.add(0, comment);
				commentAdapter.setData(commentPojos);		
				commentAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 收藏商品
	 */
	private void collectGood(String userKey, String pid, String item,
			String imagpath) {
		// The dialog is dismissed in the Config.COLLECT_CODE branch of progressMessage when the
		// reply comes in.
		collectDialog = new MyProgressDialog(this, "");
		collectDialog.show();
		// The values are joined into the parameter string as they are. Before the item reply,
		// pictureUrl is null, and Java string concatenation writes it as the text "null".
		HttpHelper
				.MydoPostAsyn("app/account!saveFav",
						"/&userKey=" + userKey + "&favorite.pid=" + pid
								+ "&favorite.item=" + item + "&favorite.imgpath="
								+ imagpath, Config.COLLECT_CODE);
	}
	
    private String share_title,share_content,share_url,share_imageurl;
	private String longitude,latitude;
	@Override
	public void progressMessage(Message msg) {
		// msg.obj carries the reply body as a string for every request code handled below.
		String result = (String) msg.obj;

		switch (msg.what) {
		case Config.QUERYCULTRUE_CODE:
			try {
				JSONObject object = new JSONObject(result);
				// A reply without "data" carries a "message" that is shown to the user instead.
				if (object.has("data")) {
					JSONObject dataObject = object.getJSONObject("data");
					String name = dataObject.getString("name");
					String address = dataObject.getString("address");
					String special = dataObject.getString("special");
					share_title = name;
					share_content = special;
					// Built from the host, the top-level "shareurl" path and the item type taken
					// from the data object.
					share_url = "http://travel-app.example" + object.getString("shareurl") + "&item=" + dataObject.getString("item");
					String mobile = dataObject.getString("phone");
					// An empty phone hides the whole phone row, although its text is still set
					// below.
					if ("".equals(mobile)) {
						phone_layout.setVisibility(View.GONE);
					}
					if ("".equals(address)) {
						site_layout.setVisibility(View.GONE);
					}
					else {
						address_tv.setText(address);
					}
					phone_num_txt.setText(mobile);
					title_txt.setText(name);
					title_txt_center.setText(name);
					goods_spectail.setText("\t" + special);
					// The coordinates are kept as strings; the go_to_here handler refuses to open
					// the map while either one is null or empty.
					longitude = dataObject.getString("longitude");
					latitude = dataObject.getString("latitude");					
					JSONObject infoObject = dataObject.getJSONObject("info");
					JSONArray picArray = dataObject.getJSONArray("piclist");
					for (int i = 0; i < picArray.length(); i++) {
						JSONObject imgObject = picArray.getJSONObject(i);
						if (i == 0) {
							pictureUrl = imgObject.getString("pictureUrl");
							imageurlArray = "http://travel-app.example/" + pictureUrl;
							HttpUtils.MyLoadImage("http://travel-app.example/"+pictureUrl, img);
						}
						else {
							imageurlArray += "," + "http://travel-app.example/"+ imgObject.getString("pictureUrl");
						}
					}
					// Taking element 0 gives the first full URL. With an empty piclist,
					// imageurlArray keeps its earlier value, so this gives "" on the first load.
					share_imageurl = imageurlArray.split(",")[0];
					img_num_txt.setText(picArray.length() + "张");
					webViewData = infoObject.getString("content");	
				} else {
					CustomToast.showShortToast(CultureDetailActivity.this, object.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			// 评论列表数据
		case Config.QUERYCOMMENTLIST_CODE:
			try {
				JSONObject  reObject = new JSONObject(result);
				if (reObject.has("data")) {
					JSONArray dataArray = reObject.getJSONArray("data");
					// With no comments, the "more" link is turned into a non-clickable "no
					// comments" label.
					if (dataArray.length() <= 0) {
						details_comment_more.setText(getString(R.string.no_comment));
						details_comment_more.setClickable(false);
					}else {						
						// The field is replaced, so onActivityResult later edits this new list
						// rather than the one first given to the adapter.
						commentPojos = JsonData.jsonComment(dataArray);
						commentAdapter.setData(commentPojos);
						commentAdapter.notifyDataSetChanged();
						details_comment_more.setClickable(true);
						details_comment_more.setText(getString(R.string.comment_more));
					}
					totalNum = JsonData.totalSize(reObject);
					comment_num_txt.setText("(" + totalNum + ")");
					String avgScore = reObject.getString("avgScore");
					comment_score_txt.setText(avgScore+getString(R.string.score));
					// avgScore arrives as a string. If it cannot be parsed as a float, the
					// exception is caught by the generic catch below, after the count and score
					// text have already been set.
					ratingbar.setRating(Float.parseFloat(avgScore));		
				}else {
					details_comment_more.setText(getString(R.string.no_comment));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Config.COLLECT_CODE:
			// The dialog is dismissed before parsing, so it closes even when the reply is not
			// valid JSON.
			collectDialog.dismiss();
			try {
				JSONObject reObject = new JSONObject(result);
				// Only a "success" status shows the local success text; any other status shows the
				// server's own message.
				if (reObject.getString("status").equals("success")) {
					CustomToast.showShortToast(this, getString(R.string.collect_succuss));
				}else {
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
}
