/*
 * Shows a paged, pull-to-refresh list of goods for the item type given by the Intent, with a
 * banner header above it. onCreate shows a progress dialog and sends two requests: the banner by
 * mark, and page 1 of the list by item. Refresh, load-more and the search button resend the list
 * request with the current search text and page number. progressMessage then either replaces or
 * extends pojos. pageNumber is shared by both paths: the reply handler reads it to decide whether
 * a page is the first.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.FoodAdapter;
import com.mirilia.adpayer.AdPayer;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.utils.FaceUtils;
import com.mirilia.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FunActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView listview;

	private FoodAdapter adapter;
	/**
	 * maxlength is the number of items per page. pageNumber is the page number, starting at 1.
	 */
	private int maxlength = 8;
	private int pageNumber = 1;

	private LinearLayout all_area_linear;
	private LinearLayout all_class_linear;

	// 还没获取到数据就加载这个对话框
	private MyProgressDialog dialog;

	private String title;
	private String type;
	private String mark;
	private ImageView area_img_down;

	// listview的数据源
	private ArrayList<GoodsJSONPojo> pojos = new ArrayList<GoodsJSONPojo>();
	private String item;
	private EditText seacher_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title = getIntent().getStringExtra("title");
		mark = intent.getStringExtra("mark");
		item = intent.getStringExtra("item");
		initView();
		// The banner request sends empty province, city, area and maxlength values.
		initAdData(mark, "", "", "", "");
		initData(item, "", "", "", 0, "", "", "", "", maxlength, pageNumber);
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(title);

		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);

		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listview = (PullableListView) findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);

		all_area_linear = (LinearLayout) findViewById(R.id.all_area_linear);
		all_area_linear.setVisibility(View.VISIBLE);
		all_area_linear.setOnClickListener(this);

		all_class_linear = (LinearLayout) findViewById(R.id.all_class_linear);
		all_class_linear.setOnClickListener(this);

		area_img_down = (ImageView) findViewById(R.id.area_img_down);

		View headerView = getLayoutInflater().inflate(R.layout.public_adplayer, null);

		headerView.findViewById(R.id.divide).setVisibility(View.VISIBLE);
		// Ensures the banner header is added only once, even if initView runs again on the same
		// list view.
		if (listview.getHeaderViewsCount() <= 0)
			listview.addHeaderView(headerView);
		adapter = new FoodAdapter(this, pojos, title);
		listview.setAdapter(adapter);

		seacher_edit = (EditText) findViewById(R.id.seacher_edit);

		findViewById(R.id.seacher_img).setOnClickListener(this);

	}

	/**
	 * This maxlength is a String parameter that hides the int page-size field inside the method;
	 * onCreate passes it empty.
	 */
	private void initAdData(String mark, String provId, String cityId, String areaId, String maxlength) {
		String params = "/" + "&mark=" + mark + "&provId=" + provId + "&cityId=" + cityId + "&areaId=" + areaId + "&maxlength=" + maxlength;
		HttpHelper.MydoPostAsyn("app/group!queryBanner", params, Config.QUERYBANNER_CODE);
	}

	/**
	 * 请求列表数据
	 * 
	 * @param item
	 *            旅游类型
	 * @param attr
	 * @param avalue
	 * @param keywords
	 *            关键字
	 * @param status
	 * @param provId
	 * @param cityId
	 * @param areaId
	 * @param sort
	 * @param maxlength
	 *            一页长度
	 * @param pageNumber
	 */
	private void initData(String item, String attr, String avalue, String keywords, int status, String provId, String cityId, String areaId, String sort, int maxlength,
			int pageNumber) {
		// Every filter is appended as a query fragment after the path. All callers here pass empty
		// strings and status 0 for the filters they don't use.
		String params = "/" + "&item=" + item + "&attr=" + attr + "&avalue=" + avalue + "&keywords=" + keywords + "&status=" + status + "&provId=" + provId
				+ "&cityId=" + cityId + "&areaId=" + areaId + "&sort=" + sort + "&maxlength=" + maxlength + "&pageNumber=" + pageNumber;
		HttpHelper.MydoPostAsyn("app/business!queryList", params, Config.QUERYBUSINESSLIST_CODE);
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {

			public void run() {
				// Refresh goes back to page 1 so the reply replaces the list. It runs about one
				// second after the pull, and the indicator is marked finished as soon as the
				// request is sent, not when the reply arrives.
				pageNumber = 1;
				initData(item, "", "", seacher_edit.getText().toString(), 0, "", "", "", "", maxlength, pageNumber);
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
				// Each load-more moves on one page, for example to 3 after two of them, and that
				// page's reply is appended. The search box text at that moment is sent as the
				// keyword.
				++pageNumber;
				initData(item, "", "", seacher_edit.getText().toString(), 0, "", "", "", "", maxlength, pageNumber);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seacher_img:
			// A search starts again at page 1, so its results replace the list.
			pageNumber = 1;
			initData(item, "", "", seacher_edit.getText().toString(), 0, "", "", "", "", maxlength, pageNumber);
			// The keyboard is hidden after the search request is sent.
			FaceUtils.hideSoftInputView(this);
			break;
		case R.id.backpress:
			finish();
			break;
		}
	}

	@Override
	public void progressMessage(Message msg) {
		String result = (String) msg.obj;
		switch (msg.what) {
		case Config.QUERYBUSINESSLIST_CODE:

			try {
				JSONObject reObject = new JSONObject(result);
				int total = JsonData.totalSize(reObject);
				ArrayList<GoodsJSONPojo> list = JsonData.jsonGoods(reObject);

				// pageNumber is read when the reply arrives, not when the request was made, so a
				// page-1 reply replaces the list and later pages are appended.
				if (pageNumber == 1) {
					pojos = list;
					adapter.setData(pojos);
				} else {
					pojos.addAll(list);
				}
				// When the adapter holds as many items as the server total, load-more is switched
				// off; a reply that leaves fewer shown switches it on again.
				if (total == adapter.getCount()) {
					pullToRefreshLayout.setLoadmoreable(false);
					CustomToast.showShortToast(FunActivity.this, getString(R.string.data_complete));
				} else {
					pullToRefreshLayout.setLoadmoreable(true);
				}
				adapter.setData(pojos);
				adapter.notifyDataSetChanged();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The dialog is dismissed after any list reply, including one that failed to parse;
			// the banner reply doesn't touch it.
			dialog.dismiss();
			break;
		case Config.QUERYBANNER_CODE:
			
			// The banner reply is parsed from the raw string by JsonData.jsonBanner, and AdPayer
			// shows its items starting at index 0.
			ArrayList<AdJSONPojo> adList = JsonData.jsonBanner(result);
			new AdPayer(this,adList).adShow(0);
			break;
		}
	}
}
