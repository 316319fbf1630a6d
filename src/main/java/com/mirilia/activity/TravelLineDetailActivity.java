/*
 * Loads one travel route by the id passed in the intent and fills a detail screen with its header
 * image, title, start place, phone, special text and an HTML introduction shown in a WebView.
 * onCreate shows a progress dialog, posts the route query and asks for the comment summary. Each
 * reply comes back through progressMessage, which updates the views and, for the route reply,
 * closes the dialog. The route reply also supplies the share fields, the first image URL and the
 * server code that the photo, share and favourite actions use later. A newly written comment comes
 * back through onActivityResult, which updates the list and the count locally without asking the
 * server again.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
 * Shows one travel route. The route detail reply arrives as message Config.LINEDETAI_CODE, the
 * comment summary as Config.QUERYCOMMENTLIST_CODE and the favourite result as Config.COLLECT_CODE,
 * all in progressMessage.
 */
public class TravelLineDetailActivity extends BaseActivity {
	private String id;
	/**
	 * Fixed item type; it is sent with the favourite request, passed to the photo screen and
	 * appended to the share URL.
	 */
	private String item="ROUTE";
	private LinearLayout travel_introduction_height;
	private ScrollView eat_details_scllo;
	private RelativeLayout details_photoe_realitive;
	private RelativeLayout details_introduce_realitive;
	private TextView title_txt;
	private TextView eat_title_tv;

	private TextView phone_num_txt;
	private TextView img_num_txt;

	private TextView title_txt_center;

	private View route_line;

	private TextView route_desc;
	private LinearLayout route_ll;
	/**
	 * The comma-separated image list from the route reply, passed unchanged to the image viewer
	 * when the header image is tapped.
	 */
	private String imageurlArray;
	private FrameLayout frame_img;

	/**
	 * dialog covers the route query and dialog2 covers a favourite request; each is dismissed in
	 * its own branch of progressMessage.
	 */
	private MyProgressDialog dialog,dialog2;

	private RelativeLayout contact_me;
	private TextView write_comment_txt;
	private TextView details_comment_more;
	/**
	 * The adapter holds this list; the comment-summary branch replaces it, so every change is
	 * followed by setData and notifyDataSetChanged.
	 */
	private ArrayList<CommentJSONPojo> commentList=new ArrayList<CommentJSONPojo>();
	private CommentListAdapter commentAdapter;
	private MyListView listView;
	private RatingBar ratingbar;

	private TextView comment_num_txt;
	private TextView comment_score_txt;

	private String code;

	private String userkey;

	private TextView goods_spectail;

	private ImageView img;

	/**
	 * First entry of imageurlArray, used as the favourite image path; it stays null until the
	 * route reply is parsed.
	 */
	private String pictureUrl;

	private RelativeLayout site_layout;
	private TextView address_tv;
	private WebView route_webview;

