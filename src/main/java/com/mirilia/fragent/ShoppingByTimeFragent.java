/*
 * Shows a pull-to-refresh list of items fetched from the server eight at a time, under a header
 * with a search box, area, type and sort filter buttons and a share button. initData builds the
 * filtered query and posts it, and each network callback parses the reply into tempArrayList or
 * hands the raw string to handler, which updates the adapter or fills and opens a popup on the
 * fragment's thread. The active filter values (sort, attr, avalue, proId, cityId, areaId) and
 * listKeywords live in fields that every filter click, refresh and load-more sends again. The
 * *Index strings remember which popup row is highlighted. All popups are built once in initView;
 * the area and type popups get their first column only when the city or type reply arrives, and
 * their second column is rebuilt on each first-column click.
 */
package com.mirilia.fragent;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.DensityUtils;
import com.norvotro.util.ScreenUtils;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.ShoppingByTimeAdapter;
import com.mirilia.adpayer.AdPayer;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.selectcity.SortPojo;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for the header buttons and the share button, and the refresh
 * listener of the pull layout, so onClick, onRefresh and onLoadMore are where user actions enter;
 * popup rows get their own anonymous listeners instead.
 */
@SuppressLint("ValidFragment")
public class ShoppingByTimeFragent extends Fragment implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener {
	private PullableListView listView;
	private ShoppingByTimeAdapter adapter;
	private ArrayList<HashMap<String, String>> arrayList;
	/**
	 * Holds only the most recently parsed page. A list or search callback writes it just before
	 * sending its message, and the handler reads it when that message is handled.
	 */
	private ArrayList<HashMap<String, String>> tempArrayList;
	private PopupWindow areaPopup;
	private TextView bx;
	private TextView mp;
	private TextView jd;
	private TextView ms;
	private TextView gw;
	private TextView yl;
	private TextView lyg;
	private ArrayList<TextView> sortTexts;
	private ArrayList<TextView> subclassTexts;
	private ArrayList<TextView> cityTexts;
	private ArrayList<TextView> areaTexts;
	private final int REFLASH = 102;
	private final int LOADMORE = 101;
	private final int INITDATA = 100;
	private LinearLayout index_ll;
	private MyProgressDialog dialog;
	private Fragment fragment;
	/**
	 * One-based page number sent as pageNumber. It decides in the list callback whether the reply
	 * replaces the rows (page 1) or is appended (any later page).
	 */
	private int current_page = 1;
	private View view;
	private PopupWindow classPopup;
	private PopupWindow sortPopup;
	private LinearLayout sortLinear;
	private LinearLayout classLinear;
	private LinearLayout cityLinear;
	private LinearLayout areaLinear;
	private ArrayList<SortPojo> cityList;
	private ArrayList<TextView> classTexts;
	private ArrayList<SortPojo> sourceOnePojo;
	private boolean shareDataLoaded;
	private EditText seacher_edit;
	private ImageView seacher_img;
	private LinearLayout all_area_linear;
	private ImageView area_img_down;
	private LinearLayout all_class_linear;
	private ImageView class_down_img;
	private LinearLayout all_sort_linear;
	private ImageView sort_down_img;
	private TextView sort_down_txt;
	private TextView class_down_txt;
	private TextView area_down_txt;
	private PullToRefreshLayout pullToRefreshLayout;
	private LinearLayout subclassLinear;
	private View v1;
	private View headView;
	private LinearLayout selectOrderLL;
	private LinearLayout selectAreaLL;
	private LinearLayout selectTypeLL;
	/**
	 * Position of the highlighted row in each popup column, kept as a decimal string and parsed on
	 * every click. Positions count text rows only, not the dividers between them, and "0" is the
	 * first row.
	 */
	private String sortIndex = "0";
	private String classIndex = "0";
	private String subclassIndex = "0";
	private String cityIndex = "0";
	private String areaIndex = "0";
	/**
	 * Filters re-sent with each list request; an empty string means the filter is not applied.
	 * sort is one of "", "up" or "down", set by the sort popup.
	 */
	private String sort = "",attr = "",avalue = "",proId = "",cityId = "",areaId = "";
	/**
	 * The keyword of the list shown, which load-more sends on. A search sets it, and any other first
	 * page clears it.
	 */
	private String listKeywords = "";
	private String share_url;
	private String share_title;
	private String share_content;
	private String share_imageurl;
	private ArrayList<AdJSONPojo> adList;
	/**
	 * Every network callback hands its result to this handler, so the UI work in handleMessage
	 * runs on the thread that created the fragment, not on whatever thread HttpHelper calls back
	 * on. The codes are 100 for a first page, 101 for a further page appended to it, 300 for a
	 * keyword search, -200 for a failed state, QUERYCITY_CODE for the city list,
	 * SHOPPINGBYTIMEBANNER_CODE for banners and SOURCE_CODE for the type list. The code -1 and
	 * any other code fall to default.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INITDATA:
				// A first page is handed whole to setData, while later pages (LOADMORE) are
				// appended to arrayList, the list given to the adapter's constructor, followed by
				// notifyDataSetChanged.
				adapter.setData(tempArrayList);
				break;
			case LOADMORE:
				arrayList.addAll(tempArrayList);
				adapter.notifyDataSetChanged();
				break;
			case 300:
				adapter.setInitData(tempArrayList);
				break;
			// -200 comes from a list or search reply whose state is not "1"; only a short toast is
			// shown, so the rows from the previous successful reply stay on screen.
			case -200:
				Toast.makeText(getActivity(), "\u65e0\u7b26\u5408\u6761\u4ef6\u5185\u5bb9", Toast.LENGTH_SHORT).show();
				break;
			// Reply to ininCityData, already known to hold a "data" key. If "data" or "cityList"
			// has another shape the exception is printed and the area popup is not opened.
			case Config.QUERYCITY_CODE:
				String cityReply = msg.obj.toString();
				try {
					JSONObject cityObject = new JSONObject(cityReply);
					if (cityObject.has("data")) {
						JSONObject dataObject = cityObject.getJSONObject("data");
						JSONArray cityArray = dataObject.getJSONArray("cityList");
						cityList = JsonData.jsonCityName(cityArray, 2);
						showAreaPopup();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case Config.SHOPPINGBYTIMEBANNER_CODE:
				String bannerReply = (String)msg.obj;
				shareDataLoaded = true;
				// shareDataLoaded becomes true only here, once banners have arrived. The share
				// button checks it before picking an image from adList.
				adList = JsonData.jsonBanner(bannerReply);
				AdPayer adPayer = new AdPayer(getActivity(), adList);
				adPayer.adShow(1);
				break;
			// Builds the two-level type list: entry 0 is a fixed row made with "class" as its last
			// constructor argument, which the row click tests to clear the type filter, then one
			// entry per group in "data". Each group's sub-list begins with a fixed row built with
			// that group's id, followed by its values with "id" stored via setProvId and "attrId"
			// via setCityId.
			case Config.SOURCE_CODE:
				String sourceReply = msg.obj.toString();
				sourceOnePojo = new ArrayList<SortPojo>();
				try {
					JSONObject sourceObject = new JSONObject(sourceReply);
					JSONArray array = sourceObject.getJSONArray("data");
					sourceOnePojo.add(new SortPojo("\u5168\u90e8\u7c7b\u578b", "1", "class"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						JSONArray contentArray = object.getJSONArray("valuelist");
						SortPojo onePojo = new SortPojo();
						onePojo.setName(object.getString("name"));
						ArrayList<SortPojo> sourceTwoPojo = new ArrayList<SortPojo>();
						sourceTwoPojo.add(new SortPojo("\u4e0d\u9650", "1",object.getString("id")));
						for (int j = 0; j < contentArray.length(); j++) {
							JSONObject value = contentArray.getJSONObject(j);
							SortPojo twoPojo = new SortPojo();
							twoPojo.setName(value.getString("name"));
							twoPojo.setProvId(value.getString("id"));
							twoPojo.setCityId(value.getString("attrId"));
							sourceTwoPojo.add(twoPojo);
							// setArrayList runs inside the inner loop, so a group whose valuelist
							// is empty never receives its sub-list, not even the fixed first row.
							onePojo.setArrayList(sourceTwoPojo);
						}
						sourceOnePojo.add(onePojo);
					}
					showClassPopup(all_class_linear);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Every message code, including -200, -1 and unknown ones, ends by dismissing the
			// progress dialog shown in onCreateView.
			dialog.dismiss();
		}
	};
	private int index = -1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. Only the first call shows the
		// progress dialog, builds the UI and requests page 1 with no filters; later calls return
		// the same view with its current list and filters.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_shopping_by_time, null);
			dialog = new MyProgressDialog(getActivity(), "");
			dialog.show();
			initView();
			initData("", "", "", "", "", "", "");
		} else {
			// A View can have only one parent, so the cached view is detached from the container
			// it was last attached to before being returned again; adding it to a new parent while
			// still attached would throw.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}
	/**
	 * Requests one page of 8 items for the given filters, and an empty string leaves that filter
	 * unset. current_page is read at call time, so callers set it first. onLoadMore increments it,
	 * and the filter buttons, the search and onRefresh reset it to 1.
	 */
	private void initData(String provId, String cityId, String areaId, String keywords, String sort,String attr, String avalue) {
		// Only a first-page request records its keyword. Filter clicks and refresh pass "" and so
		// clear listKeywords, while onLoadMore passes listKeywords back in and keeps it.
		if (current_page == 1) {
			listKeywords = keywords;
		}
		// For example, page 2 with only sort "up" gives
		// "/&provId=&cityId=&areaId=&keywords=&sort=up&attr=&avalue=&maxlength=8&pageNumber=2".
		StringBuffer params = new StringBuffer();
		params.append("/&provId=").append(provId)
		.append("&cityId=").append(cityId)
		.append("&areaId=").append(areaId)
		.append("&keywords=").append(keywords)
		.append("&sort=").append(sort)
		.append("&attr=").append(attr)
		.append("&avalue=").append(avalue)
		.append("&maxlength=8&pageNumber=").append(current_page);
		HttpHelper.doPostAsyn("http://portal.example/app/business!queryTuanList", params
				.toString(), new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				HashMap<String, String> stateMap = ParseDatas
						.parseNetDataState(result);
				// Only state "1" counts as success; any other state sends -200 and leaves
				// tempArrayList as it was.
				if (stateMap.get("state").equals("1")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// share_url is refreshed from each successful list reply. If the reply has
						// no "shareurl", the exception is printed and the list is still parsed and
						// delivered.
						share_url = "http://portal.example"+jsonObject.getString("shareurl");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					tempArrayList = ParseDatas
							.parseShoppingByTimeList(result);
					// current_page is read when the reply arrives rather than when the request was
					// sent. Page 1 becomes INITDATA and replaces the rows; any higher page becomes
					// LOADMORE and is appended.
					handler.sendEmptyMessage(current_page == 1 ? INITDATA : LOADMORE);
				}else{
					handler.sendEmptyMessage(-200);
				}
			}
		});
	}
	/**
	 * Builds the header that is added to the list as a header view, wires the buttons to this
	 * fragment, creates the adapter over an empty arrayList, starts the banner request and builds
	 * the popups. It reads the title bar and list from view, so onCreateView inflates view before
	 * calling it.
	 */
	private void initView() {
		share_title = "\u7279\u5927\u4f18\u60e0\u6d3b\u52a8";
		share_content = "\u4eab\u53d7\u6700\u4f4e\u4f18\u60e0\u3001\u54c1\u5c1d\u6700\u4f73\u7f8e\u98df\u3001\u4f53\u4f1a\u6700\u55e8\u6e38\u73a9\u3001\u6e38\u89c8\u6700\u7f8e\u9655\u897f\uff01";
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.orderbytime_head, null);
		img1 = (ImageView) headView.findViewById(R.id.img1);
		img2 = (ImageView) headView.findViewById(R.id.img2);
		img3 = (ImageView) headView.findViewById(R.id.img3);
		text1 = (TextView) headView.findViewById(R.id.text1);
		text2 = (TextView) headView.findViewById(R.id.text2);
		text3 = (TextView) headView.findViewById(R.id.text3);
		selectOrderLL = (LinearLayout) headView.findViewById(R.id.selectOrderLL);
		selectOrderLL.setOnClickListener(this);
		selectAreaLL = (LinearLayout) headView.findViewById(R.id.selectAreaLL);
		selectAreaLL.setOnClickListener(this);
		selectTypeLL = (LinearLayout) headView.findViewById(R.id.selectTypeLL);
		selectTypeLL.setOnClickListener(this);
		// The title bar belongs to the fragment's own layout, not to the header. Its back button
		// is hidden and its centre text is set here.
		View titleView = view.findViewById(R.id.titles);
		titleView.findViewById(R.id.backpress).setVisibility(View.GONE);
		((TextView) titleView.findViewById(R.id.title_txt_center)).setText("\u62a2\u8d2d");
		seacher_edit = (EditText) headView.findViewById(R.id.seacher_edit);
		seacher_img = (ImageView) headView.findViewById(R.id.seacher_img);
		seacher_img.setOnClickListener(this);
		listView = (PullableListView) view.findViewById(R.id.list);
		pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		view.findViewById(R.id.title_right_img).setOnClickListener(this);
		arrayList = new ArrayList<HashMap<String, String>>();
		adapter = new ShoppingByTimeAdapter(getActivity(), arrayList);
		// The header is added before setAdapter, because older platform versions only accept
		// addHeaderView before the adapter is set.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
		index_ll = (LinearLayout) headView.findViewById(R.id.index_ll);
		initAdData();
		// initListRightDataView assigns areaPopup, and initAreaPopup below assigns it again.
		// initAreaPopup must stay after it so that areaPopup is the area popup whose rows
		// showAreaPopup fills.
		initListRightDataView();
		all_area_linear = (LinearLayout) headView.findViewById(R.id.all_area_linear);
		all_area_linear.setVisibility(View.VISIBLE);
		all_area_linear.setOnClickListener(this);
		all_class_linear = (LinearLayout) headView.findViewById(R.id.all_class_linear);
		all_class_linear.setOnClickListener(this);
		area_img_down = (ImageView) headView.findViewById(R.id.area_img_down);
		class_down_img = (ImageView) headView.findViewById(R.id.class_down_img);
		sort_down_img = (ImageView) headView.findViewById(R.id.sort_down_img);
		sort_down_txt = (TextView) headView.findViewById(R.id.sort_down_txt);
		class_down_txt = (TextView) headView.findViewById(R.id.class_down_txt);
		area_down_txt = (TextView) headView.findViewById(R.id.area_down_txt);
		all_sort_linear = (LinearLayout) headView.findViewById(R.id.all_sort_linear);
		all_sort_linear.setOnClickListener(this);
		initSortPopup();
		initAreaPopup();
		initClassPopup();
	}
	/**
	 * Requests banners for the given location, with empty arguments left unset and an empty
	 * maxlength sent as is. A reply with "data" reaches the handler as SHOPPINGBYTIMEBANNER_CODE
	 * carrying the raw string; otherwise its "status" object goes as -1, which the handler only
	 * uses to dismiss the dialog.
	 */
	private void initAdData(String provId, String cityId, String areaId, String maxlength) {
		StringBuffer sb = new StringBuffer();
		sb.append("/&mark=tuanlist")
		.append("&provId=").append(provId)
		.append("&cityId=").append(cityId)
		.append("&areaId=").append(areaId)
		.append("&maxlength=").append(maxlength);
		HttpHelper.doPostAsyn("http://portal.example/app/group!queryBanner", sb.toString(),
				new HttpHelper.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						// A null or empty reply returns without sending a message, so the handler
						// never runs for it and shareDataLoaded stays false.
						if (result == null || result.equals("")) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							Log.i("wwwwwwwwwwwwww", result);
							Message message = new Message();
							if (jsonObject.has("data")) {
								message.what = Config.SHOPPINGBYTIMEBANNER_CODE;
								message.obj = result;
							} else {
								JSONObject status = jsonObject
										.getJSONObject("status");
								message.what = -1;
								message.obj = status;
							}
							handler.sendMessage(message);
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * adList starts empty so the share button can read its size before the banner reply arrives.
	 * The handler then replaces it with the parsed banners.
	 */
	private void initAdData() {
		adList = new ArrayList<AdJSONPojo>();
		initAdData("","","","");
	}
	/**
	 * Ends both the refresh and the load-more indicator with success. It is called straight after
	 * initData queues its request, so the indicator closes before the reply arrives.
	 */
	private void stopstate(){
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
	/**
	 * Fetches the list named by item; the type button passes "QIANG". A reply with "data" reaches
	 * the handler as SOURCE_CODE and opens the type popup, any other parsed reply goes as -1, and
	 * a reply that does not parse sends nothing.
	 */
	private void initSource(String item) {
		StringBuffer sb = new StringBuffer();
		sb.append("/&item=").append(item);
		HttpHelper.doPostAsyn("http://portal.example/app/common!queryList", sb.toString(),
				new HttpHelper.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						if (result == null || result.equals("")) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							Log.i("wwwwwwwwwwwwww", result);
							Message message = new Message();
							if (jsonObject.has("data")) {
								message.what = Config.SOURCE_CODE;
							} else {
								message.what = -1;
							}
							message.obj = result;
							handler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	private ImageView img1,img2,img3;
	private TextView text1,text2,text3;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seacher_img:
			// Search sends only the keyword, with no filters, page number or page size, and its
			// reply goes through code 300 to setInitData instead of setData. An empty box instead
			// reloads the unfiltered first page, which also clears listKeywords.
			String keywords = seacher_edit.getText().toString();
			current_page = 1;
			if (keywords==null || "".equals(keywords)) {
				initData("", "", "", "", "", "","");
				return;
			}
			// Storing the keyword lets onLoadMore send it with the next request; current_page was
			// reset to 1 above, so that next request asks for page 2.
			listKeywords = keywords;
			HttpHelper.doPostAsyn("http://portal.example/app/business!queryTuanList", "/&keywords=" + keywords,  new HttpHelper.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							HashMap<String, String> stateMap = ParseDatas.parseNetDataState(result);
							if (stateMap.get("state").equals("1")) {
								tempArrayList = ParseDatas.parseShoppingByTimeList(result);
								try {
									new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(300);
							}else{
								handler.sendEmptyMessage(-200);
							}
						}
					});
			break;
		case R.id.backpress:
			getActivity().finish();
			break;
		case R.id.all_area_linear:
			// Opening a filter only resets the page; the list is reloaded once a row in the popup
			// is picked. For the area filter the city list is requested first, and the popup opens
			// in the handler when the reply arrives.
			current_page = 1;
			ininCityData(JsonData.getProid(getActivity()));
			area_img_down.setImageResource(R.drawable.arrow_up_blue);
			area_down_txt.setTextColor(getResources().getColor(R.color.blue));
			// The button stays unclickable until the popup's dismiss listener restores it, so a
			// second tap cannot start another city request while the popup is open.
			all_area_linear.setClickable(false);
			break;
		case R.id.all_class_linear:
			current_page = 1;
			class_down_img.setImageResource(R.drawable.arrow_up_blue);
			class_down_txt.setTextColor(getResources().getColor(R.color.blue));
			initSource("QIANG");
			all_class_linear.setClickable(false);
			break;
		case R.id.all_sort_linear:
			current_page = 1;
			sort_down_img.setImageResource(R.drawable.arrow_up_blue);
			sort_down_txt.setTextColor(getResources().getColor(R.color.blue));
			// The sort rows are fixed and built in initSortPopup, so this popup opens at once
			// without a request.
			sortPopup.showAsDropDown(all_sort_linear);
			all_sort_linear.setClickable(false);
			break;
		case R.id.title_right_img:
			// The share image is a random entry from the banner list. Until the banner response
			// has set shareDataLoaded, or while the list is empty, only a toast is shown.
			int randomNum = RandomNumUtils.getRandomNumber(adList.size(), shareDataLoaded);
			if(shareDataLoaded && adList.size()>0){
				share_imageurl = "http://portal.example/" + adList.get(randomNum).getImgpath();
				ShowUtils utils = new ShowUtils(getActivity());
				utils.share(share_title, share_url, share_content, share_imageurl);
			}else{
				Toast.makeText(getActivity(), "\u6b63\u5728\u83b7\u53d6\u5206\u4eab\u6570\u636e...", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Requests the city list for provId, which the area button takes from JsonData.getProid. A
	 * reply with "data" reaches the handler as QUERYCITY_CODE, which parses it and opens the area
	 * popup; any other parsed reply goes as -1.
	 */
	public void ininCityData(String provId) {
		HttpHelper.doPostAsyn("http://portal.example/app/city!queryCity", "/&provId=" + provId, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (result == null || result.equals("")) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					Log.i("wwwwwwwwwwwwww", result);
					Message message = new Message();
					if (jsonObject.has("data")) {
						message.what = Config.QUERYCITY_CODE;
					} else {
						message.what = -1;
					}
					message.obj = result;
					handler.sendMessage(message);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}
	@SuppressLint("NewApi")
	private void initListRightDataView() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.shoppingbytimesaixu,null);
		areaPopup = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		areaPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		areaPopup.setContentView(contentView);
		areaPopup.setFocusable(true);
		areaPopup.setOutsideTouchable(true);
		bx = (TextView) contentView.findViewById(R.id.bx);
		mp = (TextView) contentView.findViewById(R.id.mp);
		jd = (TextView) contentView.findViewById(R.id.jd);
		ms = (TextView) contentView.findViewById(R.id.ms);
		gw = (TextView) contentView.findViewById(R.id.gw);
		yl = (TextView) contentView.findViewById(R.id.yl);
		lyg = (TextView) contentView.findViewById(R.id.lyg);
		mp.setOnClickListener(this);
		bx.setOnClickListener(this);
		jd.setOnClickListener(this);
		ms.setOnClickListener(this);
		gw.setOnClickListener(this);
		yl.setOnClickListener(this);
		lyg.setOnClickListener(this);
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Both refresh and load-more wait 1000 ms on a new Handler for the calling thread's looper
        // before sending their request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {                                
                // Refresh drops every filter and the keyword and reloads page 1. The row
                // highlights stored in the *Index fields are left as they were.
                current_page = 1;
                proId = "";
                cityId = "";
                areaId = "";
                sort="";
            	attr = "";
        		avalue = "";
                initData(proId, cityId, areaId, "", sort, attr, avalue);
                stopstate();
            }
        }, 1000);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {                                
                // Load-more keeps the current filters and keyword and asks for the next page.
                current_page++;
                initData(proId, cityId, areaId, listKeywords, sort, attr, avalue);
                stopstate();
            }
        }, 1000);
	}
	/**
	 * Opens the type popup under the type button. Rows are built only while classLinear is empty,
	 * so the first showing creates one divider and one text row per entry; later showings reuse
	 * those rows, and their click handlers read sourceOnePojo by position when clicked.
	 */
	private void showClassPopup(View v) {
		classPopup.showAsDropDown(all_class_linear);
		int length = classLinear.getChildCount();
		if (length<=0) {
			for (int i = 0; i < sourceOnePojo.size(); i++) {
				final TextView textView = new TextView(getActivity());
				View lineView = new View(getActivity());
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100),
						DensityUtils.dp2px(getActivity(), 1));
				lineView.setLayoutParams(lineParams);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				classLinear.addView(lineView);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100),
						DensityUtils.dp2px(getActivity(), 40));
				textView.setLayoutParams(params);
				SortPojo sortPojo = sourceOnePojo.get(i);
				textView.setText(sortPojo.getName());
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				classTexts.add(textView);	
				textView.setClickable(true);
				// Both tag slots hold the row index i: tags[0] as an Integer picks the group's
				// sub-list, tags[1] as a string drives the highlight and classIndex.
				textView.setTag(new Object[]{i,i+""});
				classLinear.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						subclassLinear.setVisibility(View.VISIBLE);
						Object[] tags = (Object[]) v.getTag();
						// classTexts holds only the text rows, not the 1dp dividers added between
						// them, so classIndex and the row position count the same way.
						TextView textView  = classTexts.get(Integer.parseInt(classIndex));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tags[1].toString());
						textView  = classTexts.get(position);
						textView.setTextColor(getResources().getColor(R.color.blue));
						textView.setBackgroundColor(getResources().getColor(R.color.backcolor));
						classIndex = tags[1].toString();
						String value = sourceOnePojo.get(Integer.parseInt(tags[1].toString())).getProvId();
						// the first entry ("all types") clears the type filter
						if (value!=null && value.equals("class")) {
							attr = "";
							avalue = "";
							initData(proId, cityId, areaId, "", sort, attr, avalue);
							for (int i = 0; i < classTexts.size(); i++) {
								textView = classTexts.get(i);
								textView.setTextColor(getResources().getColor(R.color.textcolor));
								textView.setBackgroundColor(getResources().getColor(R.color.white));
								subclassLinear.setVisibility(View.INVISIBLE);
							}
							classPopup.dismiss();
							return;
						}
						// Any other row opens its group's values in the right column; nothing is
						// requested until a value there is picked.
						changeSourceData(sourceOnePojo.get(Integer.parseInt(tags[0].toString())).getArrayList());
					}
				});
			}
		}
		// Restores the arrow, label colour and clickability of the type button when the popup
		// closes. It is set again on every showing, replacing the previous listener.
		classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				class_down_img.setImageResource(R.drawable.arrow_down_gray);
				class_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_class_linear.setClickable(true);
			}
		});
	}
	/**
	 * Prepares the full-screen type popup from saixuanxml, with ll1 as the group column and ll2 as
	 * the value column. Rows are added later by showClassPopup and changeSourceData after the type
	 * reply arrives.
	 */
	private void initClassPopup() {
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.saixuanxml, null);
		classLinear = (LinearLayout) popupView.findViewById(R.id.ll1);
		subclassLinear = (LinearLayout) popupView.findViewById(R.id.ll2);
		classTexts = new ArrayList<TextView>();
		subclassTexts = new ArrayList<TextView>();
		classPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// The fully transparent background drawable lets the focused popup be closed with the
		// back key. Outside touches do not close it.
		classPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		classPopup.setOutsideTouchable(false);
		classPopup.setContentView(popupView);
		classPopup.setFocusable(true);
		FrameLayout.LayoutParams liParams = (FrameLayout.LayoutParams) classLinear.getLayoutParams();
		int width = ScreenUtils.getScreenWidth(getActivity());
		// The cast requires ll1's parent in saixuanxml to be a FrameLayout. The group column is
		// indented a third of the screen, so a width of 1080 px gives a left margin of 360 px.
		liParams.setMargins(width/3, 0, 0, 0);
		classLinear.setLayoutParams(liParams);
	}
	/**
	 * Rebuilds the value column for one group as a divider then a text row per entry. A null list
	 * returns at once and leaves the column as it was.
	 */
	private void changeSourceData(ArrayList<SortPojo> list) {
		int length = subclassLinear.getChildCount();
		if (list!=null) {
			// Opening another group replaces the old sub-list. subclassIndex goes back to 0 so it
			// never points past the new rows.
			if (length>0) {
				subclassLinear.removeAllViews();
				subclassTexts.clear();
				subclassIndex = "0";
			}
			for (int j = 0; j < list.size(); j++) {
				View lineView = new View(getActivity());
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100),
						DensityUtils.dp2px(getActivity(), 1));
				lineView.setLayoutParams(lineParams);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				subclassLinear.addView(lineView);
				TextView textView = new TextView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DensityUtils.dp2px(getActivity(), 40));
				textView.setLayoutParams(params);
				subclassLinear.addView(textView);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				subclassTexts.add(textView);
				SortPojo valuePojo = list.get(j);
				textView.setText(valuePojo.getName());
				textView.setClickable(true);
				// tag: {value id, position, attribute id}
				textView.setTag(new Object[]{valuePojo.getProvId(),j+"",valuePojo.getCityId()});
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object[] tags = (Object[]) v.getTag();
						TextView textView  = subclassTexts.get(Integer.parseInt(subclassIndex));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tags[1].toString());
						textView  = subclassTexts.get(position);
						textView.setTextColor(getResources().getColor(R.color.blue));
						textView.setBackgroundColor(getResources().getColor(R.color.backcolor));
						subclassIndex = tags[1].toString();
						// A row without an attribute id (tags[2] null) filters by its own id as
						// attr with avalue empty; otherwise attr is the attribute id and avalue
						// the value id. For example, tags {"12", "3", "5"} give attr "5" and
						// avalue "12".
						if (tags[2]==null) {
							attr = tags[0].toString();
							avalue = "";
						}else {
							attr = tags[2].toString();
							avalue = tags[0].toString();
						}
						// current_page was set to 1 when the type button was pressed, so this
						// request replaces the list with a first page for the current location and
						// sort, without a keyword.
						initData(proId, cityId, areaId, "", sort, attr, avalue);
						classPopup.dismiss();
					}
				});
			}
		}
	}
	/**
	 * Builds the area column the same way changeSourceData builds the value column. Picking
	 * another city removes the old rows and resets areaIndex to "0" so the next highlight reset
	 * stays within the new rows.
	 */
	private void changeAreaData(ArrayList<SortPojo> areaList) {
		if (areaList!=null) {
			int length = areaLinear.getChildCount();
			if (length>0) {
				areaLinear.removeAllViews();
				areaTexts.clear();
				areaIndex = "0";
			}
			for (int j = 0; j < areaList.size(); j++) {
				View lineView = new View(getActivity());
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100),
						DensityUtils.dp2px(getActivity(), 1));
				lineView.setLayoutParams(lineParams);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				areaLinear.addView(lineView);
				TextView textView = new TextView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DensityUtils.dp2px(getActivity(), 40));
				textView.setLayoutParams(params);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				areaTexts.add(textView);
				areaLinear.addView(textView);
				SortPojo areaPojo = areaList.get(j);
				textView.setText(areaPojo.getName());
				textView.setClickable(true);
				// tag: {getProvId, position, getCityId, getAreaId} of the area entry; tags[1]
				// drives the highlight and tags[2] and tags[3] feed the filters.
				textView.setTag(new Object[]{areaPojo.getProvId(),j+"",areaPojo.getCityId(),areaPojo.getAreaId()});
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object[] tags = (Object[]) v.getTag();
						TextView textView  = areaTexts.get(Integer.parseInt(areaIndex));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tags[1].toString());
						textView  = areaTexts.get(position);
						textView.setTextColor(getResources().getColor(R.color.blue));
						textView.setBackgroundColor(getResources().getColor(R.color.backcolor));
						areaIndex = tags[1].toString();
						// A row without a city id clears only areaId and keeps the cityId set by
						// the city click; any other row sets both areaId and cityId from its own
						// entry.
						if (tags[2]==null) {
							areaId = "";
						}else {
							areaId = tags[3].toString();
							cityId = tags[2].toString();
						}
						initData(proId, cityId, areaId, "", sort, attr, avalue);
						// areaPopup is the popup holding both the city and area columns, so
						// picking an area closes both.
						areaPopup.dismiss();
					}
				});
			}
		}
	}
	/**
	 * Opens the area popup under the area button. The city column is filled from cityList only
	 * while it is empty, so later showings reuse the first rows even though the handler parses a
	 * fresh cityList each time.
	 */
	private void showAreaPopup() {
		areaPopup.showAsDropDown(all_area_linear);
		int length = cityLinear.getChildCount();
		if (length<=0) {
			for (int i = 0; i < cityList.size(); i++) {
				final TextView textView = new TextView(getActivity());
				View lineView = new View(getActivity());
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100),
						DensityUtils.dp2px(getActivity(), 1));
				lineView.setLayoutParams(lineParams);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				cityLinear.addView(lineView);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100),
						DensityUtils.dp2px(getActivity(), 40));
				textView.setLayoutParams(params);
				final SortPojo cityPojo = cityList.get(i);
				textView.setText(cityPojo.getName());
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				cityTexts.add(textView);
				textView.setClickable(true);
				// tag: {row position as an Integer, the city's getProvId value}. The second is
				// compared with "1" on click and otherwise becomes cityId.
				textView.setTag(new Object[]{i,cityPojo.getProvId()});
				cityLinear.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						areaLinear.setVisibility(View.VISIBLE);
						Object[] tags = (Object[]) v.getTag();
						TextView textView  = cityTexts.get(Integer.parseInt(cityIndex));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tags[0].toString());
						textView  = cityTexts.get(position);
						textView.setTextColor(getResources().getColor(R.color.blue));
						textView.setBackgroundColor(getResources().getColor(R.color.backcolor));
						cityIndex = tags[0].toString();
						String value = tags[1].toString();
						// id "1" stands for "all cities" and clears the area filter
						if (value!=null && value.equals("1")) {
							cityId = "";
							areaId = "";
							initData(proId, cityId, areaId, "", sort, attr, avalue);
							areaLinear.setVisibility(View.INVISIBLE);
							for (int i = 0; i < cityTexts.size(); i++) {
								textView = cityTexts.get(i);
								textView.setTextColor(getResources().getColor(R.color.textcolor));
								textView.setBackgroundColor(getResources().getColor(R.color.white));
							}
							areaPopup.dismiss();
							return;
						}
						// A real city sets cityId at once but requests nothing; the list reloads
						// only when one of its area rows is picked.
						cityId = tags[1].toString();
						changeAreaData(cityList.get(Integer.parseInt(tags[0].toString())).getArrayList());
					}
				});
			}
		}
		areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				area_img_down.setImageResource(R.drawable.arrow_down_gray);
				area_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_area_linear.setClickable(true);
			}
		});
	}
	/**
	 * Builds the full-screen area popup from the same saixuanxml layout, with ll1 for cities and
	 * ll2 for areas. Its dismiss listener is set in showAreaPopup each time it opens.
	 */
	private void initAreaPopup() {
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.saixuanxml, null);
		cityLinear = (LinearLayout) popupView.findViewById(R.id.ll1);
		areaLinear = (LinearLayout) popupView.findViewById(R.id.ll2);
		cityTexts = new ArrayList<TextView>();
		areaTexts = new ArrayList<TextView>();
		areaPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		areaPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		areaPopup.setOutsideTouchable(false);
		areaPopup.setContentView(popupView);
		areaPopup.setFocusable(true);
	}
	/**
	 * Builds the sort popup once with three fixed rows, whose positions 0, 1 and 2 the click
	 * handler maps to sort "", "up" and "down".
	 */
	private void initSortPopup() {
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.saixuanxml, null);
		sortLinear = (LinearLayout) popupView.findViewById(R.id.ll1);
		sortTexts = new ArrayList<TextView>();
		ArrayList<SortPojo> sortList = new ArrayList<SortPojo>();
		sortList.add(new SortPojo("\u9ed8\u8ba4"));
		sortList.add(new SortPojo("\u5347\u5e8f"));
		sortList.add(new SortPojo("\u964d\u5e8f"));
		FrameLayout.LayoutParams liParams = (FrameLayout.LayoutParams) sortLinear.getLayoutParams();
		int width = ScreenUtils.getScreenWidth(getActivity());
		// The column is indented two thirds of the screen. Integer division runs first, so a width
		// of 1000 px gives 1000/3 = 333, then 333*2 = 666 px.
		liParams.setMargins(width/3*2, 0, 0, 0);
		sortLinear.setLayoutParams(liParams);
		sortPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sortPopup.setOutsideTouchable(false);
		sortPopup.setContentView(popupView);
		sortPopup.setFocusable(true);
		sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sort_down_img.setImageResource(R.drawable.arrow_down_gray);
				sort_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_sort_linear.setClickable(true);
				// sortIndex returns to 0 on every dismiss. The next pick therefore clears the
				// highlight of row 0, not of the previous choice.
				sortIndex = "0";
			}
		});
		for (int i = 0; i < sortList.size(); i++) {
			final TextView textView = new TextView(getActivity());
			View lineView = new View(getActivity());
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(getActivity(), 100),
					DensityUtils.dp2px(getActivity(), 1));
			lineView.setLayoutParams(lineParams);
			lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
			sortLinear.addView(lineView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(getActivity(), 100),
					DensityUtils.dp2px(getActivity(), 40));
			textView.setLayoutParams(params);
			final SortPojo sortPojo = sortList.get(i);
			textView.setText(sortPojo.getName());
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			textView.setTextColor(getResources().getColor(R.color.textcolor));
			sortTexts.add(textView);
			textView.setClickable(true);
			// The click handler reads only tags[1], the row position as a string.
			textView.setTag(new Object[]{sortPojo.getProvId(),i+""});
			sortLinear.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object[] tags = (Object[]) v.getTag();
					TextView textView  = sortTexts.get(Integer.parseInt(sortIndex));
					textView.setTextColor(getResources().getColor(R.color.textcolor));
					textView.setBackgroundColor(getResources().getColor(R.color.white));
					int position = Integer.parseInt(tags[1].toString());
					textView  = sortTexts.get(position);
					textView.setTextColor(getResources().getColor(R.color.blue));
					textView.setBackgroundColor(getResources().getColor(R.color.backcolor));
					sortIndex = tags[1].toString();
					// current_page was set to 1 when the sort button was pressed, so each case
					// requests a fresh first page with the current location and type filters and
					// no keyword.
					switch (Integer.parseInt(tags[1].toString())) {
					case 0:
						sort = "";
						initData(proId, cityId, areaId, "", sort, attr, avalue);
						break;
					case 1:
						sort = "up";
						initData(proId, cityId, areaId, "", sort, attr, avalue);
						break;
					case 2:
						sort = "down";
						initData(proId, cityId, areaId, "", sort, attr, avalue);
						break;
					default:
						break;
					}
					sortPopup.dismiss();
				}
			});
		}
	}
}
