/*
 * Shows a paged, pull-to-refresh list of businesses for one item code, with a banner header, a
 * keyword search and three drop-down filters for area, category and sort order. Each filter change
 * builds a query string through initData or initAdData and fires an asynchronous post. The replies
 * come back in progressMessage keyed by msg.what, which fills the list, the banner, the share data
 * or a popup. The filter state lives in fields (attr, avalue, sort, cityId, areaId, pageNumber)
 * that later requests reuse, so a choice made in one popup also applies to searches, refreshes and
 * page loads. Each popup tracks its highlighted row by a string index into its list of row
 * TextViews.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.mirilia.adapter.FoodAdapter;
import com.mirilia.adpayer.AdPayer;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.HttpParse;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.selectcity.SortPojo;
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

/**
 * Receives pull-to-refresh and load-more callbacks from PullToRefreshLayout. Clicks on the title
 * bar, the search button and the filter bars arrive in onClick, because this activity is
 * registered as their listener.
 */
public class FoodActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	/**
	 * Page size sent as maxlength with every list request; the banner request sends its own fixed
	 * "5" instead.
	 */
	private int maxlength = 8;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView listview;
	/**
	 * 1-based page of the latest list request; progressMessage replaces the list when it is 1 and
	 * appends otherwise.
	 */
	private int pageNumber = 1;
	private LinearLayout all_area_linear;
	private LinearLayout all_class_linear;
	private LinearLayout all_sort_linear;
	private ImageView area_img_down, class_down_img,sort_down_img;
	private TextView area_down_txt,class_down_txt,sort_down_txt;
	/**
	 * Rows shown by the adapter; replaced by the reply list on page 1 and extended on later pages.
	 */
	private ArrayList<GoodsJSONPojo> pojos = new ArrayList<GoodsJSONPojo>();
	private PopupWindow popupWindow,popupWindow2,popupWindow3;
	private String title,shareImageUrl,sharedUrl,shareTitle,shareContent;
	private FoodAdapter adapter;
	/*
	 * 属性
	 */
	private String item;
	/**
	 * Category filter: attr is an attribute id and avalue a value id, both empty for no filter.
	 * They are set by the category popups and sent with every later list request.
	 */
	private String attr="",avalue="";
	/**
	 * Sort key sent to the server: "" for default, or "up" or "down" from the sort popup.
	 */
	private String sort="";
	/**
	 * proId comes from JsonData.getProid, cityId starts from MyApplication.cityId and areaId
	 * starts empty; the area popups overwrite cityId and areaId.
	 */
	private String proId,cityId,areaId;
	private ArrayList<SortPojo> cityList;
	private FrameLayout home_ad_fram;
	private ArrayList<TextView> arrayList1,arrayList2,arrayList3,arrayList4,arrayList5;
	/**
	 * Highlighted row positions, as strings, in arrayList1 to arrayList5. A row click first
	 * restores the colours of the row at the old index, then highlights the new one.
	 */
	private String index1="0",index2="0",index3="0",index4="0",index5="0";
	private ArrayList<SortPojo> sourceOnePojo;
	private LinearLayout ll1,ll2,ll3,ll4,ll5;
	private EditText seacher_edit;
	private String mark;
	private ArrayList<AdJSONPojo> adList;
	/**
	 * Set once the banner reply has been parsed; the share button only shares after that.
	 */
	private boolean shareReady;
	private MyProgressDialog dialog;
	private String type;
	/**
	 * Reads the item code, title and banner mark from the launching Intent, builds the views and
	 * fires the banner and first-page list requests. The progress dialog shown here is dismissed
	 * by the list reply in progressMessage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title = intent.getStringExtra("title");
		mark = intent.getStringExtra("mark");
		item = intent.getStringExtra("item");
		proId = JsonData.getProid(this);
		cityId = MyApplication.cityId;
		areaId = "";
		// initView must run first because it creates seacher_edit, which the list request below
		// reads for its keywords (empty at this point).
		initView();
		initAdData(mark, proId, cityId, areaId, "5");
		// Every initData call in this class passes status 0. pageNumber is 1 here, so the reply
		// replaces the empty list.
		initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
	}
	/**
	 * 初始化view
	 */
	private void initView() {
		// Picks the share title and text for the item code; any other code leaves both null, and
		// they are passed to ShowUtils as they are.
		if ("YOU".equals(item)) {
			shareTitle = "畅游陕西";
			shareContent = "在这里，不出门就可以畅游陕西的所有景区，让您体会到“春风得意马蹄疾，一日看尽长安花”这种最美妙的感觉";
		}else if ("CHI".equals(item)) {
			shareTitle = "舌尖上的陕西";
			shareContent = "陕西美食历经千年坎坷磨砺和文化传承，食材独特色香味美，在这里让您感受千年的饮食文化，尝遍无尽的风味美食。";
		}else if ("ZHU".equals(item)) {
			shareTitle = "“家”的温暖，陕西旅游";
			shareContent = "尽心尽力的服务，无所不在的关怀，让您在陕西旅游中体会“家”的气息，感受“家”的温暖！";
		}else if ("GOU".equals(item)) {
			shareTitle = "“购”在陕西";
			shareContent = "观古都历史，叹服；藏古玩珍宝，增富；购陕西特产，家福！";
		}else if ("XING".equals(item)) {
			shareTitle = "：陕西“行“";
			shareContent = "心动不如行动，在这里让您感受大陕西的四通八达；让您体会游陕西不再那么缓慢；动车、租车…您想要的应有尽有。";
		}else if ("YU".equals(item)) {
			shareTitle = "“乐”陕西";
			shareContent = "小康社会为您带来休闲时光，娱乐服务让您畅享愉悦心情，具有浓郁陕味的影视歌舞和民间戏曲，美化您的生活，提升您的品味。";
		}
		findViewById(R.id.backpress).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(title);
		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(this);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listview = (PullableListView) findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		all_area_linear = (LinearLayout) findViewById(R.id.all_area_linear);
		all_area_linear.setVisibility(View.VISIBLE);
		all_area_linear.setOnClickListener(this);
		all_class_linear = (LinearLayout) findViewById(R.id.all_class_linear);
		all_class_linear.setOnClickListener(this);
		area_img_down = (ImageView) findViewById(R.id.area_img_down);
		class_down_img = (ImageView) findViewById(R.id.class_down_img);
		sort_down_img = (ImageView) findViewById(R.id.sort_down_img);
		
		sort_down_txt = (TextView) findViewById(R.id.sort_down_txt);
		class_down_txt = (TextView) findViewById(R.id.class_down_txt);
		area_down_txt = (TextView) findViewById(R.id.area_down_txt);
		all_sort_linear = (LinearLayout) findViewById(R.id.all_sort_linear);
		all_sort_linear.setOnClickListener(this);
		
		//添加广告头
		View headerView = getLayoutInflater().inflate(R.layout.public_adplayer, null);
		// The banner layout becomes the list's only header and is added before setAdapter, which
		// ListView requires on older Android versions.
		if (listview.getHeaderViewsCount()<=0) {
			listview.addHeaderView(headerView);
		}
		// The adapter starts with the same pojos list; progressMessage later swaps in the reply
		// list through setData.
		adapter = new FoodAdapter(FoodActivity.this, pojos, title);
		listview.setAdapter(adapter);
		
		seacher_edit = (EditText) findViewById(R.id.seacher_edit);
		findViewById(R.id.seacher_img).setOnClickListener(this);
		// All three popups are created here, before any reply can arrive, because progressMessage
		// and the filter bars use popupWindow, popupWindow2 and popupWindow3 directly.
		initPopWindow3();
		initPop();
		initPop2();
	}
	/**
	 * 初始化广告
	 */
	private void initAdData( String mark, String provId, String cityId,
			String areaId, String maxlength) {
		// Builds the query as "/&key=value" pairs by plain concatenation. For example, mark "m",
		// provId "p", cityId "c", an empty areaId and "5" give
		// "/&mark=m&provId=p&cityId=c&areaId=&maxlength=5". The reply arrives under
		// QUERYBANNER_CODE.
		String params="/&mark="+mark+"&provId="+provId+"&cityId="+cityId+"&areaId="+areaId+"&maxlength="+maxlength;
		HttpHelper.MydoPostAsyn("app/group!queryBanner", params, Config.QUERYBANNER_CODE);
	}

	/**
	 * 列表数据
	 * @param item
	 */
	public static void initData(String item,String attr,String avalue,String keywords,int status,String provId,String cityId,String areaId,String sort,int maxlength,int pageNumber) {
		// Static, so it keeps no state: every filter value comes from the caller, and the reply
		// arrives in progressMessage under QUERYBUSINESSLIST_CODE. Empty strings still produce
		// their keys, e.g. "&attr=&avalue=".
		String params="/&item="+item+"&attr="+attr+"&avalue="+avalue+"&keywords="+keywords+"&provId="+provId
				+"&cityId="+cityId+"&areaId="+areaId+"&sort="+sort+"&maxlength="+maxlength+"&pageNumber="+pageNumber;
		HttpHelper.MydoPostAsyn("app/business!queryList", params, Config.QUERYBUSINESSLIST_CODE);
	}

	/**
	 * Waits one second on the main thread, then restarts from page 1 with the current filters and
	 * keywords. The refresh is reported as finished as soon as the request is sent; the list
	 * itself changes when the reply arrives.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pageNumber = 1;
				initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}
	/**
	 * Fires the next-page request and reports the load as finished at once. notifyDataSetChanged
	 * here redraws the current rows; the new ones are added when the reply arrives.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page number is advanced before the request. The reply then sees pageNumber > 1 and
		// appends to pojos.
		pageNumber++;
		initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
		adapter.notifyDataSetChanged();
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
	
	/**
	 * Passes the item code to HttpParse.initSourceData; the category popup is opened in
	 * progressMessage when a SOURCE_CODE reply arrives.
	 */
	private void initSource(String item) {
		HttpParse.initSourceData(item);
	}

	/**
	 * Handles the title bar, the search button and the three filter bars. Each filter bar sets
	 * pageNumber to 1, turns its arrow and label blue and disables itself; the popup's dismiss
	 * listener restores the arrow, the label and clickability.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seacher_img:
			// 搜索按钮
			pageNumber = 1;
			// Sends empty attr, avalue and sort in this request only. The fields keep their
			// values, so the next refresh or page load applies the earlier filters again with the
			// new keywords.
			initData(item, "", "", seacher_edit.getText().toString(), 0, proId, cityId, areaId, "",maxlength, pageNumber);
			FaceUtils.hideSoftInputView(this);
			break;
		case R.id.backpress:
			finish();
			break;
		case R.id.all_area_linear:
			//全部地区
			pageNumber = 1;
			// The area popup is not shown here; it opens from the QUERYCITY_CODE reply, so the bar
			// stays disabled until that popup is dismissed.
			ininCityData();
			area_img_down.setImageResource(R.drawable.arrow_up_blue);
			area_down_txt.setTextColor(getResources().getColor(R.color.blue));
			all_area_linear.setClickable(false);
			break;
		case R.id.all_class_linear:
			//全部分类
			pageNumber = 1;
			class_down_img.setImageResource(R.drawable.arrow_up_blue);
			class_down_txt.setTextColor(getResources().getColor(R.color.blue));
			initSource(item);
			all_class_linear.setClickable(false);
			break;
		case R.id.all_sort_linear:
			//排序
			pageNumber = 1;
			sort_down_img.setImageResource(R.drawable.arrow_up_blue);
			sort_down_txt.setTextColor(getResources().getColor(R.color.blue));
			// Unlike the other two popups, the sort popup is built up front in initPopWindow3 and
			// shown immediately.
			popupWindow3.showAsDropDown(all_sort_linear);
			all_sort_linear.setClickable(false);
			break;
			case R.id.title_right_img:
				//分享
				int randomNum = adList == null ? 0 : RandomNumUtils.getRandomNumber(adList.size(),shareReady);
				// Picks a random banner index for the share image. It shares only once the banner
				// reply has arrived and holds at least one entry; otherwise it shows a short
				// toast. sharedUrl comes from the list reply, not the banner reply.
				if (shareReady&&adList!=null&&adList.size()>0) {
					shareImageUrl = "http://travel.example/"+adList.get(randomNum).getImgpath();
					ShowUtils showUtils = new ShowUtils(this);
					showUtils.share(shareTitle, sharedUrl, shareContent,shareImageUrl);
				}else {
					Toast.makeText(FoodActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
				break;
		default:
			break;
		}
	}

	/**
	 * 地区
	 */
	public void ininCityData() {
		// Requests the cities of the current province as a form post; the reply arrives under
		// QUERYCITY_CODE and opens the area popup.
		HashMap<String,String> map= new HashMap<String,String>();
		map.put("provId",JsonData.getProid(FoodActivity.this));
		HttpUtils.MyPostHttp("http://travel.example/app/city!queryCity",map,Config.QUERYCITY_CODE);
	}

	/**
	 * Receives replies to the requests above: msg.what names the request and msg.obj holds the
	 * response text. JSON errors are only printed and leave the previous data in place; for the
	 * list reply the dialog is still dismissed.
	 */
	@Override
	public void progressMessage(Message msg) {
		// The cast comes before the switch, so every reply code must carry a String, or null, in
		// obj.
		String result = (String) msg.obj;
		switch (msg.what) {
			case Config.QUERYCITY_CODE:
				//地区
				try {
					JSONObject cityObject = new JSONObject(result);
					// A city reply without a data key changes nothing and the popup does not open,
					// so the area bar stays disabled.
					if (cityObject.has("data")) {
						JSONObject dataObject = cityObject.getJSONObject("data");
						JSONArray cityArray = dataObject.getJSONArray("cityList");
						cityList = JsonData.jsonCityName(cityArray, 2);
						initPopWindow();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				case Config.QUERYBUSINESSLIST_CODE:
					try {
						JSONObject reObject = new JSONObject(result);
						// total is the server's count of all matching rows across pages.
						int total = JsonData.totalSize(reObject);
						sharedUrl="http://travel.example/"+reObject.getString("shareurl");
						ArrayList<GoodsJSONPojo> list = JsonData.jsonGoods(reObject);
						// pageNumber starts at 1. Every path that starts a new query sets it to 1
						// before calling initData, so the reply replaces the list instead of
						// being appended to it.
						if (pageNumber == 1) {
							pojos = list;
							adapter.setData(pojos);
						}else {
							pojos.addAll(list);
						}
						// Turns load-more off once the adapter's count reaches the total. If the
						// adapter counts one row per pojo, a total of 20 with 8 rows per page
						// gives 16 rows after two pages, so loading stays on. Page 3 adds 4,
						// reaching 20, and loading is turned off.
						if (total == adapter.getCount()) {
							pullToRefreshLayout.setLoadmoreable(false);
						} else {
							pullToRefreshLayout.setLoadmoreable(true);
						}
						// Setting the data again after the branch covers the append case, where
						// pojos was changed in place.
						adapter.setData(pojos);
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					break;
				case Config.QUERYBANNER_CODE:
					// The banner list feeds both the header AdPayer, starting at index 0, and the
					// share image choice in onClick.
					adList = JsonData.jsonBanner(result);
					shareReady = true;
					new AdPayer(this, adList).adShow(0);
					break;
				case Config.SOURCE_CODE:
					// Builds a two-level category tree. It starts with a leading entry, then adds
					// one group per data element; each group holds a "no limit" entry followed by
					// its values.
					sourceOnePojo = new ArrayList<SortPojo>();
					try {
						JSONObject sourceObject= new JSONObject(result);
						JSONArray array = sourceObject.getJSONArray("data");
						// Leading entry; initPopWindow2 clears the attribute filter when the
						// picked entry's provId is "class".
						sourceOnePojo.add(new SortPojo("全部类型","1","class"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							JSONArray contentArray = object.getJSONArray("valuelist");
							
							SortPojo onePojo = new SortPojo();
							onePojo.setName(object.getString("name"));
							
							ArrayList<SortPojo> sourceTwoPojo = new ArrayList<SortPojo>();
							// Each group's sub-list starts with an entry made from the group's id.
							sourceTwoPojo.add(new SortPojo("不限","1",object.getString("id")));
							for (int j = 0; j < contentArray.length(); j++) {
								JSONObject value = contentArray.getJSONObject(j);
								SortPojo twoPojo = new SortPojo();
								twoPojo.setName(value.getString("name"));
								// Value entries carry the value id as provId and the attribute id
								// as cityId; changeSourceData sends them as avalue and attr.
								twoPojo.setProvId(value.getString("id"));
								twoPojo.setCityId(value.getString("attrId"));
								sourceTwoPojo.add(twoPojo);
								// The list is attached inside the loop, so a group with an empty
								// valuelist never gets one; changeSourceData skips a null list.
								onePojo.setArrayList(sourceTwoPojo);
							}
							sourceOnePojo.add(onePojo);
						}
						// Opening the popup from the reply means the category bar opens only after
						// the category data has loaded.
						initPopWindow2(all_class_linear);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			default:
				break;
		}
	}
	
	/**
	 * 分类
	 * @param v
	 */
	private void initPopWindow2(View v) {
		// The left column is built only while ll2 is empty, so its rows are created on the first
		// call and reused afterwards.
		popupWindow2.showAsDropDown(all_class_linear);
		if (ll2.getChildCount()<=0) {
			for (int i = 0; i < sourceOnePojo.size(); i++) {
				TextView tv = new TextView(this);
				View lineView= new View(this);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,100),DensityUtils.dp2px(this,1));
				lineView.setLayoutParams(params1);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				ll2.addView(lineView);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,100),DensityUtils.dp2px(this,40));
				tv.setLayoutParams(params);
				SortPojo sortPojo= sourceOnePojo.get(i);
				tv.setText(sortPojo.getName());
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(getResources().getColor(R.color.textcolor));
				arrayList2.add(tv);
				tv.setClickable(true);
				// The tag holds the row position twice: tag[1] picks the highlighted row and
				// tag[0] the group whose values are listed.
				tv.setTag(new Object[]{i,i+""});
				ll2.addView(tv);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 分类颜色的选中事件
						ll3.setVisibility(View.VISIBLE);
						Object[] tag = (Object[])v.getTag();
						// index2 is the last highlighted row, starting at "0"; its colours are
						// reset before the clicked row is highlighted.
						TextView textView = arrayList2.get(Integer.parseInt(index2));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tag[1].toString());
						TextView textView2 = arrayList2.get(position);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						index2= tag[1].toString();
						String value = sourceOnePojo.get(Integer.parseInt(tag[1].toString())).getProvId();
						// This branch clears the attribute filter, requests the list, clears all
						// highlights, hides the value column and closes the popup.
						if (value != null && value.equals("class")) {
							attr= "";
							avalue= "";
							initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
							for (int j = 0; j < arrayList2.size(); j++) {
								TextView textView1=arrayList2.get(j);
								textView1.setTextColor(getResources().getColor(R.color.textcolor));
								textView1.setBackgroundColor(getResources().getColor(R.color.white));
								ll3.setVisibility(View.INVISIBLE);
							}
							popupWindow2.dismiss();
						}else {
							// Any other group only fills the value column; the list request waits
							// for a value click in changeSourceData.
							int categoryPosition = Integer.parseInt(tag[0].toString());
							ArrayList<SortPojo> valueList = sourceOnePojo.get(categoryPosition).getArrayList();
							changeSourceData(valueList);
						}
					}
				});
			}
		}
		// Registered on every call; it restores the category bar's arrow, label and clickability
		// when the popup closes.
		popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				class_down_img.setImageResource(R.drawable.arrow_down_gray);
				class_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_class_linear.setClickable(true);
			}
		});
	}
	/**
	 * Creates the category popup from saixuanxml, with ll2 as the group column and ll3 as the
	 * value column.
	 */
	private void initPop2() {
		View view = LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
		ll2 = (LinearLayout) view.findViewById(R.id.ll1);
		ll3 = (LinearLayout) view.findViewById(R.id.ll2);
		arrayList2 = new ArrayList<TextView>();
		arrayList3 = new ArrayList<TextView>();
		// The popup covers the whole window. The transparent background, together with focusable,
		// lets the back key close the popup.
		popupWindow2 = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable cd=new ColorDrawable(Color.TRANSPARENT);
		popupWindow2.setBackgroundDrawable(cd);
		popupWindow2.setOutsideTouchable(false);
		popupWindow2.setContentView(view);
		popupWindow2.setFocusable(true);
		// The cast expects ll2 to sit in a FrameLayout. The group column starts at a third of the
		// screen width, e.g. 360 px on a 1080 px screen.
		FrameLayout.LayoutParams liParams= (FrameLayout.LayoutParams) ll2.getLayoutParams();
		int width = ScreenUtils.getScreenWidth(this);
		liParams.setMargins(width/3, 0, 0, 0);
		ll2.setLayoutParams(liParams);
	}

	/**
	 * Rebuilds the value column for one group, putting a 1 dp divider before each row; a null list
	 * leaves the column as it is.
	 */
	private void changeSourceData(ArrayList<SortPojo> valueList) {
		if (valueList != null) {
			if (ll3.getChildCount()>0) {
				ll3.removeAllViews();
			}
			for (int j = 0; j < valueList.size(); j++) {
				View lineView= new View(this);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,100),DensityUtils.dp2px(this,1));
				lineView.setLayoutParams(params2);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				ll3.addView(lineView);
				final TextView tv = new TextView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(this,40));
				tv.setLayoutParams(layoutParams);
				ll3.addView(tv);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(getResources().getColor(R.color.textcolor));
				arrayList3.add(tv);
				SortPojo valuePojo = valueList.get(j);
				tv.setText(valuePojo.getName());
				tv.setClickable(true);
				// The tag is {provId, row position, cityId}; the position indexes arrayList3 for
				// highlighting.
				tv.setTag(new Object[]{valuePojo.getProvId(),j+"",valuePojo.getCityId()});
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 分类颜色的选中事件二级联动
						Object[] tag = (Object[])v.getTag();
						TextView textView = arrayList3.get(Integer.parseInt(index3));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tag[1].toString());
						TextView textView2 = arrayList3.get(position);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						index3= tag[1].toString();
						
						// Without a cityId, the entry's provId becomes attr with an empty avalue.
						// Otherwise cityId becomes attr and provId becomes avalue. The request
						// keeps the current pageNumber, sort, city and area.
						if (tag[2] == null) {
							attr= tag[0].toString();
							avalue= "";
						}else {
							attr= tag[2].toString();
							avalue= tag[0].toString();
						}
						initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
						popupWindow2.dismiss();
					}
				});
			}
		}
	}
	
	/**
	 * Rebuilds the area column for one city in the same way changeSourceData builds the value
	 * column.
	 */
	private void changeAreaData(ArrayList<SortPojo> areaList) {
		if (areaList != null) {
			if (ll5.getChildCount()>0) {
				ll5.removeAllViews();
			}
			for (int j = 0; j < areaList.size(); j++) {
				View lineView= new View(this);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,100),DensityUtils.dp2px(this,1));
				lineView.setLayoutParams(params2);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				ll5.addView(lineView);
				final TextView tv = new TextView(this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtils.dp2px(this,40));
				tv.setLayoutParams(layoutParams);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(getResources().getColor(R.color.textcolor));
				arrayList5.add(tv);
				ll5.addView(tv);
				SortPojo areaPojo = areaList.get(j);
				tv.setText(areaPojo.getName());
				tv.setClickable(true);
				// The tag is {provId, row position, cityId, areaId}.
				tv.setTag(new Object[]{areaPojo.getProvId(),j+"",areaPojo.getCityId(),areaPojo.getAreaId()});
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 区域颜色的选中事件
						Object[] tag = (Object[])v.getTag();
						TextView textView = arrayList5.get(Integer.parseInt(index5));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tag[1].toString());
						TextView textView2 = arrayList5.get(position);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						index5= tag[1].toString();
						
						// An entry without a cityId only clears areaId and keeps the city chosen
						// in initPopWindow; otherwise both city and area come from the entry. The
						// list and the banner are then both requested again for the new place.
						if (tag[2] == null) {
							areaId = "";
						}else {
							areaId= tag[3].toString();
							cityId=tag[2].toString();
						}
						initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
						initAdData(mark, proId, cityId, areaId, "5");
						popupWindow.dismiss();
					}
				});
			}
		}
	}
	
	/**
	 * Shows the area popup and builds the city column once, as initPopWindow2 does. It is called
	 * from the QUERYCITY_CODE reply, with cityList already set.
	 */
	private void initPopWindow() {
		popupWindow.showAsDropDown(all_area_linear);
		if (ll4.getChildCount()<=0) {
			for (int i = 0; i < cityList.size(); i++) {
				TextView tv = new TextView(this);
				View lineView = new View(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,100),DensityUtils.dp2px(this,1));
				lineView.setLayoutParams(params);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				ll4.addView(lineView);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,100),DensityUtils.dp2px(this,40));
				tv.setLayoutParams(layoutParams);
				SortPojo cityPojo= cityList.get(i);
				tv.setText(cityPojo.getName());
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(getResources().getColor(R.color.textcolor));
				arrayList4.add(tv);
				tv.setClickable(true);
				// The tag is {row position, the city's provId}; that provId is what gets sent to
				// the server as the city id.
				tv.setTag(new Object[]{i,cityPojo.getProvId()});
				ll4.addView(tv);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 区域颜色的选中事件一级联动
						ll5.setVisibility(View.VISIBLE);
						Object[] tag = (Object[])v.getTag();
						TextView textView = arrayList4.get(Integer.parseInt(index4));
						textView.setTextColor(getResources().getColor(R.color.textcolor));
						textView.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tag[0].toString());
						TextView textView2 = arrayList4.get(position);
						textView2.setTextColor(getResources().getColor(R.color.blue));
						textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
						index4= tag[0].toString();
						// A city whose provId is "1" clears both city and area, requests the list
						// and the banner, resets every city highlight and closes the popup.
						if (tag[1].toString().equals("1")) {
							cityId= "";
							areaId= "";
							initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
							initAdData(mark, proId, cityId, areaId, "5");
							ll5.setVisibility(View.INVISIBLE);
							for (int j = 0; j < arrayList4.size(); j++) {
								TextView textView1=arrayList4.get(j);
								textView1.setTextColor(getResources().getColor(R.color.textcolor));
								textView1.setBackgroundColor(getResources().getColor(R.color.white));
							}
							popupWindow.dismiss();
						}else {
							// Any other city sets cityId right away but sends nothing until an
							// area row is picked in changeAreaData.
							cityId= tag[1].toString();
							int cityPosition = Integer.parseInt(tag[0].toString());
							ArrayList<SortPojo> areaList = cityList.get(cityPosition).getArrayList();
							changeAreaData(areaList);
						}
					}
				});
			}
		}
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				area_img_down.setImageResource(R.drawable.arrow_down_gray);
				area_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_area_linear.setClickable(true);
			}
		});
	}
	
	/**
	 * Creates the area popup, with ll4 as the city column and ll5 as the area column; unlike the
	 * other two popups, its list gets no left margin.
	 */
	private void initPop() {
		View view =LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
		ll4 = (LinearLayout) view.findViewById(R.id.ll1);
		ll5= (LinearLayout) view.findViewById(R.id.ll2);
		arrayList4 =new ArrayList<TextView>();
		arrayList5 = new ArrayList<TextView>();
		popupWindow= new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable cd=new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
	}
	
	/**
	 * 排序
	 */
	private void initPopWindow3() {
		// Builds the sort popup with three fixed rows in ll1: default, ascending and descending.
		View view =LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
		ll1 = (LinearLayout) view.findViewById(R.id.ll1);
		arrayList1=new ArrayList<TextView>();
		ArrayList<SortPojo> sortList = new ArrayList<SortPojo>();
		sortList.add(new SortPojo("默认"));
		sortList.add(new SortPojo("升序"));
		sortList.add(new SortPojo("降序"));
		FrameLayout.LayoutParams liParams= (FrameLayout.LayoutParams) ll1.getLayoutParams();
		int width = ScreenUtils.getScreenWidth(this);
		// Places the sort column at two thirds of the screen width, e.g. 1080 / 3 * 2 = 720 px.
		// The integer division happens first, so a 1000 px screen gives 333 * 2 = 666.
		liParams.setMargins(width/3*2, 0, 0, 0);
		ll1.setLayoutParams(liParams);
		popupWindow3 = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable cd=new ColorDrawable(Color.TRANSPARENT);
		popupWindow3.setBackgroundDrawable(cd);
		popupWindow3.setOutsideTouchable(false);
		popupWindow3.setContentView(view);
		popupWindow3.setFocusable(true);
		popupWindow3.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sort_down_img.setImageResource(R.drawable.arrow_down_gray);
				sort_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_sort_linear.setClickable(true);
				index1="0";
			}
		});
		for (int i = 0; i < sortList.size(); i++) {
			TextView tv = new TextView(this);
			View lineView = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,100),DensityUtils.dp2px(this,1));
			lineView.setLayoutParams(params);
			lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
			ll1.addView(lineView);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this,100),DensityUtils.dp2px(this,40));
			tv.setLayoutParams(layoutParams);
			SortPojo sortPojo=  sortList.get(i);
			tv.setText(sortPojo.getName());
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(getResources().getColor(R.color.white));
			tv.setTextColor(getResources().getColor(R.color.textcolor));
			arrayList1.add(tv);
			tv.setClickable(true);
			// The row position in tag[1] selects both the highlighted row and the sort key in the
			// switch below.
			tv.setTag(new Object[]{sortPojo.getProvId(),i+""});
			ll1.addView(tv);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//排序条件的选中事件
					Object[] tag = (Object[])v.getTag();
					TextView textView = arrayList1.get(Integer.parseInt(index1));
					textView.setTextColor(getResources().getColor(R.color.textcolor));
					textView.setBackgroundColor(getResources().getColor(R.color.white));
					int position = Integer.parseInt(tag[1].toString());
					TextView textView2 = arrayList1.get(position);
					textView2.setTextColor(getResources().getColor(R.color.blue));
					textView2.setBackgroundColor(getResources().getColor(R.color.backcolor));
					index1= tag[1].toString();
					// Positions 0, 1 and 2 map to "", "up" and "down"; each sends a list request
					// with the current filters and pageNumber.
					switch (Integer.parseInt(tag[1].toString())) {
					case 0:
						//默认
						sort = "";
						initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
						break;
					case 1:
						//升序
						sort = "up";
						initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
						break;
					case 2:
						//降序
						sort = "down";
						initData(item, attr, avalue, seacher_edit.getText().toString(), 0, proId, cityId, areaId, sort,maxlength, pageNumber);
						break;
					default:
						break;
					}
					popupWindow3.dismiss();
				}
			});
		}
	}
	
	
}
