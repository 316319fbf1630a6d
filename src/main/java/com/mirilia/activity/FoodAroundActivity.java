/*
 * Lists businesses for one of six categories, filtered by keyword and province, city and area,
 * eight per page, with pull-to-refresh and load-more. onCreate reads the intent extras and sends
 * the first request through initData, whose callback wraps the JSON reply in a Message for
 * handler. handler replaces the list when pageNumber is 1 and appends otherwise, then turns
 * load-more on or off. item, keywords and pageNumber are shared state: each tab change, search or
 * refresh resets pageNumber to 1 before calling initData, and load-more increments it.
 * progressMessage repeats handler's parsing for replies routed through BaseActivity.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.adapter.FoodAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.utils.FaceUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodAroundActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private PullableListView listView;
	private PullToRefreshLayout pullToRefreshLayout;
	private LinearLayout food_hotel_linear, food_delicious_linear,
			food_scenery_linear, food_travel_linear, food_shopping_linear,
			food_fun_linear;
	private EditText seacher_edit;
	private View index;
	private TextView title_txt_center;
	private FoodAdapter adapter;
	/**
	 * Tab index 0–5 where the cursor view currently sits; the next animation starts from here.
	 */
	private int currIndex;// 当前页
	/**
	 * Width of one tab, a sixth of the screen.
	 */
	private int offset;// 动画图片偏移量 一个页面的偏移量
	private String proId;
	/**
	 * item starts as "YOU", which matches tab index 0 where the cursor starts.
	 */
	private String cityId, areaId, item = "YOU";
	/**
	 * maxlength is the page size; pageNumber is 1-based.
	 */
	private int maxlength = 8, pageNumber = 1;
	/**
	 * Kept in step with the search box by the TextWatcher in initView.
	 */
	private String keywords = "";
	private String title = "";
	/**
	 * Handed to the adapter; replaced by a new list on page 1 and appended to on later pages.
	 */
	private ArrayList<GoodsJSONPojo> pojos = new ArrayList<GoodsJSONPojo>();
	// handle处理传来的参数
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int total;
			String result = (String) msg.obj;
			switch (msg.what) {
			case Config.QUERYBUSINESSLIST_CODE:
				try {
					JSONObject reObject = new JSONObject(result);
					// Server-side total for the query, compared with the adapter count to decide
					// whether more pages exist.
					total = JsonData.totalSize(reObject);
					ArrayList<GoodsJSONPojo> list = JsonData
							.jsonGoods(reObject);
					if (pageNumber == 1) {
						pojos = list;
						adapter.setData(pojos);
					} else {
						pojos.addAll(list);
					}
					// With total 20 and pages of 8, counts go 8, 16, 20; at 20 load-more is
					// disabled and a completion toast is shown.
					if (total == adapter.getCount()) {
						pullToRefreshLayout.setLoadmoreable(false);
						CustomToast.showShortToast(FoodAroundActivity.this,
								getString(R.string.data_complete));
					} else {
						pullToRefreshLayout.setLoadmoreable(true);
					}
					adapter.setData(pojos);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_around);
		title = this.getString(R.string.food_delicious);
		initView();
		proId = JsonData.getProid(this);
		areaId = getIntent().getStringExtra("areaId");
		cityId = getIntent().getStringExtra("cityId");
		// A missing or empty city falls back to the application-wide cityId.
		if (cityId == null || "".equals(cityId)) {
			cityId = MyApplication.cityId;
		}
		// Turns null into "" so that string concatenation in initData does not send the text
		// "null".
		if (areaId == null || "".equals(areaId)) {
			areaId = "";
		}
		keywords = getIntent().getStringExtra("seach");
		if (keywords == null)
			keywords = "";
		seacher_edit.setText(keywords);
		// Title comes from the "value" extra, or the search label when absent.
		if (getIntent().getStringExtra("value") != null) {
			title_txt_center.setText(getIntent().getStringExtra("value"));
		} else {
			title_txt_center.setText(getString(R.string.seacher));
		}
		initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
				maxlength, pageNumber);
	}

	/**
	 * 计算偏移量
	 */
	public void getOffset() {
		Display display = this.getWindowManager().getDefaultDisplay();
		// For a 1080 px wide display this gives 180.
		offset = display.getWidth() / 6; // 计算偏移量
	}

	/**
	 * 
	 * 移动游标
	 * 
	 * 
	 */
	private void changeCursorIndex(int curPager) {
		int duration = 200;
		// 偏移动画
		TranslateAnimation animation = new TranslateAnimation(currIndex
				* offset, curPager * offset, 0, 0);

		animation.setFillAfter(true);
		animation.setDuration(duration);
		// 开始动画
		currIndex = curPager;
		index.startAnimation(animation);
	}

	/**
	 * 
	 * 初始化控件
	 * 
	 * 
	 */
	private void initView() {
		getOffset();
		seacher_edit = (EditText) findViewById(R.id.seacher_edit);
		findViewById(R.id.seacher_img).setOnClickListener(this);
		findViewById(R.id.backpress).setOnClickListener(this);
		title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);

		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowUtils showUtils = new ShowUtils(FoodAroundActivity.this);
				showUtils.share();
			}
		});
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listView = (PullableListView) findViewById(R.id.list);
		// 设置下拉刷新的侦听
		pullToRefreshLayout.setOnRefreshListener(this);
		adapter = new FoodAdapter(FoodAroundActivity.this, pojos, "");

		listView.setAdapter(adapter);
		food_hotel_linear = (LinearLayout) findViewById(R.id.food_hotel_linear);
		food_hotel_linear.setOnClickListener(this);
		food_delicious_linear = (LinearLayout) findViewById(R.id.food_delicious_linear);
		food_delicious_linear.setOnClickListener(this);
		food_scenery_linear = (LinearLayout) findViewById(R.id.food_scenery_linear);
		food_scenery_linear.setOnClickListener(this);
		food_travel_linear = (LinearLayout) findViewById(R.id.food_travel_linear);
		food_travel_linear.setOnClickListener(this);
		food_shopping_linear = (LinearLayout) findViewById(R.id.food_shopping_linear);
		food_shopping_linear.setOnClickListener(this);
		food_fun_linear = (LinearLayout) findViewById(R.id.food_fun_linear);
		food_fun_linear.setOnClickListener(this);
		index = findViewById(R.id.index);
		// 记录输入的关键字
		seacher_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				keywords = s.toString();
			}
		});
	}

	private void initData(String item, String attr, String avalue,
			String keywords, int status, String provId, String cityId,
			String areaId, String sort, int maxlength, int pageNumber) {
		// Values are joined unencoded; for page 2 of "CHI" the tail is
		// "&maxlength=8&pageNumber=2", with attr, avalue and sort empty.
		String params = "/&item=" + item + "&attr=" + attr + "&avalue=" + avalue
				+ "&keywords=" + keywords + "&provId=" + provId + "&cityId="
				+ cityId + "&areaId=" + areaId + "&sort=" + sort
				+ "&maxlength=" + maxlength + "&pageNumber=" + pageNumber;

		HttpHelper.doPostAsyn("http://api.travel.example/app/business!queryList", params,
				new HttpHelper.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						// A null or empty reply is dropped without a message, so the list stays as
						// it was.
						if (result != null && !result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								Log.i("wwwwwwwwwwwwww", result);
								Message message = new Message();
								// A reply without "data" gets what -1, which handler's default
								// branch ignores.
								if (jsonObject.has("data")) {
									message.what = Config.QUERYBUSINESSLIST_CODE;
								} else {
									message.what = -1;
								}
								message.obj = result;
								handler.sendMessage(message); // 将Message对象发送出去
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void progressMessage(Message msg) {
		int total;
		String result = (String) msg.obj;
		switch (msg.what) {
		case Config.QUERYBUSINESSLIST_CODE:
			try {
				JSONObject reObject = new JSONObject(result);
				total = JsonData.totalSize(reObject);
				ArrayList<GoodsJSONPojo> list = JsonData.jsonGoods(reObject);
				if (pageNumber == 1) {
					pojos = list;
					adapter.setData(pojos);
				} else {
					pojos.addAll(list);
				}
				// Unlike handler, this path never turns load-more back on.
				if (total == adapter.getCount()) {
					pullToRefreshLayout.setLoadmoreable(false);
					CustomToast.showShortToast(FoodAroundActivity.this,
							getString(R.string.data_complete));
				}
				adapter.setData(pojos);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.food_scenery_linear:
			// A tap on the already selected tab does nothing; otherwise the cursor moves to index
			// 0 and the first page of "YOU" is requested.
			if (!item.equals("YOU")) {
				changeCursorIndex(0);
				item = "YOU";
				pageNumber = 1;
				initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
						maxlength, pageNumber);
			}
			break;
		case R.id.food_delicious_linear:
			if (!item.equals("CHI")) {
				changeCursorIndex(1);
				item = "CHI";
				pageNumber = 1;
				initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
						maxlength, pageNumber);
			}
			break;
		case R.id.food_hotel_linear:
			if (!item.equals("ZHU")) {
				changeCursorIndex(2);
				item = "ZHU";
				pageNumber = 1;
				initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
						maxlength, pageNumber);
			}
			break;
		case R.id.food_travel_linear:
			if (!item.equals("XING")) {
				changeCursorIndex(3);
				item = "XING";
				pageNumber = 1;
				initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
						maxlength, pageNumber);
			}
			break;
		case R.id.food_shopping_linear:
			if (!item.equals("GOU")) {
				changeCursorIndex(4);
				item = "GOU";
				pageNumber = 1;
				initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
						maxlength, pageNumber);
			}
			break;
		case R.id.food_fun_linear:
			if (!item.equals("YU")) {
				changeCursorIndex(5);
				item = "YU";
				pageNumber = 1;
				initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
						maxlength, pageNumber);
			}
			break;
		case R.id.seacher_img:
			// Search rereads the box and restarts at page 1.
			keywords = seacher_edit.getText().toString();
			// 新的搜索从第一页开始
			pageNumber = 1;
			initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
					maxlength, pageNumber);
			FaceUtils.hideSoftInputView(this);
			break;
		case R.id.backpress:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// The request goes out after a 1000 ms delay, and refreshFinish is called as soon as it is
		// sent, not when the reply arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 下拉刷新操作
				pageNumber = 1;
				initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
						maxlength, pageNumber);
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Because pageNumber is now above 1, handler appends the reply instead of
				// replacing the list.
				pageNumber++;
				initData(item, "", "", keywords, 0, proId, cityId, areaId, "",
						maxlength, pageNumber);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}
}
