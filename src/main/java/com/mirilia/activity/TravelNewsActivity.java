package com.mirilia.activity;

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
	 * Items requested per page, sent as maxlength. pageSize is the page number sent as pageNumber,
	 * starting at 1.
	 */
	private int maxlength = 8;// 每页显示的数目
	private int pageSize = 1;
	private String proId;// 省Id
	private PullableListView listView;
	private TravelNewsAdapter adapter;
	private MyProgressDialog dialog;
	private ArrayList<NewsPojo> pojos = new ArrayList<NewsPojo>();
	private ArrayList<AdJSONPojo> adList;
	private FrameLayout home_ad_fram;
	private PullToRefreshLayout pullToRefreshLayout;
	private String shareTitle;
	private String shareContent;
	private String shareImageUrl;
	private String sharedUrl;
	private boolean isflag;
	private ArrayList<SortPojo> sortList;// 排序
	private EditText seacher_edit;
	private LinearLayout all_area_linear, all_class_linear;
	private ImageView sort_down_img, class_down_img, area_img_down;
	private TextView sort_down_txt, class_down_txt, area_down_txt;
	private ArrayList<SortPojo> CityDateListDateList;
	private ArrayList<SortPojo> sourceOnePojo;
	private LinearLayout all_sort_linear;
	private PopupWindow popupWindow, popupWindow2, popupWindow3;
	private ArrayList<TextView> arrayList4;
	private ArrayList<TextView> arrayList5;
	private ArrayList<TextView> arrayList1;
	private ArrayList<TextView> arrayList2;
	private ArrayList<TextView> arrayList3;
	private String cityId;
	private String areaId;
	private String index1 = "0";
	private String index2 = "0";
	private String index3 = "0";
	private String index4 = "0";
	private String index5 = "0";
	private String sort = "";
	private String attr = "";
	private String avalue = "";
	private String keyword = "";
	private String year = "";
	private String month = "";
	private LinearLayout ll4;
	private LinearLayout ll5;
	private LinearLayout ll1;
	private LinearLayout ll2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenery);
		initView();
		dialog = new MyProgressDialog(this, "");
		// The dialog is dismissed at the end of progressMessage for any reply code, so the first
		// reply to arrive hides it.
		dialog.show();
		proId = JsonData.getProid(this);
		cityId = ((MyApplication) getApplicationContext()).cityId;
		areaId = "";
		// The banner and list requests run in parallel. Their replies come back through
		// progressMessage under codes 2017 and 2023, so the order they arrive in is not fixed.
		initAdData(proId, cityId, areaId, "5");
		initData(year, month, keyword, proId, cityId, areaId, maxlength, pageSize);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		shareTitle = "陕西旅游资讯";
		shareContent = "旅游包罗万象，资讯大千世界，游陕西，听陕西，观陕西，敬请关注陕西旅游资讯。";
		findViewById(R.id.backpress).setOnClickListener(this);
		TextView centerText = (TextView) findViewById(R.id.title_txt_center);
		centerText.setText(getString(R.string.travel_news));
		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(this);
		pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		listView = (PullableListView) findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		pullToRefreshLayout.setLoadmoreable(true);
		pullToRefreshLayout.setRefreshable(true);
		View mHeard = getLayoutInflater().inflate(R.layout.public_adplayer, null);
		// The ad header is added only if the list has none yet, so the list never holds two banner
		// headers.
		if ((listView.getHeaderViewsCount() <= 0)) {
			listView.addHeaderView(mHeard);
		}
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
		initPopWindow3();
	}

	private void initAdData(String proId, String cityId, String areaId, String maxlength) {
		HttpHelper.MydoPostAsyn("app/group!queryBanner", "/&mark=newslist" + "&provId=" + proId + "&cityId=" + cityId + "&areaId=" + areaId + "&maxlength=" + maxlength, 2017);

	}

	private void initData(String year, String month, String keywords, String proId, String cityId, String areaId, int maxlength2, int limit) {
		// Empty filter values are still sent as empty parameters, such as "&year=&month=". The
		// values go into the string exactly as given.
		String secondUrl = "/&year=" + year + "&month=" + month + "&keywords=" + keywords + "&provId=" + proId + "&cityId=" + cityId + "&areaId=" + areaId + "&maxlength=" + maxlength2 + "&pageNumber=" + limit;
		HttpHelper.MydoPostAsyn("app/information!queryNewsList", secondUrl, 2023);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.seacher_img:
				pageSize = 1;
				// Resetting the page to 1 makes the reply replace the list. The typed text becomes
				// the stored keyword, and the stored year and month stay, so later refresh, paging
				// and filter requests ask for the same list.
				keyword = seacher_edit.getText().toString();
				initData(year, month, keyword, proId, cityId, areaId, maxlength, pageSize);
				FaceUtils.hideSoftInputView(TravelNewsActivity.this);
				break;
			case R.id.backpress:
				finish();
				break;
			case R.id.all_area_linear:
				pageSize = 1;
				ininCityData();

				area_img_down.setImageResource(R.drawable.arrow_up_blue);
				area_down_txt.setTextColor(getResources().getColor(R.color.blue));
				// The header stays unclickable until the area popup's dismiss listener turns it
				// back on. That listener is attached in initPopWindow, which runs only after the
				// city reply (code 2012) arrives; a reply that opens no popup turns it on at once.
				all_area_linear.setClickable(false);
				break;
			case R.id.all_sort_linear:
				pageSize = 1;
				sort_down_img.setImageResource(R.drawable.arrow_up_blue);
				sort_down_txt.setTextColor(getResources().getColor(R.color.blue));
				popupWindow3.showAsDropDown(all_sort_linear);
				all_sort_linear.setClickable(false);
				break;
			case R.id.title_right_img:
				// Without banners the index falls back to 0. Sharing goes ahead only after the
				// banner reply has set isflag and returned at least one item. Otherwise a toast is
				// shown.
				int randomNum = adList == null ? 0 : RandomNumUtils.getRandomNumber(adList.size(), isflag);
				if (isflag && adList != null && adList.size() > 0) {
					shareImageUrl = "http://travel.example/" + adList.get(randomNum).getImgpath(); // 分享图片
					ShowUtils showUtils = new ShowUtils(TravelNewsActivity.this);
					showUtils.share(shareTitle, sharedUrl, shareContent, shareImageUrl);
				} else {
					Toast.makeText(TravelNewsActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	public void ininCityData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("provId", JsonData.getProid(this));
		HttpUtils.MyPostHttp("http://travel.example/app/city!queryCity", map, 2012);
	}

	@Override
	public void progressMessage(Message msg) {
		// Every reply code expects msg.obj to be the raw response string.
		String result = (String) msg.obj;
		JSONObject reObject;
		JSONArray array;
		switch (msg.what) {
			case 2012:
				try {
					JSONObject res = new JSONObject(result);
					if (res.has("data")) {
						JSONObject dObject = res.getJSONObject("data");
						CityDateListDateList = JsonData.jsonCityName(dObject.getJSONArray("cityList"), 2);
						initPopWindow();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Without a popup no dismiss listener runs, so the header is clickable again here.
				all_area_linear.setClickable(!popupWindow.isShowing());
				break;
			case 2017:
				// isflag becomes true even when the banner list comes back empty. The share
				// handler checks the size separately.
				adList = JsonData.jsonBanner(result);
				isflag = true;
				AdPayer adPayer = new AdPayer(TravelNewsActivity.this, adList);
				adPayer.adShow(0);
				break;
			case 2023:
				try {
					reObject = new JSONObject(result);
					int totle = JsonData.totalSize(reObject);
					// getString throws if "shareurl" is missing. The catch then skips the whole
					// page, so no items are added.
					sharedUrl = "http://travel.example/" + reObject.getString("shareurl");
					if (reObject.has("data")) {
						array = reObject.getJSONArray("data");
						ArrayList<NewsPojo> list = JsonData.jsonNews(array);
						// Page 1 replaces the backing list. Later pages append to it.
						if (pageSize == 1) {
							pojos = list;
							adapter.setData(pojos);
						} else {
							pojos.addAll(list);
						}
						// Load-more is switched off once the adapter holds exactly the server's
						// total; a reply that leaves fewer shown switches it on again.
						if (totle == adapter.getCount()) {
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
		// Runs for every message code, including ones the switch does not handle.
		dialog.dismiss();
	}

	private void changeAreaData(ArrayList<SortPojo> arrayList22) {
		if (arrayList22 != null) {
			int length1 = ll5.getChildCount();
			if (length1 > 0) {
				ll5.removeAllViews();
			}
			for (int i = 0; i < arrayList22.size(); i++) {
				View v = new View(this);
				LayoutParams params = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
				v.setLayoutParams(params);
				v.setBackgroundColor(getResources().getColor(R.color.backcolor));
				ll5.addView(v);
				TextView textView = new TextView(this);
				LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dp2px(this, 40));
				textView.setLayoutParams(params2);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				arrayList5.add(textView);
				ll5.addView(textView);
				SortPojo areapojo = arrayList22.get(i);
				textView.setText(areapojo.getName());
				textView.setClickable(true);
				// The tag holds provId, the row position as text, cityId and areaId. The position
				// is used as the index into arrayList5.
				textView.setTag(new Object[] { areapojo.getProvId(), i + "", areapojo.getCityId(), areapojo.getAreaId() });
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object[] tag = (Object[]) v.getTag();
						// index5 is the previously picked row. Its colours are restored before the
						// new row is highlighted.
						TextView textView = arrayList5.get(Integer.parseInt(index5));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int index = Integer.parseInt(tag[1].toString());
						TextView textView2 = arrayList5.get(index);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						index5 = tag[1].toString();
						// A row with no cityId clears only the area and keeps the current city.
						if (tag[2] == null) {
							areaId = "";
						} else {
							areaId = tag[3].toString();
							cityId = tag[2].toString();
						}
						initData(year, month, keyword, proId, cityId, areaId, maxlength, pageSize);
						popupWindow.dismiss();
					}
				});
			}
		}
	}

	/**
	 * The popup is shown before its rows are built. The rows are built only once, on the first
	 * city reply, and later replies reuse them.
	 */
	private void initPopWindow() {
		popupWindow.showAsDropDown(all_area_linear);
		if (ll4.getChildCount() <= 0) {
			for (int i = 0; i < CityDateListDateList.size(); i++) {
				TextView textView = new TextView(this);
				View v = new View(this);
				LayoutParams params = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
				v.setLayoutParams(params);
				v.setBackgroundColor(getResources().getColor(R.color.backcolor));
				ll4.addView(v);
				LayoutParams params2 = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 40));
				textView.setLayoutParams(params2);
				SortPojo areapojo = CityDateListDateList.get(i);
				textView.setText(areapojo.getName());
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				arrayList4.add(textView);
				textView.setClickable(true);
				// The tag holds the row position and provId. A provId of "1" marks the entry that
				// clears both city and area.
				textView.setTag(new Object[] { i, areapojo.getProvId() });
				ll4.addView(textView);
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ll5.setVisibility(View.VISIBLE);
						Object[] tag = (Object[]) v.getTag();
						TextView textView = arrayList4.get(Integer.parseInt(index4));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int index = Integer.parseInt(tag[0].toString());
						TextView textView2 = arrayList4.get(index);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						index4 = tag[0].toString();
						// This entry hides the area column, clears every city highlight and
						// reloads without any city or area filter.
						if (tag[1].toString().equals("1")) {
							cityId = "";
							areaId = "";
							initData(year, month, keyword, proId, cityId, areaId, maxlength, pageSize);
							ll5.setVisibility(View.INVISIBLE);
							for (int j = 0; j < arrayList4.size(); j++) {
								TextView textView4 = arrayList4.get(j);
								textView4.setTextColor(getResources().getColor(R.color.textcolor));
								textView4.setBackgroundColor(getResources().getColor(R.color.white));
							}
							popupWindow.dismiss();
						} else {
							cityId = tag[1].toString();
							// A city pick sends an empty area but leaves the areaId field
							// unchanged for later requests.
							initData(year, month, keyword, proId, cityId, "", maxlength, pageSize);
							popupWindow.dismiss();

						}
					}
				});
			}
		}
		popupWindow.setOnDismissListener(new OnDismissListener() {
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
		ll4 = (LinearLayout) view.findViewById(R.id.ll1);
		ll5 = (LinearLayout) view.findViewById(R.id.ll2);
		arrayList4 = new ArrayList<TextView>();
		arrayList5 = new ArrayList<TextView>();
		// A full-screen popup with a transparent (colour 0) background. It is focusable, so it
		// takes key and touch input while shown.
		popupWindow = new PopupWindow(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
	}

	/**
	 * 创建按年月筛选的弹窗
	 */
	private void initPopWindow3() {
		View view = LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
		ll1 = (LinearLayout) view.findViewById(R.id.ll1);
		ll2 = (LinearLayout) view.findViewById(R.id.ll2);
		arrayList1 = new ArrayList<TextView>();
		arrayList2 = new ArrayList<TextView>();
		sortList = new ArrayList<SortPojo>();

		// 第一项为默认，其后为今年起往前的六个年份，每个年份下是不限及1到12月
		int years = Integer.parseInt(DateUtils.getYear()) + 1;
		for (int j = 0; j < 7; j++) {
			SortPojo sortPojo = new SortPojo();
			if (j == 0) {
				sortPojo.setName("默认");
			} else {
				years = years - 1;
				sortPojo.setName(years + "年");
			}
			ArrayList<SortPojo> sortPojos = new ArrayList<SortPojo>();
			// Each year row gets 13 month entries: "不限" at position 0, then 1月 to 12月.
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

		FrameLayout.LayoutParams ll4Params = (FrameLayout.LayoutParams) ll1.getLayoutParams();
		int width = ScreenUtils.getScreenWidth(this);
		// Pushes the year column right by a third of the screen width plus 100 px. On a screen
		// 1080 px wide that is 460 px.
		ll4Params.setMargins(width / 3 + 100, 0, 0, 0);
		ll1.setLayoutParams(ll4Params);
		popupWindow3 = new PopupWindow(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow3.setBackgroundDrawable(cd);
		popupWindow3.setOutsideTouchable(false);
		popupWindow3.setContentView(view);
		popupWindow3.setFocusable(true);
		popupWindow3.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				sort_down_img.setImageResource(R.drawable.arrow_down_gray);
				sort_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_sort_linear.setClickable(true);
				// On dismiss, the remembered year row goes back to position 0.
				index1 = "0";
			}
		});
		for (int i = 0; i < sortList.size(); i++) {
			TextView textView = new TextView(this);
			View line = new View(this);
			LayoutParams lineParams = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
			line.setLayoutParams(lineParams);
			line.setBackgroundColor(getResources().getColor(R.color.backcolor));
			ll1.addView(line);
			LayoutParams params = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 40));
			textView.setLayoutParams(params);
			SortPojo areapojo = sortList.get(i);
			textView.setText(areapojo.getName());
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			textView.setTextColor(getResources().getColor(R.color.textcolor));
			arrayList1.add(textView);
			textView.setClickable(true);
			// The tag holds the row label and the position as text. The label is parsed back into
			// the year.
			textView.setTag(new Object[] { areapojo.getName(), i + "" });
			ll1.addView(textView);
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ll2.setVisibility(View.VISIBLE);
					Object[] tag = (Object[]) v.getTag();
					TextView textView = arrayList1.get(Integer.parseInt(index1));
					textView.setTextColor(getResources().getColor(R.color.textcolor));
					textView.setBackgroundColor(getResources().getColor(R.color.white));
					int index = Integer.parseInt(tag[1].toString());
					TextView textView2 = arrayList1.get(index);
					textView2.setTextColor(getResources().getColor(R.color.blue));
					textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
					index1 = tag[1].toString();
					// Position 0 is the default row. It clears the year filter and closes the
					// popup without opening the month column.
					if (index1.equals("0")) {
						year="";
						initData(year, month, keyword, proId, cityId, areaId, maxlength, pageSize);
						popupWindow3.dismiss();
					} else {
						// Drops the trailing "年" from the label, so "N年" becomes "N".
						year = tag[0].toString().substring(0, tag[0].toString().length() - 1);
						changeSortData(sortList.get(Integer.parseInt(index1)).getArrayList());
					}
				}

			});
		}
	}

	private void changeSortData(ArrayList<SortPojo> arrayList22) {
		if (arrayList22 != null) {
			int length1 = ll2.getChildCount();
			if (length1 > 0) {
				ll2.removeAllViews();
				// The TextView list is cleared together with the views, so the positions stored in
				// the tags match list indexes.
				arrayList2.clear();
			}
			for (int i = 0; i < arrayList22.size(); i++) {
				View line = new View(this);
				LayoutParams lineParams = new LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
				line.setLayoutParams(lineParams);
				line.setBackgroundColor(getResources().getColor(R.color.backcolor));
				ll2.addView(line);
				TextView textView = new TextView(this);
				LayoutParams params2 = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dp2px(this, 40));
				textView.setLayoutParams(params2);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				arrayList2.add(textView);
				ll2.addView(textView);
				SortPojo areapojo = arrayList22.get(i);
				textView.setText(areapojo.getName());
				textView.setClickable(true);
				textView.setTag(new Object[] { areapojo.getName(), i + "" });
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object[] tag = (Object[]) v.getTag();
						// index2 is the month row picked last. After a rebuild it indexes into the
						// new list of 13 rows.
						TextView textView = arrayList2.get(Integer.parseInt(index2));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int index = Integer.parseInt(tag[1].toString());
						TextView textView2 = arrayList2.get(index);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						index2 = tag[1].toString();
						// "不限" clears the month filter. Any other label drops its trailing "月", so
						// "12月" becomes "12".
						if (tag[0].toString().equals("不限")) {
							month = "";
						}else {
							month = tag[0].toString().substring(0, tag[0].toString().length() - 1);
						}
						initData(year, month, keyword, proId, cityId, areaId, maxlength, pageSize);
						popupWindow3.dismiss();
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
				// Page 1 makes the reply replace the list instead of appending to it.
				pageSize = 1;
				initData(year, month, keyword, proId, cityId, areaId, maxlength, pageSize);
				// 告诉控件刷新完毕
				pullToRefreshLayout.refreshFinish(0);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Moves to the next page. The reply is appended because pageSize is no longer 1.
				pageSize += 1;
				initData(year, month, keyword, proId, cityId, areaId, maxlength, pageSize);
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}, 1000);
	}
}
