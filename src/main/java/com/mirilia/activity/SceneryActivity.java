/*
 * Shows a paged, pull-to-refresh list of businesses fetched from the server, with a banner header,
 * a keyword search box and an area filter popup. onCreate sends two asynchronous requests, one for
 * banners and one for businesses, and each reply comes back through progressMessage, chosen by its
 * request code. The business reply either replaces or extends the shared pojos list, depending on
 * the current pageNumber field, and turns load-more off once the adapter count reaches the
 * server's total. Search and pull-down refresh reset pageNumber to 1, while load-more increments
 * it before each request.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.ScreenUtils;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyListView;
import com.norvotro.view.MyPopupWindow;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.PopWindowAdapter;
import com.mirilia.adapter.SceneryAdapter;
import com.mirilia.adpayer.AdPayer;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.json.HttpParse;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.FaceUtils;
import com.mirilia.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景点列表
 */
public class SceneryActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView listView;
	private SceneryAdapter adapter;
	private PopupWindow popupWindow, popupWindow2;
	private LinearLayout all_area_linear, all_class_linear;
	private ImageView area_img_down;
	private EditText seacher_edit;

	private MyProgressDialog dialog;

	/**
	 * Page size sent as maxlength with every business list request, so each reply holds up to 8
	 * rows.
	 */
	private int maxlength = 8;
	/**
	 * Page number sent as pageNumber. It starts at 1, and page 1 is the only value that replaces
	 * the list instead of appending.
	 */
	private int pageNumber = 1;
	/**
	 * Cleared on the first area click; on later clicks the arrow is also set back to the down icon
	 * after the popup opens.
	 */
	private boolean firstAreaClick = true;
	/**
	 * Shared with the adapter: a page 1 reply replaces it and later pages append to it.
	 */
	private ArrayList<GoodsJSONPojo> pojos = new ArrayList<GoodsJSONPojo>();
	private ArrayList<AdJSONPojo> adList;// 广告条
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is closed only when the business list response is handled.
		dialog=new MyProgressDialog(this, "");
		dialog.show();
		setContentView(R.layout.activity_scenery);
		initView();
		// Banner request with empty filters; both requests are asynchronous, so their replies can
		// arrive in either order.
		initAdData("", "", "", "");
		// First page of item "YOU" with status 0, no keyword and no area or sort filters.
		initData("YOU", "", "", "", 0, "", "", "", "", maxlength, pageNumber);
	}

	/** 控件赋值 */
	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText(getString(R.string.food_scenery));
		findViewById(R.id.title_right_img).setVisibility(View.VISIBLE);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listView = (PullableListView) findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);

		all_area_linear = (LinearLayout) findViewById(R.id.all_area_linear);
		all_area_linear.setVisibility(View.VISIBLE);
		all_area_linear.setOnClickListener(this);

		all_class_linear = (LinearLayout) findViewById(R.id.all_class_linear);
		all_class_linear.setOnClickListener(this);

		area_img_down = (ImageView) findViewById(R.id.area_img_down);
		// 广告条
		View adHeader = getLayoutInflater().inflate(R.layout.public_adplayer,
				null);
		// Adds the banner only when the list has no header yet, so running this again does not
		// stack a second header.
		if (listView.getHeaderViewsCount() <= 0) {
			listView.addHeaderView(adHeader);
		}

		// The adapter starts on the empty pojos list; progressMessage later hands it the parsed
		// data through setData.
		adapter = new SceneryAdapter(this, pojos);
		listView.setAdapter(adapter);

		seacher_edit = (EditText) findViewById(R.id.seacher_edit);
		findViewById(R.id.seacher_img).setOnClickListener(this);
	}

	/***
	 * 查询商家列表
	 */
	private void initData(String item, String attr, String avalue,
			String keywords, int status, String provId, String cityId,
			String areaId, String sort, int maxlength, int pageNumber) {
		// Builds a query such as "...&keywords=&status=0&...&maxlength=8&pageNumber=1". The request
		// code sends the reply to the business list case in progressMessage.
		String params = "/&item=" + item + "&attr=" + attr + "&avalue="
				+ avalue + "&keywords=" + keywords + "&status=" + status
				+ "&provId=" + provId + "&cityId=" + cityId + "&areaId="
				+ areaId + "&sort=" + sort + "&maxlength=" + maxlength
				+ "&pageNumber=" + pageNumber;
		HttpHelper.MydoPostAsyn("app/business!queryList", params, Config.QUERYBUSINESSLIST_CODE);
	}
	/***
	 * 焦点
	 */
	private void initAdData(String provId, String cityId,
			String areaId, String maxlength) {
		// The request code sends the reply to the banner case in progressMessage.
		HttpHelper.MydoPostAsyn("app/group!queryBanner", "/&mark=youlist&provId=" + provId
				+ "&cityId=" + cityId+"&areaId="+areaId+"&maxlength="+maxlength
				, Config.QUERYBANNER_CODE);

	}


	/**
	 * 提取全局变量数据来源
	 */
	private void initSource(String item) {

		// Delegates to HttpParse; initPopWindow calls it with "YOU" each time the area popup is
		// built.
		HttpParse.initSourceData(item);
	}

	/** 选择地区-开始 **/
	private void initPopWindow(final View locationView,
			final ImageView imageView) {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_listview,
				null);
		// The popup spans the full screen width and is placed relative to the clicked view.
		popupWindow = MyPopupWindow.myPopupWindow(this, view, locationView,
				ScreenUtils.getScreenWidth(this));
		final MyListView listview_left = (MyListView) view
				.findViewById(R.id.listview_left);
		// Each list gets a third of the screen width, e.g. 1080 px wide gives 360 px per list.
		int width_listview = ScreenUtils.getScreenWidth(this) / 3;
		ViewGroup.LayoutParams params_left = listview_left.getLayoutParams();
		params_left.width = width_listview;
		listview_left.setLayoutParams(params_left);
		final MyListView listview_right = (MyListView) view
				.findViewById(R.id.listview_right);
		// The right list stays hidden until an item in the left list is clicked.
		listview_right.setVisibility(View.GONE);
		ViewGroup.LayoutParams params_right = listview_right.getLayoutParams();
		params_right.width = width_listview;
		listview_right.setLayoutParams(params_right);
		initSource("YOU");

		ArrayList<TestPojo> pojos = new ArrayList<TestPojo>();
		for (int i = 0; i < 8; i++) {
			pojos.add(new TestPojo());
		}
		final PopWindowAdapter adapter = new PopWindowAdapter(this, pojos);
		listview_left.setAdapter(adapter);
		// The arrow points up while the popup is open.
		imageView.setImageResource(R.drawable.arrow_up_gray);

		listview_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				listview_right.setVisibility(View.VISIBLE);
				area_img_down.setImageResource(R.drawable.arrow_down_gray);
				listview_right.setVisibility(View.VISIBLE);
				ArrayList<TestPojo> pojos = new ArrayList<TestPojo>();
				// The right list gets position + 2 rows, e.g. clicking the third left row
				// (position 2) fills it with 4 rows.
				for (int i = 0; i < position + 2; i++) {
					pojos.add(new TestPojo());
				}
				initPopWindowData(pojos, listview_right);
			}
		});
	}

	/** 各条目的popwindow */
	private void initPopWindowData(ArrayList<TestPojo> items,
			MyListView listview_right) {
		// A new adapter on each click replaces whatever the right list showed before.
		listview_right.setAdapter(new PopWindowAdapter(SceneryActivity.this,
				items));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seacher_img:
			// 搜索商家
			pageNumber = 1;
			initData("YOU", "", "", seacher_edit.getText().toString(), 0, "",
					"", "", "", maxlength, pageNumber);
			FaceUtils.hideSoftInputView(this);
			break;
		case R.id.backpress:
			finish();
			break;
		case R.id.all_area_linear:
			// Both branches build and open a new popup.
			if (firstAreaClick) {
				initPopWindow(v, area_img_down);
				firstAreaClick = false;
			} else {
				initPopWindow(v, area_img_down);
				area_img_down.setImageResource(R.drawable.arrow_down_gray);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void progressMessage(Message msg) {
		// The reply body arrives as a String in msg.obj for both request codes.
		String result = (String)msg.obj;
		
		switch (msg.what) {
		case Config.QUERYBUSINESSLIST_CODE:
			JSONObject reObject;
			try {
				reObject = new JSONObject(result);
				// The server's total count decides when load-more is switched off below.
				int total = JsonData.totalSize(reObject);
				ArrayList<GoodsJSONPojo> list = JsonData.jsonGoods(reObject);
				// Page 1 swaps in the new list; any other page appends to the list the adapter
				// already holds.
				if (pageNumber == 1) {
					pojos = list;
					adapter.setData(pojos);
				} else {
					pojos.addAll(list);
				}
				// When the adapter count equals the total, load-more is disabled and a toast says
				// all data is loaded; e.g. a total of 20 with 8-row pages stops after the third
				// page (8 + 8 + 4).
				if (total == adapter.getCount()) {
					pullToRefreshLayout.setLoadmoreable(false);
					CustomToast.showShortToast(SceneryActivity.this,
							getString(R.string.data_complete));
				} else {
					pullToRefreshLayout.setLoadmoreable(true);
				}
				adapter.setData(pojos);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try block, so the dialog also closes when parsing fails.
			dialog.dismiss();
			break;
		case Config.QUERYBANNER_CODE:
			//焦点
			ArrayList<AdJSONPojo> adList=JsonData.jsonBanner(result);
			// Each banner reply builds a new AdPayer from the parsed list.
			AdPayer payer=new AdPayer(SceneryActivity.this, adList);
			payer.adShow(0);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 千万别忘了告诉控件刷新完毕了哦！

				pageNumber = 1;
				initData("YOU", "", "", seacher_edit.getText().toString(), 0, "", "", "", "", maxlength,
						pageNumber);
				// Refresh is marked finished as soon as the request is sent; the list itself
				// changes later, when progressMessage handles the reply.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 千万别忘了告诉控件加载完毕了哦！
				pageNumber++;
				initData("YOU", "", "", seacher_edit.getText().toString(), 0, "", "", "", "", maxlength,
						pageNumber);
				// Load-more is marked finished right after sending, before the reply arrives.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

}
