/*
 * Shows one time-limited deal and runs its buy flow. onCreate shows a progress dialog, posts the
 * detail request for the intent's "id" and calls HttpParse.initCommentData for the same id.
 * Replies come back through progressMessage, keyed by msg.what: the detail reply fills the views,
 * decides whether the sale has not started, is running or has ended, and starts a MyCountDown; the
 * comment reply fills the list and the rating. When the countdown to the start finishes, the
 * detail is requested again. A comment written in WriteCommentActivity comes back through
 * onActivityResult, and onDestroy cancels the timer.
 */
package com.mirilia.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * 限时抢购中的即买即用
 */
@TargetApi(16)
public class ShoppingByTimeDetailNowUseActivity extends BaseActivity {
	private ImageView imageview, backtop;
	private TextView food_advice_txt, num, title, shengyu, price, finishtime,
			percent, eat_body_tv, state_tv;
	private TextView eat_details_phone_num, write_comment_txt,
			details_comment_more;
	private WebView goumaixuzhi, webview;
	private String share_title, share_content, share_url, share_imageurl,
			pictureUrl, latitude, longitude, id,
			userkey;
	private TextView day, hour, minite, second, shopping_state,
			shipping_descript, comment_num_txt, comment_score_txt;
	/**
	 * Time left in the current countdown, treated as milliseconds; it is set from the difference
	 * of two server second-fields and decreased by 1000 on each tick.
	 */
	private long timeDistance;
	private ScrollView scrollView;
	private RelativeLayout go_to_here, contact_me;
	/**
	 * Replaced as a whole by the comment reply; onActivityResult inserts a new comment at index 0
	 * of whichever list is current.
	 */
	private ArrayList<CommentJSONPojo> commentList = new ArrayList<CommentJSONPojo>();
	private Button lijiqanggou_btn;
	private CommentListAdapter commentAdapter;
	private MyListView listview;
	private MyProgressDialog dialog;
	private MyCountDown myCountDown;
	private ProgressBar progressBar;
	/**
	 * Parsed detail from the last successful reply; the buy button's listener reads it later, at
	 * click time.
	 */
	private HashMap<String, String> map;
	private LinearLayout shoppingLL;
	private RatingBar ratingbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_by_time_detail_now_use);
		initView();
		// The dialog stays up until progressMessage dismisses it, which it does after any message
		// code.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		id = getIntent().getStringExtra("id");
		// onClick reads this key again before writing a comment, because the user may log in while
		// the screen is open.
		userkey = AppSettings.getPrefString(this, "userid", "");
		initData();
		HttpParse.initCommentData(id, 3, 1);
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		imageview = (ImageView) findViewById(R.id.imageview);
		imageview.setOnClickListener(this);
		food_advice_txt = (TextView) findViewById(R.id.food_advice_txt);
		state_tv = (TextView) findViewById(R.id.state_tv);
		title = (TextView) findViewById(R.id.title);
		num = (TextView) findViewById(R.id.num);
		backtop = (ImageView) findViewById(R.id.backtop);
		backtop.setOnClickListener(this);
		shengyu = (TextView) findViewById(R.id.shengyu);
		price = (TextView) findViewById(R.id.price);
		finishtime = (TextView) findViewById(R.id.finishtime);
		percent = (TextView) findViewById(R.id.percent);
		eat_body_tv = (TextView) findViewById(R.id.eat_body_tv);
		eat_details_phone_num = (TextView) findViewById(R.id.eat_details_phone_num);
		goumaixuzhi = (WebView) findViewById(R.id.goumaixuzhi);
		webview = (WebView) findViewById(R.id.webview);
		lijiqanggou_btn = (Button) findViewById(R.id.lijiqanggou_btn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		go_to_here = (RelativeLayout) findViewById(R.id.go_to_here);
		go_to_here.setOnClickListener(this);
		scrollView=(ScrollView) findViewById(R.id.ScrollView1);
		contact_me = (RelativeLayout) findViewById(R.id.contact_me);
		contact_me.setOnClickListener(this);
		shoppingLL = (LinearLayout) findViewById(R.id.shoppingLL);
		shopping_state = (TextView) findViewById(R.id.shopping_state);
		shipping_descript = (TextView) findViewById(R.id.shipping_descript);
		hour = (TextView) findViewById(R.id.hour);
		minite = (TextView) findViewById(R.id.minite);
		second = (TextView) findViewById(R.id.second);
		day = (TextView) findViewById(R.id.day);
		findViewById(R.id.title_right_img).setOnClickListener(this);
		findViewById(R.id.logo).setVisibility(View.GONE);
		write_comment_txt = (TextView) findViewById(R.id.write_comment_txt);
		write_comment_txt.setOnClickListener(this);
		details_comment_more = (TextView) findViewById(R.id.details_comment_more);
		details_comment_more.setOnClickListener(this);
		listview = (MyListView) findViewById(R.id.listview);
		comment_num_txt = (TextView) findViewById(R.id.comment_num_txt);
		comment_score_txt = (TextView) findViewById(R.id.comment_score_txt);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		commentAdapter = new CommentListAdapter(this, commentList);
		listview.setAdapter(commentAdapter);
	}

	/* 处理网络请求返回的消息 */
	@Override
	public void progressMessage(Message msg) {
		// Whichever reply arrives first closes the progress dialog at the end of this method,
		// whether or not it succeeded.
		switch (msg.what) {
		// 获取限时抢购详细信息
		case Config.SHOPPINGBYTIMEDETAIL_CODE:
			// A state of "1" marks success; any other state only shows a failure toast and leaves
			// every view unfilled.
			if ("1".equals(ParseDatas.parseNetDataState(msg.obj.toString()).get(
					"state").toString())) {
				map = ParseDatas.shoppingDetail(msg.obj.toString());
				pictureUrl = map.get("pictureUrl");
				if (pictureUrl != null && pictureUrl.length() > 0) {
					// pictureUrl is a comma-separated list; for "a,b,c" the last entry, c, becomes
					// the cover and share image, and the text shows 3 images.
					String[] arrayStrings = pictureUrl.split(",");
					share_imageurl = arrayStrings[arrayStrings.length - 1];
					HttpUtils.MyLoadImage(
							arrayStrings[arrayStrings.length - 1], imageview);
					food_advice_txt.setText(arrayStrings.length + "张");
				} else {
					// When there is no picture list, the single tpic image is used for both the
					// cover and sharing.
					share_imageurl = map.get("tpic");
					HttpUtils.MyLoadImage(map.get("tpic"), imageview);
					food_advice_txt.setText("0 张");
				}
				title.setText(map.get("title"));
				share_title = map.get("title");
				// The share link is a fixed host followed by the server's relative shareurl.
				share_url = "http://travel-portal.example" + map.get("shareurl");
				share_content = String.valueOf(map.get("sepcail"));
				num.setText(map.get("quantity"));
				// 剩余抢购数 = 总抢购数 - 已抢购数
				int remaining = Integer.parseInt(map.get("quantity"))
						- Integer.parseInt(map.get("cellquantity"));
				// With quantity 50 and cellquantity 20 this shows 30; neither value is checked
				// before parseInt, so a non-numeric value throws here.
				shengyu.setText(String.valueOf(remaining));
				finishtime.setText(map.get("endtime"));
				// 进度条显示进度百分比
				double percents = Integer.parseInt(map.get("cellquantity"))
						/ Double.parseDouble(map.get("quantity"))
						* 100;
				// 已抢购显示的份数
				int soldCount = Integer.parseInt(map.get("cellquantity"));
				// Dividing by a double avoids integer division: 20 / 50.0 * 100 = 40.0, giving
				// progress 40, whereas 20 / 50 would give 0.
				progressBar.setProgress((int) percents);
				percent.setText("已抢购"+soldCount+"份");
				eat_body_tv.setText(map.get("address"));
				latitude = map.get("latitude");
				longitude = map.get("longitude");
				eat_details_phone_num.setText(map.get("phone"));
				String information = map.get("information");
				// Only an empty string hides the view; null fails this test and goes to
				// setWebview.
				if ("".equals(information)) {
					goumaixuzhi.setVisibility(View.GONE);
				} else {
					WebviewUtils.setWebview(this, goumaixuzhi,
							information);
				}

				String introduceString = map.get("introduction");
				if ("".equals(introduceString)) {
					webview.setVisibility(View.GONE);
				} else {
					WebviewUtils.setWebview(this, webview,
							introduceString);
				}
				((TextView) findViewById(R.id.title_txt_center))
						.setText(map.get("title"));
				price.setText("" + map.get("saleprice"));
				// 抢购开始时间和结束时间的判断，决定 抢购状态和 抢购按钮内容 更换
				if (Long.parseLong(map.get("systime_second")) > Long.parseLong(map.get("starttime_second"))) {
					// 系统时间大于抢购开始时间
					if (Long.parseLong(map.get("systime_second")) < Long
							.parseLong(map.get("endtime_second"))) {
						// 系统时间小于抢购结束时间
						// 立即抢购按钮可见
						lijiqanggou_btn.setText("立即抢购");
						// Login is checked at click time: with no user id a dialog is created with
						// the "reserve" tag; otherwise FoodReserveActivity gets the title as both
						// title and name, the id as both pid and ppid, and the item "TUAN".
						lijiqanggou_btn
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String userKey = AppSettings
												.getPrefString(
														ShoppingByTimeDetailNowUseActivity.this,
														"userid", "");
										if ("".equals(userKey)) {
											DialogUtils
													.create(ShoppingByTimeDetailNowUseActivity.this,
															"", "", "reserve");
										} else {
											Intent intent = new Intent(
													ShoppingByTimeDetailNowUseActivity.this,
													FoodReserveActivity.class);
											intent.putExtra("title", map.get("title"));
											intent.putExtra("name", map.get("title"));
											intent.putExtra("pid", map.get("id"));
											intent.putExtra("ppid", map.get("id"));
											intent.putExtra("item", "TUAN");
											intent.putExtra("price", map.get("saleprice"));
											startActivity(intent);
										}
									}
								});
						// 立即抢购按钮颜色显示
						lijiqanggou_btn.setBackground(getResources()
								.getDrawable(R.drawable.paynowbtnstyle));
						// 进行中的提示文字显示，抢购时间显示，剩余时间显示
						state_tv.setText("抢购进行中");
						// 已抢购，未抢购数显示
						shoppingLL.setVisibility(View.VISIBLE);
						state_tv.setVisibility(View.GONE);
						shopping_state.setText("抢购进行中");

						// The countdown runs until the end time; when it finishes, onFinish
						// switches the screen to the ended state.
						timeDistance = Long.parseLong(map.get("endtime_second"))
								- Long.parseLong(map.get("systime_second"));
						// Ticks come every 1000 ms; onTick counts timeDistance down itself instead
						// of using millisUntilFinished.
						myCountDown = new MyCountDown(timeDistance, 1000L);
						myCountDown.start();
					} else {
						// 系统时间不小于抢购结束时间 立即抢购按钮不可见
						shoppingLL.setVisibility(View.GONE);
						// Reached when the system time is at or after the end time: no timer is
						// started, and the button gets the ended text and the gray border.
						state_tv.setVisibility(View.VISIBLE);
						state_tv.setText("抢购已结束");
						lijiqanggou_btn.setText("已结束");
						lijiqanggou_btn.setBackground(getResources().getDrawable(
								R.drawable.gray_border));
					}
				} else {
					// 当系统时间不大于抢购开始时间, 立即抢购按钮不可见
					shoppingLL.setVisibility(View.VISIBLE);
					state_tv.setVisibility(View.GONE);
					lijiqanggou_btn.setText("抢购未开始");
					lijiqanggou_btn.setBackground(getResources().getDrawable(
							R.drawable.gray_border));
					// onFinish compares this exact text to tell a countdown to the start from a
					// countdown to the end, so the two strings must match.
					shopping_state.setText("抢购未开始");
					shipping_descript.setText("距离开抢:");
					// The countdown here runs to the start time; when it finishes, initData
					// fetches the detail again so the running-sale branch can take over.
					timeDistance = Long.parseLong(map.get("starttime_second"))
							- Long.parseLong(map.get("systime_second"));
					myCountDown = new MyCountDown(timeDistance, 1000L);
					myCountDown.start();
				}
			} else {
				CustomToast.showShortToast(this, "获取数据失败");
			}
			break;
		// Comment-list reply: if the JSON has no "data" key, only the no-comment text is set, and
		// the count and score are left unchanged.
		case Config.QUERYCOMMENTLIST_CODE:
			try {
				JSONObject reObject = new JSONObject(msg.obj.toString());
				if (reObject.has("data")) {
					JSONArray dataArray = reObject.getJSONArray("data");
					// An empty array makes the "more" link inert, so CommentListActivity can't be
					// opened with nothing to show.
					if (dataArray.length() <= 0) {
						details_comment_more
								.setText(getString(R.string.no_comment));
						details_comment_more.setClickable(false);
					} else {
						// The field now points at a new list that is also handed to the adapter,
						// so later inserts in onActivityResult reach the displayed data.
						commentList = JsonData.jsonComment(dataArray);
						commentAdapter.setData(commentList);
						commentAdapter.notifyDataSetChanged();
						details_comment_more.setClickable(true);
						details_comment_more
								.setText(getString(R.string.comment_more));
					}
					comment_num_txt.setText("("
							+ JsonData.totalSize(reObject) + ")");
					String avgScore = reObject.getString("avgScore");
					comment_score_txt.setText(avgScore + getString(R.string.score));
					// A non-numeric avgScore throws NumberFormatException, which falls to the
					// generic catch after the score text has already been set.
					ratingbar.setRating(Float.parseFloat(avgScore));
				} else {
					details_comment_more
							.setText(getString(R.string.no_comment));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Runs for both codes and also for any other what value, since the switch has no default.
		dialog.dismiss();
	}

	private void initData() {
		// Posts the detail query for the current id; the reply reaches progressMessage as
		// SHOPPINGBYTIMEDETAIL_CODE, both from onCreate and from MyCountDown.onFinish.
		HttpHelper.MydoPostAsyn(
				"app/business!queryTuan",
				"/&code="
						+ id,
				Config.SHOPPINGBYTIMEDETAIL_CODE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.go_to_here:
			intent = new Intent(this, GaoDeLocationsActivity.class);
			intent.putExtra("title", title.getText());
			intent.putExtra("address", eat_body_tv.getText().toString());
			// latitude and longitude are set only by a successful detail reply; before it, or when
			// it failed, there is no place to show.
			if (latitude == null || "".equals(latitude) || longitude == null || "".equals(longitude)) {
				CustomToast.showShortToast(this, "暂无位置信息");
				break;
			}
			intent.putExtra("latitude", Double.parseDouble(latitude));
			intent.putExtra("longitude", Double.parseDouble(longitude));
			startActivity(intent);
			break;
		case R.id.contact_me:
			String phonestr = eat_details_phone_num.getText().toString();
			// Numbers of seven characters or fewer are rejected; ACTION_CALL places the call
			// directly rather than opening the dialer.
			if (phonestr.length() > 7) {
				Intent call = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phonestr));
				startActivity(call);
			} else {
				CustomToast.showShortToast(this, "号码不存在");
			}
			break;
		case R.id.write_comment_txt:
			userkey = AppSettings.getPrefString(this, "userid", "");
			if ("".equals(userkey)) {
				DialogUtils.create(this, id, "", "note");
			} else {
				Intent in = new Intent(this, WriteCommentActivity.class);
				in.putExtra("code", id);
				// Request code 1002 is the one onActivityResult checks to pick up the new comment.
				startActivityForResult(in, 1002);
			}
			break;
		case R.id.details_comment_more:
			Intent i = new Intent(ShoppingByTimeDetailNowUseActivity.this, CommentListActivity.class);
			i.putExtra("code", id);
			startActivity(i);
			break;
		case R.id.backtop:
			scrollView.smoothScrollTo(0, 0);
			break;
		case R.id.imageview:
			if (pictureUrl == null || pictureUrl.length() == 0) {
				Toast.makeText(this, "没有资源图片", Toast.LENGTH_SHORT).show();
			} else {
				Intent img = new Intent(
						ShoppingByTimeDetailNowUseActivity.this,
						ImageViewCanToLeftRightActivity.class);
				// The whole comma-separated string is passed on, so the gallery receives every
				// image, not just the cover.
				img.putExtra("imageUrlArray", pictureUrl);
				startActivity(img);
			}
			break;
		case R.id.backpress:
			finish();
			break;
		case R.id.title_right_img:
			// share_content stays null until a detail reply succeeds, so this guards sharing
			// before the data has loaded.
			if (share_content == null || "".equals(share_content)) {
				Toast.makeText(this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
			} else {
				new ShowUtils(this).share(share_title, share_url, share_content,
						share_imageurl);
			}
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
				// With more than two entries the last is dropped before the new comment goes on
				// top, so a list of three stays at three; with two or fewer the list grows by one.
				if (commentList.size() > 2) {
					commentList.remove(commentList.size() - 1);
				}
				commentList.add(0, comment);
				commentAdapter.setData(commentList);
				commentAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 界面销毁的时候要停止计时器
		if (myCountDown != null) {
			myCountDown.cancel();
		}
		super.onDestroy();
	}

	/* 计时器的类 */
	class MyCountDown extends CountDownTimer {
		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 每隔countDownInterval执行一次
		@Override
		public void onTick(long millisUntilFinished) {
			// With 90,061,000 ms left, the first tick leaves 90,060,000: 1 day, remainder
			// 3,660,000 gives 1 hour, then 60,000 gives 1 minute and 0 seconds, shown as 1天
			// 01:01:00.
			timeDistance -= 1000;
			long days = (int) (timeDistance / 1000L / 3600L / 24L); // 天数
			// 小时
			long hours = (int) (timeDistance - 1000L * days * 3600L * 24L) / 3600000;
			// 分钟
			long minutes = (int) ((timeDistance - 1000L * days * 3600L * 24L - 3600000L * hours) / 60000L);
			// 秒
			long seconds = (int) ((timeDistance - 1000L * days * 3600L * 24L
					- 3600000L * hours - 1000L * minutes * 60L) / 1000L);
			// Hours, minutes and seconds are zero-padded to two digits; days are not.
			if (hours < 10) {
				hour.setText("0" + hours);
			} else {
				hour.setText(String.valueOf(hours));
			}
			if (minutes < 10) {
				minite.setText("0" + minutes);
			} else {
				minite.setText(String.valueOf(minutes));
			}
			if (seconds < 10) {
				second.setText("0" + seconds);
			} else {
				second.setText(String.valueOf(seconds));
			}
			day.setText(days + "天");
		}

		// 当计时结束
		@Override
		public void onFinish() {
			// The countdown to the start ends as the sale begins: the detail is asked for again,
			// and its reply shows the buy button and the time left.
			if ("抢购未开始".equals(shopping_state.getText().toString())) {
				initData();
			} else {
				shoppingLL.setVisibility(View.GONE);
				state_tv.setVisibility(View.VISIBLE);
				state_tv.setText("抢购已结束");
				lijiqanggou_btn.setText("已结束");
				lijiqanggou_btn.setBackground(getResources().getDrawable(R.drawable.gray_border));
			}
			// Clearing the field makes onDestroy skip the cancel for a timer that has already
			// finished.
			myCountDown.cancel();
			myCountDown = null;
		}
	}

}
