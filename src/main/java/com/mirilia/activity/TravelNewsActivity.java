/*
 * Shows a paged list of travel news with a banner header, keyword search, a city and area filter,
 * a year and month filter, and sharing. onCreate builds the views and both filter popups, then
 * sends the banner request and the first list request. Replies come back to progressMessage, keyed
 * by request code, which fills the banner, opens the city popup or updates the list. The filters
 * live in fields, and every list request sends the whole set, so a new choice combines with the
 * earlier ones. pageNumber decides whether a list reply replaces the shown items (page 1) or is
 * appended to them.
 */
package com.mirilia.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.DensityUtils;
import com.norvotro.util.ScreenUtils;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.TravelNewsAdapter;
import com.mirilia.adpayer.AdPayer;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.NewsPojo;
import com.mirilia.selectcity.SortPojo;
import com.mirilia.utils.DateUtils;
import com.mirilia.utils.FaceUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//旅游资讯
public class TravelNewsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Items requested per page, sent as maxlength. pageNumber is the page number, starting at 1.
	 */
	private int maxlength = 8;// 每页显示的数目
	private int pageNumber = 1;
	/**
	 * Province id read once in onCreate and sent as provId in the banner and list requests.
	 */
	private String proId;// 省Id
	private PullableListView listView;
	private TravelNewsAdapter adapter;
	private MyProgressDialog dialog;
	/**
	 * Backing list for the adapter. A page-1 reply swaps in a new list, and later pages are added
	 * to it.
	 */
	private ArrayList<NewsPojo> pojos = new ArrayList<NewsPojo>();
	/**
	 * Null until the banner reply arrives. The share handler picks a random entry from it for the
	 * share image.
	 */
	private ArrayList<AdJSONPojo> adList;
	private FrameLayout home_ad_fram;
	private PullToRefreshLayout pullToRefreshLayout;
	private String shareTitle;
	private String shareContent;
	private String shareImageUrl;
	private String sharedUrl;
	private boolean bannerLoaded;
	private ArrayList<SortPojo> sortList;// 排序
	private EditText seacher_edit;
	private LinearLayout all_area_linear, all_class_linear;
	private ImageView sort_down_img, class_down_img, area_img_down;
	private TextView sort_down_txt, class_down_txt, area_down_txt;
	private ArrayList<SortPojo> cityList;
	private ArrayList<SortPojo> sourceOnePojo;
	private LinearLayout all_sort_linear;
	/**
	 * areaPopup holds the city and area columns, and datePopup holds the year and month columns.
	 * Both are inflated from the same two-column layout.
	 */
	private PopupWindow areaPopup, popupWindow2, datePopup;
	private ArrayList<TextView> cityViews;
	private ArrayList<TextView> areaViews;
	private ArrayList<TextView> yearViews;
	private ArrayList<TextView> monthViews;
	private ArrayList<TextView> arrayList3;
	/**
	 * The current location filter. An empty value is sent as an empty parameter in the list
	 * request.
	 */
	private String cityId;
	private String areaId;
	/**
	 * The index fields keep the position of the last highlighted row as text. The row click
	 * handlers parse them with Integer.parseInt, so they must stay numeric and within the current
	 * row list.
	 */
	private String yearIndex = "0";
	private String monthIndex = "0";
	private String index3 = "0";
	private String cityIndex = "0";
	private String areaIndex = "0";
	private String sort = "";
	private String attr = "";
	private String avalue = "";
	private String keyword = "";
	/**
	 * Year and month filters as plain numbers with the trailing unit character removed. An empty
	 * string sends the parameter with no value.
	 */
	private String year = "";
	private String month = "";
	private LinearLayout cityColumn;
	private LinearLayout areaColumn;
	private LinearLayout yearColumn;
	private LinearLayout monthColumn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up every widget by id.
		setContentView(R.layout.activity_scenery);
		initView();
		// The dialog stays up until the first reply of any kind reaches progressMessage.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		proId = JsonData.getProid(this);
		cityId = ((MyApplication) getApplicationContext()).cityId;
		// The area filter starts empty, so the first list request covers the whole city.
		areaId = "";
		// The banner and list requests run in parallel. Their replies come back through
		// progressMessage under their own codes, so the order they arrive in is not fixed.
		initAdData(proId, cityId, areaId, "5");
		initData(year, month, keyword, proId, cityId, areaId, maxlength, pageNumber);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		// These are fixed share texts. The share link and image are filled in later from the
		// replies.
		shareTitle = "陕西旅游资讯";
		shareContent = "旅游包罗万象，资讯大千世界，游陕西，听陕西，观陕西，敬请关注陕西旅游资讯。";
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText(getString(R.string.travel_news));
		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(this);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listView = (PullableListView) findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		pullToRefreshLayout.setLoadmoreable(true);
		pullToRefreshLayout.setRefreshable(true);
		// The banner layout is inflated as a list header. It is added only if the list has no
		// header yet, so a second call cannot stack two banners.
		View adHeader = getLayoutInflater().inflate(R.layout.public_adplayer, null);
		if (listView.getHeaderViewsCount() <= 0) {
			listView.addHeaderView(adHeader);
		}
		// The adapter starts with the empty pojos list, and progressMessage supplies data later.
		adapter = new TravelNewsAdapter(this, pojos);
		listView.setAdapter(adapter);

		seacher_edit = (EditText) findViewById(R.id.seacher_edit);
		findViewById(R.id.seacher_img).setOnClickListener(this);
		all_area_linear = (LinearLayout) findViewById(R.id.all_area_linear);
		all_area_linear.setVisibility(View.VISIBLE);
		all_area_linear.setOnClickListener(this);
		all_class_linear = (LinearLayout) findViewById(R.id.all_class_linear);
		all_class_linear.setVisibility(View.GONE);
		area_img_down = (ImageView) findViewById(R.id.area_img_down);
		class_down_img = (ImageView) findViewById(R.id.class_down_img);

		sort_down_img = (ImageView) findViewById(R.id.sort_down_img);
		sort_down_txt = (TextView) findViewById(R.id.sort_down_txt);
		class_down_txt = (TextView) findViewById(R.id.class_down_txt);
		area_down_txt = (TextView) findViewById(R.id.area_down_txt);
		all_sort_linear = (LinearLayout) findViewById(R.id.all_sort_linear);
		all_sort_linear.setOnClickListener(this);
		initPop();
		// Both popups are built here, before any reply arrives. Only the date popup is filled with
		// rows at this point.
		initPopWindow3();
	}

	private void initAdData(String proId, String cityId, String areaId, String maxlength) {
		// The banner count is passed as the text "5". The reply arrives under QUERYBANNER_CODE.
		HttpHelper.MydoPostAsyn("app/group!queryBanner", "/&mark=newslist" + "&provId=" + proId + "&cityId=" + cityId + "&areaId=" + areaId + "&maxlength=" + maxlength, Config.QUERYBANNER_CODE);

	}

	private void initData(String year, String month, String keywords, String proId, String cityId, String areaId, int maxlength, int pageNumber) {
		// Builds the query text in a fixed field order, joining the values as they are. The reply
		// arrives under QUERYNEWSLIST_CODE and is merged according to the pageNumber in effect at
		// that time.
		String params = "/&year=" + year + "&month=" + month + "&keywords=" + keywords + "&provId=" + proId + "&cityId=" + cityId + "&areaId=" + areaId + "&maxlength=" + maxlength + "&pageNumber=" + pageNumber;
		HttpHelper.MydoPostAsyn("app/information!queryNewsList", params, Config.QUERYNEWSLIST_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.seacher_img:
				pageNumber = 1;
				// Resetting the page to 1 makes the reply replace the list. The typed text becomes
				// the stored keyword, and the stored year and month stay, so later refresh, paging
				// and filter requests ask for the same list.
				keyword = seacher_edit.getText().toString();
				initData(year, month, keyword, proId, cityId, areaId, maxlength, pageNumber);
				FaceUtils.hideSoftInputView(TravelNewsActivity.this);
				break;
			case R.id.backpress:
				finish();
				break;
			case R.id.all_area_linear:
				// Resetting the page here means a city or area picked from the popup replaces the
				// list instead of appending to it.
				pageNumber = 1;
				// The popup is not shown here. It opens only in progressMessage, once the city
				// list has come back.
				ininCityData();

				area_img_down.setImageResource(R.drawable.arrow_up_blue);
				area_down_txt.setTextColor(getResources().getColor(R.color.blue));
				// The header stays unclickable until the area popup's dismiss listener turns it
				// back on. That listener is attached in initPopWindow, which runs only after the
				// city reply arrives; a reply that opens no popup turns it on at once.
				all_area_linear.setClickable(false);
				break;
			case R.id.all_sort_linear:
				// Resetting the page means the year or month pick that follows replaces the list.
				pageNumber = 1;
				sort_down_img.setImageResource(R.drawable.arrow_up_blue);
				sort_down_txt.setTextColor(getResources().getColor(R.color.blue));
				// The date popup can open at once, because initPopWindow3 filled its year column
				// when the screen was created.
				datePopup.showAsDropDown(all_sort_linear);
				all_sort_linear.setClickable(false);
				break;
			case R.id.title_right_img:
				// Without banners the index falls back to 0. Sharing goes ahead only after the
				// banner reply has set bannerLoaded and returned at least one item. Otherwise a toast is
				// shown.
				int randomNum = adList == null ? 0 : RandomNumUtils.getRandomNumber(adList.size(), bannerLoaded);
				if (bannerLoaded && adList != null && adList.size() > 0) {
					shareImageUrl = "http://travel.example/" + adList.get(randomNum).getImgpath(); // 分享图片
					new ShowUtils(TravelNewsActivity.this).share(shareTitle, sharedUrl, shareContent, shareImageUrl);
				} else {
					Toast.makeText(TravelNewsActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sends the province id with a full URL through HttpUtils. The reply comes back to
	 * progressMessage under QUERYCITY_CODE and opens the area popup.
	 */
	public void ininCityData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("provId", JsonData.getProid(this));
		HttpUtils.MyPostHttp("http://travel.example/app/city!queryCity", map, Config.QUERYCITY_CODE);
	}

	@Override
	public void progressMessage(Message msg) {
		String result = (String) msg.obj;
		JSONObject reObject;
		JSONArray array;
		switch (msg.what) {
			case Config.QUERYCITY_CODE:
				try {
					JSONObject res = new JSONObject(result);
					if (res.has("data")) {
						JSONObject dObject = res.getJSONObject("data");
						// Rebuilds cityList from the reply on every tap of the area header. The
						// popup rows, though, are built only from the first list.
						cityList = JsonData.jsonCityName(dObject.getJSONArray("cityList"), 2);
						// Reached only when the reply holds "data". On a parse error or a missing
						// key, no popup opens.
						initPopWindow();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Without a popup no dismiss listener runs, so the header is clickable again here.
				all_area_linear.setClickable(!areaPopup.isShowing());
				break;
			case Config.QUERYBANNER_CODE:
				// bannerLoaded becomes true even when the banner list comes back empty. The share
				// handler checks the size separately.
				adList = JsonData.jsonBanner(result);
				bannerLoaded = true;
				// A new AdPayer is created for each banner reply and starts showing from position
				// 0.
				AdPayer adPayer = new AdPayer(TravelNewsActivity.this, adList);
				adPayer.adShow(0);
				break;
			case Config.QUERYNEWSLIST_CODE:
				try {
					reObject = new JSONObject(result);
					// total is the server's full item count. It is compared below with the adapter
					// count to decide whether load-more stays on.
					int total = JsonData.totalSize(reObject);
					// getString throws if "shareurl" is missing. The catch below then skips the
					// whole list update for that reply.
					sharedUrl = "http://travel.example/" + reObject.getString("shareurl");
					if (reObject.has("data")) {
						array = reObject.getJSONArray("data");
						ArrayList<NewsPojo> list = JsonData.jsonNews(array);
						// On page 1 the adapter gets the new list before the count check, so the
						// check sees only this page's items.
						if (pageNumber == 1) {
							pojos = list;
							adapter.setData(pojos);
						} else {
							pojos.addAll(list);
						}
						// Load-more is switched off once the adapter holds exactly the server's
						// total; a reply that leaves fewer shown switches it on again.
						if (total == adapter.getCount()) {
							pullToRefreshLayout.setLoadmoreable(false);
						} else {
							pullToRefreshLayout.setLoadmoreable(true);
						}
						adapter.setData(pojos);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		// Runs after every reply, whatever its code. The first reply to arrive therefore hides the
		// dialog from onCreate even while the other request is still pending.
		dialog.dismiss();
	}

	/**
	 * Rebuilds the area column from the given list, and a null list leaves it untouched. Each
	 * entry adds a 100dp by 1dp divider and then a 40dp-high row that fills the column width.
	 */
	private void changeAreaData(ArrayList<SortPojo> areas) {
		if (areas != null) {
			int length1 = areaColumn.getChildCount();
			if (length1 > 0) {
				areaColumn.removeAllViews();
			}
			for (int i = 0; i < areas.size(); i++) {
				View v = new View(this);
				LayoutParams params = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
				v.setLayoutParams(params);
				v.setBackgroundColor(getResources().getColor(R.color.backcolor));
				areaColumn.addView(v);
				TextView textView = new TextView(this);
				LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dp2px(this, 40));
				textView.setLayoutParams(params2);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				areaViews.add(textView);
				areaColumn.addView(textView);
				SortPojo areapojo = areas.get(i);
				textView.setText(areapojo.getName());
				textView.setClickable(true);
				// The tag holds provId, the row position as text, cityId and areaId. The position
				// is used as the index into areaViews.
				textView.setTag(new Object[] { areapojo.getProvId(), i + "", areapojo.getCityId(), areapojo.getAreaId() });
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object[] tag = (Object[]) v.getTag();
						// areaIndex is the previously picked row. Its colours are restored before the
						// new row is highlighted.
						TextView textView = areaViews.get(Integer.parseInt(areaIndex));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int index = Integer.parseInt(tag[1].toString());
						TextView textView2 = areaViews.get(index);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						areaIndex = tag[1].toString();
						// An entry without a city id clears only the area filter and keeps the
						// current cityId. Otherwise the entry's city and area ids both become the
						// filter.
						if (tag[2] == null) {
							areaId = "";
						} else {
							areaId = tag[3].toString();
							cityId = tag[2].toString();
						}
						initData(year, month, keyword, proId, cityId, areaId, maxlength, pageNumber);
						areaPopup.dismiss();
					}
				});
			}
		}
	}

	private void initPopWindow() {
		// The popup is shown before its rows are built, so on the first reply the rows appear in a
		// popup that is already open.
		areaPopup.showAsDropDown(all_area_linear);
		// City rows are built only while the column is empty. Later replies reuse the rows and the
		// cityList captured the first time.
		if (cityColumn.getChildCount() <= 0) {
			for (int i = 0; i < cityList.size(); i++) {
				TextView textView = new TextView(this);
				View v = new View(this);
				LayoutParams params = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
				v.setLayoutParams(params);
				v.setBackgroundColor(getResources().getColor(R.color.backcolor));
				cityColumn.addView(v);
				LayoutParams params2 = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 40));
				textView.setLayoutParams(params2);
				SortPojo areapojo = cityList.get(i);
				textView.setText(areapojo.getName());
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				cityViews.add(textView);
				textView.setClickable(true);
				// The tag holds the row position and the entry's provId. The click handler reads
				// the position as the index into cityViews.
				textView.setTag(new Object[] { i, areapojo.getProvId() });
				cityColumn.addView(textView);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						areaColumn.setVisibility(View.VISIBLE);
						Object[] tag = (Object[]) v.getTag();
						TextView textView = cityViews.get(Integer.parseInt(cityIndex));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int index = Integer.parseInt(tag[0].toString());
						TextView textView2 = cityViews.get(index);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						cityIndex = tag[0].toString();
						// An entry whose provId is "1" clears both the city and area filters,
						// hides the area column and paints every city row unselected before
						// closing.
						if (tag[1].toString().equals("1")) {
							cityId = "";
							areaId = "";
							initData(year, month, keyword, proId, cityId, areaId, maxlength, pageNumber);
							areaColumn.setVisibility(View.INVISIBLE);
							for (int j = 0; j < cityViews.size(); j++) {
								TextView textView4 = cityViews.get(j);
								textView4.setTextColor(getResources().getColor(R.color.textcolor));
								textView4.setBackgroundColor(getResources().getColor(R.color.white));
							}
							areaPopup.dismiss();
						} else {
							// For any other entry, its provId becomes cityId, and the request is
							// sent with an empty area. The areaId field itself keeps its earlier
							// value for later requests.
							cityId = tag[1].toString();
							initData(year, month, keyword, proId, cityId, "", maxlength, pageNumber);
							areaPopup.dismiss();

						}
					}
				});
			}
		}
		// The dismiss listener is set again on each reply. It restores the header arrow and colour
		// and makes the header clickable, which ends the lock set in onClick.
		areaPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				area_img_down.setImageResource(R.drawable.arrow_down_gray);
				area_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_area_linear.setClickable(true);
			}
		});
	}

	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
		// The city list goes in the layout's first column and the area list in its second.
		cityColumn = (LinearLayout) view.findViewById(R.id.ll1);
		areaColumn = (LinearLayout) view.findViewById(R.id.ll2);
		cityViews = new ArrayList<TextView>();
		areaViews = new ArrayList<TextView>();
		// A full-screen popup with a transparent background. It is focusable, so it takes key and
		// touch input while shown.
		areaPopup = new PopupWindow(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		areaPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		areaPopup.setOutsideTouchable(false);
		areaPopup.setContentView(view);
		areaPopup.setFocusable(true);
	}

	/**
	 * 创建按年月筛选的弹窗
	 */
	private void initPopWindow3() {
		View view = LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
		yearColumn = (LinearLayout) view.findViewById(R.id.ll1);
		monthColumn = (LinearLayout) view.findViewById(R.id.ll2);
		yearViews = new ArrayList<TextView>();
		monthViews = new ArrayList<TextView>();
		sortList = new ArrayList<SortPojo>();

		// 第一项为默认，其后为今年起往前的六个年份，每个年份下是不限及1到12月
		int years = Integer.parseInt(DateUtils.getYear()) + 1;
		// Builds 7 entries: index 0 is the default entry, and indexes 1 to 6 count back year by
		// year.
		for (int j = 0; j < 7; j++) {
			SortPojo sortPojo = new SortPojo();
			if (j == 0) {
				sortPojo.setName("默认");
			} else {
				years = years - 1;
				sortPojo.setName(years + "年");
			}
			ArrayList<SortPojo> sortPojos = new ArrayList<SortPojo>();
			// Each year gets 13 month entries: index 0 is the no-limit entry, and indexes 1 to 12
			// are the months.
			for (int i = 0; i < 13; i++) {
				SortPojo sortPojo_month = new SortPojo();
				if (i == 0) {
					sortPojo_month.setName("不限");
				} else {
					sortPojo_month.setName(i + "月");
				}
				sortPojos.add(sortPojo_month);
				sortPojo.setArrayList(sortPojos);
			}
			sortList.add(sortPojo);
		}

		// The cast assumes the first column's parent in the layout is a FrameLayout.
		FrameLayout.LayoutParams yearColumnParams = (FrameLayout.LayoutParams) yearColumn.getLayoutParams();
		int width = ScreenUtils.getScreenWidth(this);
		// The margin is in pixels, not dp. On a 1080 px wide screen it is 1080 / 3 + 100 = 460 px.
		yearColumnParams.setMargins(width / 3 + 100, 0, 0, 0);
		yearColumn.setLayoutParams(yearColumnParams);
		datePopup = new PopupWindow(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		datePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		datePopup.setOutsideTouchable(false);
		datePopup.setContentView(view);
		datePopup.setFocusable(true);
		datePopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				sort_down_img.setImageResource(R.drawable.arrow_down_gray);
				sort_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_sort_linear.setClickable(true);
				// Closing the popup sets yearIndex back to "0". The month selection index is left
				// as it was.
				yearIndex = "0";
			}
		});
		for (int i = 0; i < sortList.size(); i++) {
			TextView textView = new TextView(this);
			View line = new View(this);
			LayoutParams lineParams = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
			line.setLayoutParams(lineParams);
			line.setBackgroundColor(getResources().getColor(R.color.backcolor));
			yearColumn.addView(line);
			LayoutParams params = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 40));
			textView.setLayoutParams(params);
			SortPojo areapojo = sortList.get(i);
			textView.setText(areapojo.getName());
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			textView.setTextColor(getResources().getColor(R.color.textcolor));
			yearViews.add(textView);
			textView.setClickable(true);
			// The tag holds the year label and the row position as text.
			textView.setTag(new Object[] { areapojo.getName(), i + "" });
			yearColumn.addView(textView);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					monthColumn.setVisibility(View.VISIBLE);
					Object[] tag = (Object[]) v.getTag();
					TextView textView = yearViews.get(Integer.parseInt(yearIndex));
					textView.setTextColor(getResources().getColor(R.color.textcolor));
					textView.setBackgroundColor(getResources().getColor(R.color.white));
					int index = Integer.parseInt(tag[1].toString());
					TextView textView2 = yearViews.get(index);
					textView2.setTextColor(getResources().getColor(R.color.blue));
					textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
					yearIndex = tag[1].toString();
					// Row 0, the default entry, clears the year, sends the request and closes at
					// once. Any other year only opens its month column and waits for a month pick.
					if (yearIndex.equals("0")) {
						year="";
						initData(year, month, keyword, proId, cityId, areaId, maxlength, pageNumber);
						datePopup.dismiss();
					} else {
						// Drops the trailing unit character from the label, so year holds just the
						// digits.
						year = tag[0].toString().substring(0, tag[0].toString().length() - 1);
						changeSortData(sortList.get(Integer.parseInt(yearIndex)).getArrayList());
					}
				}

			});
		}
	}

	/**
	 * Rebuilds the month column for the picked year. A null list leaves it unchanged.
	 */
	private void changeSortData(ArrayList<SortPojo> months) {
		if (months != null) {
			int length1 = monthColumn.getChildCount();
			if (length1 > 0) {
				monthColumn.removeAllViews();
				// monthViews is cleared together with the views, so positions 0 to 12 match the
				// new rows and monthIndex stays within range.
				monthViews.clear();
			}
			for (int i = 0; i < months.size(); i++) {
				View line = new View(this);
				LayoutParams lineParams = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
				line.setLayoutParams(lineParams);
				line.setBackgroundColor(getResources().getColor(R.color.backcolor));
				monthColumn.addView(line);
				TextView textView = new TextView(this);
				LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dp2px(this, 40));
				textView.setLayoutParams(params2);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				monthViews.add(textView);
				monthColumn.addView(textView);
				SortPojo areapojo = months.get(i);
				textView.setText(areapojo.getName());
				textView.setClickable(true);
				textView.setTag(new Object[] { areapojo.getName(), i + "" });
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object[] tag = (Object[]) v.getTag();
						// monthIndex is the month row picked last. After a rebuild it indexes into the
						// new list of 13 rows.
						TextView textView = monthViews.get(Integer.parseInt(monthIndex));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int index = Integer.parseInt(tag[1].toString());
						TextView textView2 = monthViews.get(index);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						monthIndex = tag[1].toString();
						// The no-limit row clears the month filter. Any other row drops its last
						// character, so "3月" becomes "3".
						if (tag[0].toString().equals("不限")) {
							month = "";
						}else {
							month = tag[0].toString().substring(0, tag[0].toString().length() - 1);
						}
						initData(year, month, keyword, proId, cityId, areaId, maxlength, pageNumber);
						datePopup.dismiss();
					}
				});

			}
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNumber = 1;
				initData(year, month, keyword, proId, cityId, areaId, maxlength, pageNumber);
				// 告诉控件刷新完毕
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Moves to the next page. The reply is appended because pageNumber is no longer 1.
				pageNumber += 1;
				initData(year, month, keyword, proId, cityId, areaId, maxlength, pageNumber);
				// The spinner closes as soon as the next-page request is sent. The items are
				// appended later, when the reply reaches progressMessage.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}
}