	private String share_title,share_url,share_content,share_imageurl;
	/**
	 * Total comment count shown as "(n)"; it is set from the comment-summary reply and then raised
	 * by one for each comment written here.
	 */
	private int totalNum=0;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_line_detail);
		// This dialog is dismissed only at the end of the route detail branch, whether or not the state
		// there is "1".
		dialog=new MyProgressDialog(this, "");
		dialog.show();
		userkey=AppSettings.getPrefString(this, "userid", "");
		// code comes from the intent. The id field is filled later, from the "code" in the route
		// detail reply.
		code = getIntent().getStringExtra("id");
		initView();
		initData();
		// The comment-summary reply is handled in the Config.QUERYCOMMENTLIST_CODE branch of
		// progressMessage.
		HttpParse.initCommentData(code, 3, 1);
	}

	private void initData() {
		// Reads the same "id" extra as code, so the query and the comment actions refer to the
		// same route.
		String routeId = getIntent().getStringExtra("id");
		// The reply is routed by its what-value in progressMessage.
		HttpHelper.MydoPostAsyn("app/route!queryRoute", "/" + "&code=" + routeId,
				Config.LINEDETAI_CODE);
	}

	private void initView() {
		this.findViewById(R.id.backpress).setOnClickListener(this);
		contact_me=(RelativeLayout) findViewById(R.id.contact_me);
		contact_me.setOnClickListener(this);

		travel_introduction_height = (LinearLayout) findViewById(R.id.travel_introduction_height);

		eat_details_scllo = (ScrollView) findViewById(R.id.eat_details_scllo);

		details_photoe_realitive = (RelativeLayout) findViewById(R.id.details_photoe_realitive);

		details_introduce_realitive = (RelativeLayout) findViewById(R.id.details_introduce_realitive);
		details_introduce_realitive.setOnClickListener(this);
		title_txt = (TextView) findViewById(R.id.title_txt);
		eat_title_tv = (TextView) findViewById(R.id.eat_title_tv);

		phone_num_txt = (TextView) findViewById(R.id.phone_num_txt);
		img_num_txt = (TextView) findViewById(R.id.img_num_txt);

		title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);

		title_right_img.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// share_content stays null until the route detail reply has been parsed, so until then a
				// toast is shown instead.
				if (share_content!=null&&!"".equals(share_content)) {
					new ShowUtils(TravelLineDetailActivity.this).share(share_title, 
							share_url, 
							share_content, share_imageurl);
				}else{
					Toast.makeText(TravelLineDetailActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		route_line = findViewById(R.id.route_line);

		ImageView title_edit_img = (ImageView) findViewById(R.id.title_edit_img);
		title_edit_img.setImageResource(R.drawable.top_collect);
		title_edit_img.setVisibility(View.VISIBLE);
		title_edit_img.setOnClickListener(this);

		route_desc = (TextView) findViewById(R.id.route_desc);
		route_ll = (LinearLayout) findViewById(R.id.route_ll);

		findViewById(R.id.logo).setVisibility(View.GONE);

		site_layout = (RelativeLayout) findViewById(R.id.site_layout);

		listView = (MyListView) findViewById(R.id.listview);
		img_num_txt = (TextView) findViewById(R.id.img_num_txt);
		write_comment_txt = (TextView) findViewById(R.id.write_comment_txt);
		write_comment_txt.setOnClickListener(this);
		details_comment_more = (TextView) findViewById(R.id.details_comment_more);
		details_comment_more.setOnClickListener(this);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		comment_num_txt = (TextView) findViewById(R.id.comment_num_txt);
		comment_score_txt = (TextView) findViewById(R.id.comment_score_txt);
		findViewById(R.id.details_photoe_realitive).setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		goods_spectail = (TextView) findViewById(R.id.goods_spectail);
		frame_img = (FrameLayout) findViewById(R.id.frame_img);
		route_webview=(WebView) findViewById(R.id.route_webview);
		address_tv=(TextView) findViewById(R.id.address_tv);
		findViewById(R.id.go_to_here).setOnClickListener(this);

			// The adapter is bound to the empty list at first, so the list view has an adapter
			// before any reply arrives.
			commentAdapter = new CommentListAdapter(this, commentList);
			listView.setAdapter(commentAdapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
				Intent intent=new Intent(this,ImageViewCanToLeftRightActivity.class);
				intent.putExtra("imageUrlArray", imageurlArray);
				startActivity(intent);
			break;
		case R.id.details_photoe_realitive:
			Intent intent2=new Intent(this,PhotoActivity.class);
			// Sends id, the code taken from the route reply, so it is null if the row is tapped
			// before that reply arrives.
			intent2.putExtra("code", id);
			intent2.putExtra("item", item);
			startActivity(intent2);
			break;
		case R.id.details_introduce_realitive:
			// Scrolls down by the height of the block above the introduction, which brings the
			// introduction to the top of the view.
			int height = travel_introduction_height.getHeight();
			eat_details_scllo.scrollTo(0, height);
			break;
		case R.id.go_to_here:
			Intent intent3=new Intent(this,GaoDeLocationsActivity.class);
			intent3.putExtra("title", title_txt_center.getText());
			intent3.putExtra("address", address_tv.getText().toString());
			startActivity(intent3);
			break;
		case R.id.contact_me:
			// ACTION_CALL dials the number shown in phone_num_txt right away instead of opening
			// the dialer first.
			Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone_num_txt.getText().toString()));
			startActivity(intent1);
			break;
		case R.id.write_comment_txt:
			// Read again on each tap, so a login made after onCreate is seen.
			userkey=AppSettings.getPrefString(this, "userid", "");
			if ("".equals(userkey)) {
				DialogUtils.create(this, code,"","note");
			} else {
				Intent w=new Intent(this, WriteCommentActivity.class);
				w.putExtra("code", code);
				// Request code 1002 is matched in onActivityResult, which adds the returned
				// comment to the list.
				startActivityForResult(w,1002);
			}

			break;
		case R.id.details_comment_more:
			Intent w=new Intent(this, CommentListActivity.class);
			w.putExtra("code", code);
			startActivity(w);
			break;
		case R.id.eat_relative3:
			Intent c = new Intent(this, CommentListActivity.class);
			c.putExtra("code", code);
			startActivity(c);
			break;
		case R.id.backpress:
			finish();
			break;
		
		case R.id.title_edit_img:
			// Read again here too, so a login made after onCreate is seen.
			userkey=AppSettings.getPrefString(this, "userid", "");
			if ("".equals(userkey)) {
				DialogUtils.create(this, code,"","login");
			}else{
				// pid is the intent code and imagePath is pictureUrl, which stays null until the
				// route reply has been parsed.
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
			if (resultCode==RESULT_OK) {
				CommentJSONPojo comment=(CommentJSONPojo) data.getSerializableExtra("comment");
				// Keeps the list at three entries when it already holds three: for example, a list
				// of 3 drops its last entry and grows back to 3 with the new comment, while a list
				// of 2 becomes 3.
				if (commentList.size()>2) {
					commentList.remove(commentList.size()-1);
				}
				// Updating the count here keeps the "(n)" text in step without querying the server
				// again.
				totalNum++;
				comment_num_txt.setText("("+totalNum+")");
				commentList.add(0,comment);
				commentAdapter.setData(commentList);
				commentAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	private void collectGood(String userKey,String pid,String item,String imagePath){
		dialog2=new MyProgressDialog(this, "");
		dialog2.show();
		// The reply comes back as Config.COLLECT_CODE in progressMessage, which dismisses dialog2
		// and shows the result.
		HttpHelper.MydoPostAsyn("app/account!saveFav", "/"+"&userKey="+userKey+"&favorite.pid="+pid+"&favorite.item="+item+"&favorite.imgpath="+imagePath, Config.COLLECT_CODE);
	}
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.COLLECT_CODE:
			// dialog2 is created in collectGood before the favourite request is sent, so it exists
			// here.
			dialog2.dismiss();
			try {
				JSONObject reObject=new JSONObject(msg.obj.toString());
				// A reply with status "success" shows the success string; any other status shows
				// the server's own "message" text.
				if (reObject.getString("status").equals("success")) {
					CustomToast.showShortToast(this, getString(R.string.collect_succuss));
				}else {
					CustomToast.showShortToast(this, reObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Config.QUERYCOMMENTLIST_CODE:
			String result=msg.obj.toString();
			JSONObject reObject;
			try {
				reObject = new JSONObject(result);
				if (reObject.has("data")) {
					JSONArray dataArray=reObject.getJSONArray("data");
					if (dataArray.length()>0) {
						commentList=JsonData.jsonComment(dataArray);
						commentAdapter.setData(commentList);
						commentAdapter.notifyDataSetChanged();
						details_comment_more.setClickable(true);
						details_comment_more.setText(getString(R.string.comment_more));
					}else {
						details_comment_more.setText(getString(R.string.no_comment));
						details_comment_more.setClickable(false);
					}
					// totalNum is overwritten by the server total, which also resets any
					// increments made in onActivityResult.
					totalNum=JsonData.totalSize(reObject);
					comment_num_txt.setText("("
							+ totalNum +")");
					// The score text is set before parsing, so a non-numeric avgScore still shows
					// as text, while the parse throws into the general catch and leaves the rating
					// bar unchanged.
					String avgScore=reObject.getString("avgScore");
					comment_score_txt.setText(avgScore+getString(R.string.score));
					ratingbar.setRating(Float.parseFloat(avgScore));
				}else {
					// When there is no "data" key, only the text changes and the row keeps its
					// current clickable state.
					details_comment_more.setText(getString(R.string.no_comment));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case Config.LINEDETAI_CODE:
			
			// Only a state of "1" fills the views; any other state shows a failure toast.
			if ("1".equals(ParseDatas
							.parseNetDataState(msg.obj.toString()).get("state")
							.toString())) {
				HashMap<String, String> map = ParseDatas.parseLineDetail(msg.obj
						.toString());
				
				// id is the server's code for the route, which the photo screen receives later.
				id = map.get("code").toString();
				title_txt.setText(map.get("title") + "");

				address_tv.setText(map.get("startplace") + "");
				// The start-place row is shown only when the address text is not empty.
				if (TextUtils.isEmpty(address_tv.getText().toString())) {
					site_layout.setVisibility(View.GONE);
				}else{
					site_layout.setVisibility(View.VISIBLE);
				}
				share_url="http://travel-share.example"+map.get("shareurl")+"&item="+item;

				phone_num_txt.setText(map.get("phone") + "");
				share_title = map.get("title") + "";
				share_content = map.get("special") + "";

				imageurlArray=map.get("imageurlArray").toString();
				// Splitting an empty string still yields one empty element, so imageArray[0]
				// always exists.
				String[] imageArray=map.get("imageurlArray").split(",");
				pictureUrl=imageArray[0]+"";
				share_imageurl=imageArray[0];
				HttpUtils.MyLoadImage(pictureUrl, img);
				img_num_txt.setText(""
						+ imageArray.length);
				title_txt_center.setText(map.get("title") + "");

				// The "num" value from the reply replaces the count that was just taken from the
				// split.
				img_num_txt.setText(map.get("num").toString()+"张");
				
				goods_spectail.setText(map.get("special").toString());
				String information=map.get("detail")+"";

				// 详细介绍:
				if ("".equals(information)) {
						route_ll.setVisibility(View.GONE);
				} else {
						route_ll.setVisibility(View.VISIBLE);

						WebviewUtils.setWebview(this, route_webview, information);

					route_line.setVisibility(View.VISIBLE);

				}

			} else {
				CustomToast.showShortToast(this, "数据获取失败");
			}
			// Runs for both outcomes, so the dialog opened in onCreate always closes once the
			// route reply is handled.
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

}
