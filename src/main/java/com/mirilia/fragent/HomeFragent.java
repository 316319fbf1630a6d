/*
 * Builds a travel app's home screen from one inflated view. The view holds a search bar, a
 * category pager, an ad banner, news, video, note and city sections, and a paged business list
 * inside a pull-to-refresh layout. Each loader posts parameters through HttpHelper.doPostAsyn, and
 * its callback forwards the raw reply, tagged with a Config code, to the shared handler, which
 * fills the views. The province, city and area ids kept in fields feed both the index request and
 * the business list. An app-wide "EVENT_HOME_MESSAGE" listener changes the city and reloads both,
 * and pageNumber is shared by refresh, load-more and the handler.
 */
package com.mirilia.fragent;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvotro.message.MessageListener;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.util.DataToObject;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyGridView;
import com.norvotro.view.MyListView;
import com.norvotro.view.MyProgressDialog;
import com.norvotro.view.MyViewPage;
import com.mirilia.R;
import com.mirilia.activity.AdviceVideoActivity;
import com.mirilia.activity.CultureActivity;
import com.mirilia.activity.FoodActivity;
import com.mirilia.activity.FoodAroundActivity;
import com.mirilia.activity.MyTravelsActivity;
import com.mirilia.activity.TravelLineOneStep;
import com.mirilia.activity.TravelNewsActivity;
import com.mirilia.adapter.HappyTravelAdapter;
import com.mirilia.adapter.HomeAdviceVideoAdapter;
import com.mirilia.adapter.MyTravelsAdapter;
import com.mirilia.adapter.MyViewPagerAdapter;
import com.mirilia.adapter.SelectClassGridAdapter;
import com.mirilia.adapter.TravelNewsAdapter;
import com.mirilia.adpayer.AdPayer;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.GoodsJSONPojo;
import com.mirilia.pojo.NewsPojo;
import com.mirilia.pojo.TestPojo;
import com.mirilia.pojo.TravelNotePojo;
import com.mirilia.pojo.VideoJSONPojo;
import com.mirilia.selectcity.HomeCityAdapter;
import com.mirilia.selectcity.SelectCityActivity;
import com.mirilia.selectcity.SortPojo;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ImagePlay;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener for every tappable view and its own pull-to-refresh
 * listener, so onClick, onRefresh and onLoadMore receive all user actions.
 */
@TargetApi(11)
public class HomeFragent extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

	/**
	 * Inflated once and kept across onCreateView calls, so views, adapters and loaded data survive
	 * when the fragment is shown again.
	 */
	private View view;
	private RelativeLayout backpress;
	private ImageView backtop;
	private EditText seacher_edit;
	private ScrollView scrollView;

	private PullToRefreshLayout pullToRefreshLayout;

	private MyApplication app;
	private TextView title_txt_center;
	private TextView title_txt_left;
	private ImageView title_img_left;
	private MyGridView gridView;
	/**
	 * Province id. An empty value means none is stored yet, which makes onCreateView look the
	 * province up by name before loading the index; the lookup reply stores the id found here.
	 */
	private String proId;
	private String cityId;
	/**
	 * Set to an empty string in onCreateView and passed unchanged to every request that takes an
	 * area id.
	 */
	private String areaId;

	private HappyTravelAdapter happyTravelAdapter;

	// 分享
	private String shareUrl;
	private String shareImageUrl;
	private String shareTitle;
	private String shareContent;
	/**
	 * Becomes true only in the INDEX_CODE branch, after banners are parsed into adList; the share
	 * click checks it before picking an image.
	 */
	protected boolean shareDataLoaded;
	protected ArrayList<AdJSONPojo> adList;
	/**
	 * Created in initClassData; the category pager's page-change listener reads this field each
	 * time a page is selected, to move the current item and the highlighted dot.
	 */
	private ImagePlay imagePlay;
	private MyProgressDialog dialog;
	private LinearLayout home_ad_linear_dot;
	private MyViewPage home_ad_vp;
	public int cityCurrentItem = 0;
	private LinearLayout home_city_linear_dot;// 小點容器
	private MyViewPage home_select_vp;// 分类容器
	private MyViewPagerAdapter viewadapter;

	/**
	 * Key returned by app.events.addEvent; an empty string means no listener is registered, which
	 * removeEvents relies on to skip removal.
	 */
	private String event_data_key = "";
	private MyListView listvew_travel;
	private MyGridView gridView_advice_video;
	private MyListView listview_travel_note;
	private MyListView listview_happy_travel_shanxi;
	private RelativeLayout advice_video_relative;
	private RelativeLayout travel_news_relative;
	private RelativeLayout travel_note_relative;
	private TextView happy_travel_txt;
	private View viewpager;
	/**
	 * Page size for the business list, sent with every request and compared against the server
	 * total to decide whether load-more stays on.
	 */
	private int maxlength = 8;
	/**
	 * Current business-list page: reset to 1 on refresh and city change, increased by load-more,
	 * and read by the handler to replace or append.
	 */
	private int pageNumber = 1;
	/**
	 * Starts empty and is handed to the adapter in initView; the handler later swaps or extends it
	 * and passes it again through setData.
	 */
	private ArrayList<GoodsJSONPojo> happyList = new ArrayList<GoodsJSONPojo>();
	private String netAddress;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// On first creation the view is inflated and everything is loaded. On later calls the kept
		// view is detached from its old parent first, because Android refuses to add a view that
		// already has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragent_home, null);
			backpress = (RelativeLayout) view.findViewById(R.id.backpress);
			app = (MyApplication) getActivity().getApplicationContext();
			// Read from JsonData's stored value; the city id comes from the app-wide
			// MyApplication.cityId.
			proId = JsonData.getProid(getActivity());
			cityId = MyApplication.cityId;
			areaId = "";
			initView();
			initTitle(false);
			// With no stored province id, the province is first looked up by name; the
			// QUERYCITYBYNAME_CODE branch of the handler then stores the id and calls initData, so
			// the index load waits for that lookup.
			if ("".equals(proId)) {
				initCityData("陕西省");
			} else {
				initData(proId, cityId, areaId);
			}
			// Builds the category pager from local resources; no request is made.
			initClassData();
			// Starts the first page of the business list alongside the index load, with proId as
			// it stands at this moment, which is still empty while the name lookup is pending.
			initHappyTravelData("", "", "", "", 1, proId, cityId, areaId, "", maxlength, pageNumber);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Runs on every onCreateView, including reuse of the kept view; addEvents clears any
		// earlier registration first, so one listener at most stays registered.
		addEvents();
		return view;
	}

	@Override
	public void onDestroy() {
		// The city listener is application-wide; it goes with the fragment and comes back with its
		// view.
		removeEvents();
		super.onDestroy();
	}

	/**
	 * Does nothing when no key is held, and clears the key after removal so a second call is also
	 * a no-op.
	 */
	private void removeEvents() {
		if (!event_data_key.equals("")) {
			app.events.removeEvent(event_data_key);
			event_data_key = "";
		}

	}

	/**
	 * Registers the city-change listener under a new key and keeps that key for removeEvents.
	 */
	private void addEvents() {
		removeEvents();
		event_data_key = app.events.addEvent("EVENT_HOME_MESSAGE",
				new MessageListener<String>() {
					@Override
					public void onSendMessage(String obj) {
						// 接收傳遞過來的值
						if (obj.equals("area")) {
							cityId = MyApplication.cityId;
							gridView.setVisibility(View.GONE);
						} else {
							cityId = obj;
							gridView.setVisibility(View.VISIBLE);
							initTitle(true);
						}
                        // Both sections reload for the new city. The business list restarts at
                        // page 1 with the screen's page size.
                        pageNumber = 1;
                        initData(proId, cityId, areaId);
                        initHappyTravelData("","", "", "", 1,proId,cityId,areaId,"",maxlength,pageNumber);

					}
				});
	}

	/**
	 * Copies the app-wide name into the left title text.
	 */
	private void initTitle(boolean flag) {
		title_txt_left.setText(MyApplication.name);
	}

	/**
	 * Finds views, wires clicks and sets the share text. It must run before initData and the
	 * business-list load, because the handler writes to the views and the adapter set up here.
	 */
	private void initView() {
		happy_travel_txt = (TextView) view.findViewById(R.id.happy_travel_txt);
		// 設置要分享的內容
		shareContent = "陕西，一个有着十三朝历史的古都，一个您来了就不再想离开的“王朝”；"
				+ "临仙神往尘世飞天外，" + "入境情真景满胸怀。" + "大陕西欢迎您！";
		shareTitle = "陕西旅游 ";
		RelativeLayout backpress = (RelativeLayout) view.findViewById(R.id.backpress);
		backpress.setOnClickListener(this);
		backtop = (ImageView) view.findViewById(R.id.backtop);
		backtop.setOnClickListener(this);
		view.findViewById(R.id.seacher_img).setOnClickListener(this);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		seacher_edit = (EditText) view.findViewById(R.id.seacher_edit);
		title_txt_center = (TextView) view.findViewById(R.id.title_txt_center);
		// The setText two lines below replaces this text, so the travel string is what shows.
		title_txt_center.setText(getString(R.string.main_home));
		title_txt_left = (TextView) view.findViewById(R.id.title_txt_left);
		title_txt_center.setText(getString(R.string.travel));
		title_img_left = (ImageView) view.findViewById(R.id.title_img_left);

		ImageView title_right_img = (ImageView) view
				.findViewById(R.id.showimg);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(this);
		pullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		gridView = (MyGridView) view.findViewById(R.id.gridView);
		home_city_linear_dot = (LinearLayout) view.findViewById(R.id.home_city_linear_dot);
		home_select_vp = (MyViewPage) view.findViewById(R.id.home_select_vp);
		// Keeps the ImagePlay helper's current item and dot in step when the user swipes the
		// category pager.
		home_select_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				imagePlay.CurrentItem = position;
				imagePlay.setCurDot(position);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});

		listvew_travel = (MyListView) view.findViewById(R.id.listview);
		gridView_advice_video = (MyGridView) view.findViewById(R.id.gridView_advice_video);
		listview_travel_note = (MyListView) view.findViewById(R.id.listview_travel_note);
		listview_happy_travel_shanxi = (MyListView) view.findViewById(R.id.listview_happy_travel_shanxi);
		// Hidden, so changing city goes through the backpress view, which opens the same city
		// screen.
		view.findViewById(R.id.city_more).setVisibility(View.GONE);

		advice_video_relative = (RelativeLayout) view.findViewById(R.id.advice_video_relative);
		advice_video_relative.setOnClickListener(this);

		travel_note_relative = (RelativeLayout) view.findViewById(R.id.travel_note_relative);
		travel_note_relative.setOnClickListener(this);

		travel_news_relative = (RelativeLayout) view.findViewById(R.id.travel_news_relative);
		travel_news_relative.setOnClickListener(this);

		viewpager = view.findViewById(R.id.viewpager);
		// Eight category views send their clicks to onClick, where each id starts its own screen
		// with its own extras.
		view.findViewById(R.id.food_scenery_item).setOnClickListener(this);
		view.findViewById(R.id.food_delicious_item).setOnClickListener(this);
		view.findViewById(R.id.food_hotel_item).setOnClickListener(this);
		view.findViewById(R.id.food_shopping_item).setOnClickListener(this);
		view.findViewById(R.id.food_travel_item).setOnClickListener(this);
		view.findViewById(R.id.food_fun_item).setOnClickListener(this);
        view.findViewById(R.id.cultrue_item).setOnClickListener(this);
		view.findViewById(R.id.road_line_item).setOnClickListener(this);

		// The adapter is made with the still-empty list; the handler fills it once the first
		// business reply arrives.
		happyTravelAdapter = new HappyTravelAdapter(getActivity(), happyList);
		listview_happy_travel_shanxi.setAdapter(happyTravelAdapter);
	}

	/****
	 * 初始化数据
	 */
	private void initData(String provId, String cityId, String areaId) {
		// A new dialog is made for each call, and the field points at the latest one. The
		// INDEX_CODE branch dismisses whichever dialog the field holds when the response is
		// handled.
		dialog = new MyProgressDialog(getActivity(), "");
		dialog.show();
		String netAddress = "http://app.tourism.example/app/information!appIndex";
		// Built in the "/&key=value" form that every request here uses; an empty id is sent as an
		// empty value.
		String params = "/&provId=" + provId + "&cityId=" + cityId + "&areaId=" + areaId;
		// The callback only parses enough to choose a code, then hands the raw string to handler,
		// which updates the views.
		HttpHelper.doPostAsyn(netAddress, params, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// A null, empty or unreadable response goes to -1 as a network failure.
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message = new Message();
						// A reply without a "data" key goes out as -1 but still carries its body,
						// so the -1 branch can show its "message" field.
						if (jsonObject.has("data")) {
							message.what = Config.INDEX_CODE;
						} else {
							message.what = -1;
						}
						message.obj = result;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure sends plain text rather than JSON, so the -1 branch
						// fails to parse it and shows its fixed toast instead.
						handler.sendMessage(handler.obtainMessage(-1, "网络或数据异常"));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(-1, "网络或数据异常"));
				}
			}
		});

	}
	/****
	 * 初始化城市数据
	 */
	private void initCityData(String keywords) {
		// Looks up a province by name. Unlike initData, an empty reply or a parse failure sends no
		// message, so initData is not called and no dialog opens.
		String netAddress = "http://app.tourism.example/app/city!getProvByProvName";
		String params = "/&keywords=" + keywords;
		HttpHelper.doPostAsyn(netAddress, params, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message = new Message();
						if (jsonObject.has("data")) {
							message.what = Config.QUERYCITYBYNAME_CODE;
						} else {
							message.what = -1;
						}
						message.obj = result;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/***
	 * 初始化分类数据
	 */
	private void initClassData() {
		// Eight fixed category entries, each an icon and a label; the loop index picks the pair
		// through the switch.
		ArrayList<TestPojo> classList = new ArrayList<TestPojo>();
		for (int i = 0; i < 8; i++) {
			TestPojo pojo;
			switch (i) {
				case 0:
					pojo = new TestPojo(R.drawable.jid_icon, getString(R.string.food_scenery));
					break;
				case 1:
					pojo = new TestPojo(R.drawable.ms_icon, getString(R.string.food_delicious));
					break;
				case 2:
					pojo = new TestPojo(R.drawable.jd_icon, getString(R.string.food_hotel));
					break;
				case 3:
					pojo = new TestPojo(R.drawable.gw_icon, getString(R.string.food_shopping));
					break;
				case 4:
					pojo = new TestPojo(R.drawable.cx_icon, getString(R.string.food_travel));
					break;
				case 5:
					pojo = new TestPojo(R.drawable.yl_icon, getString(R.string.food_fun));
					break;
                case 6:
                    pojo = new TestPojo(R.drawable.wh_icon, getString(R.string.cultrue));
                    break;
                case 7:
                    pojo = new TestPojo(R.drawable.xl_icon, getString(R.string.road_line));
                    break;

				default:
					pojo = new TestPojo(R.drawable.yl_icon, getString(R.string.road_line));
					break;
			}

			classList.add(pojo);
		}

		ArrayList<GridView> array = new ArrayList<GridView>();
		// 获取分的页数
		int size = classList.size() / 8;
		int remainder = classList.size() % 8;
		if (remainder != 0) {
			size += 1;
		}
		// 对页数进行循环
		for (int i = 0; i < size; i++) {
			// 新建需要装到viewpage的gridview
			GridView classPage = new GridView(getActivity());
			// 创建每页的数据
			SelectClassGridAdapter classAdapter = new SelectClassGridAdapter(getActivity(),classList,i);
			// 设置适配器
			classPage.setAdapter(classAdapter);
			// 设置展示列
			classPage.setNumColumns(4);
			// 设置选中背景
			classPage.setSelector(R.drawable.transport_shap);
			// 将每页装到list集合中
			array.add(classPage);
		}
		viewadapter = new MyViewPagerAdapter(getActivity(), array);
		home_select_vp.setAdapter(viewadapter);
		// Ties the pager, its adapter and the dot container together, using the two drawables for
		// plain and current dots.
		imagePlay = new ImagePlay(getActivity(), home_select_vp, viewadapter,
				home_city_linear_dot, R.drawable.type_circle,
				R.drawable.type_circle_now);
		imagePlay.sendMessage(1);

	}

	/****
	 * 初始化区数据
	 */
	private void initArea(String cityId) {
		// Requests the areas of a city; the reply comes back under QUERYAREA_CODE.
		String netAddress = "http://app.tourism.example/app/city!queryArea";
		String params = "/&cityId=" + cityId;
		HttpHelper.doPostAsyn(netAddress, params, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message = new Message();
						if (jsonObject.has("data")) {
							message.what = Config.QUERYAREA_CODE;
						} else {
							message.what = -1;
						}
						message.obj = result;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * 咨询
	 */
	private void initTravelData(String year, String month, String keywords,
			String provId, String cityId, String areaId) {
		String netAddress = "http://app.tourism.example/app/information!queryNewsList";
		String params = "/&year=" + year + "&month=" + month + "&keywords="
				+ keywords + "&provId=" + provId + "&cityId=" + cityId
				+ "&areaId=" + areaId + "&maxlength=6&pageNumber=1";
		// This replaces the string built above, so only page size 6 and page 1 reach the server
		// and the method's arguments are not sent.
		params = "/&maxlength=6&pageNumber=1";
		HttpHelper.doPostAsyn(netAddress, params, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message = new Message();
						if (jsonObject.has("data")) {
							// The handler has no case for this code, so the message falls to its
							// default branch.
							message.what = Config.QUERYNEWSLIST_CODE;
						} else {
							message.what = -1;
						}
						message.obj = result;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 游记
	 */
	private void initTravelNoteData(String personal, String userKey,
			String keywords, String provId, String state) {
		String netAddress = "http://app.tourism.example/app/information!queryNoteList";
		String params = "/&personal=" + personal + "&userKey=" + userKey
				+ "&keywords=" + keywords + "&provId=" + provId + "&state="
				+ state + "&maxlength=1&pageNumber=1";
		// As in initTravelData, this replaces the string above, so only page size 1 and page 1 are
		// sent.
		params = "/&maxlength=1&pageNumber=1";
		HttpHelper.doPostAsyn(netAddress, params, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message = new Message();
						if (jsonObject.has("data")) {
							// The handler has no case for this code either, so the message falls
							// to its default branch.
							message.what = Config.QUERYNOTELIST_CODE;
						} else {
							message.what = -1;
						}
						message.obj = result;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 乐享陕西
	 */
	private void initHappyTravelData(String item, String attr, String avalue,
			String keywords, int status, String provId, String cityId,
			String areaId, String sort,int maxlength,int pageNumber) {
		// The business list is requested with status 1 and empty item, attribute, keyword and sort
		// filters; the ids and paging values come from the arguments.
		String netAddress = "http://app.tourism.example/app/business!queryList";
		String params = "/&item=" + item + "&attr=" + attr + "&avalue="
				+ avalue + "&keywords=" + keywords + "&status=" + status
				+ "&provId=" + provId + "&cityId=" + cityId + "&areaId="
				+ areaId + "&sort=" + sort + "&maxlength="+maxlength+"&pageNumber="+pageNumber;

		HttpHelper.doPostAsyn(netAddress, params, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				if (result != null && !result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message = new Message();
						if (jsonObject.has("data")) {
							message.what = Config.QUERYBUSINESSLIST_CODE;
						} else {
							message.what = -1;
						}
						message.obj = result;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids with no case fall to default and do nothing.
		switch (v.getId()) {
			case R.id.backtop:
				scrollView.smoothScrollTo(0, 0);
				break;
			case R.id.seacher_img:
				Intent seach = new Intent(getActivity(), FoodAroundActivity.class);
				// The search text is passed as the "seach" extra, even when empty.
				seach.putExtra("seach", seacher_edit.getText().toString());
				startActivity(seach);
				break;
			case R.id.backpress:
				startActivity(new Intent(getActivity(), SelectCityActivity.class));
				break;
			case R.id.showimg:

				// Sharing needs the banner list from the INDEX_CODE branch, which also sets
				// shareDataLoaded and shareUrl. Until then only a toast is shown. The image is a
				// randomly chosen banner path appended to the site root.
				if (shareDataLoaded && adList != null && adList.size() > 0) {
					// The random index selects one of the loaded banners, whose image path is
					// appended to the site root below.
					int randomNum = RandomNumUtils.getRandomNumber(adList.size(),
							shareDataLoaded);
                    shareImageUrl = "http://app.tourism.example/"
                            + adList.get(randomNum).getImgpath();
                    ShowUtils utils = new ShowUtils(getActivity());
                    utils.share(shareTitle, shareUrl, shareContent,
                            shareImageUrl);
                } else {
                    CustomToast.showShortToast(getActivity(), "正在获取分享数据...");
                }
				break;
			case R.id.city_more:	//切换城市
				startActivity(new Intent(getActivity(), SelectCityActivity.class));
				break;
			case R.id.food_scenery_item:	//景色
				// Category screens all open FoodActivity with a title, an item code and a mark;
				// shopping, travel and fun also pass a type.
				Intent sceneryIntent = new Intent(getActivity(), FoodActivity.class);
				sceneryIntent.putExtra("title", getActivity().getString(R.string.food_scenery));
				sceneryIntent.putExtra("item", "YOU");
				sceneryIntent.putExtra("mark","youlist");
				startActivity(sceneryIntent);
				break;
			case R.id.food_delicious_item:		//美食
				Intent deliciousIntent = new Intent(getActivity(), FoodActivity.class);
				deliciousIntent.putExtra("title", getActivity().getString(R.string.food_delicious));
				deliciousIntent.putExtra("item", "CHI");
				deliciousIntent.putExtra("mark","chilist");
				startActivity(deliciousIntent);
				break;
			case R.id.food_hotel_item:	//酒店
				Intent hotelIntent = new Intent(getActivity(), FoodActivity.class);
				hotelIntent.putExtra("title", getActivity().getString(R.string.food_hotel));
				hotelIntent.putExtra("mark","zhulist");
				hotelIntent.putExtra("item", "ZHU");
				startActivity(hotelIntent);
				break;
			case R.id.food_shopping_item:	//购物
				Intent shoppingIntent = new Intent(getActivity(), FoodActivity.class);
				shoppingIntent.putExtra("type", "shop");
				shoppingIntent.putExtra("item", "GOU");
				shoppingIntent.putExtra("mark","goulist");
				shoppingIntent.putExtra("title", getActivity().getString(R.string.food_shopping));
				startActivity(shoppingIntent);
				break;
			case R.id.food_travel_item:		//出行
				Intent travelIntent = new Intent(getActivity(), FoodActivity.class);
				travelIntent.putExtra("title", getActivity().getString(R.string.food_travel));
				travelIntent.putExtra("type", "travel");
				travelIntent.putExtra("item", "XING");
				travelIntent.putExtra("mark","xinglist");
				startActivity(travelIntent);
				break;
			case R.id.food_fun_item:	//娱乐
				Intent funIntent = new Intent(getActivity(), FoodActivity.class);
				funIntent.putExtra("title", getActivity().getString(R.string.food_fun));
				funIntent.putExtra("type","fun");
				funIntent.putExtra("item", "YU");
				funIntent.putExtra("mark","yulist");
				startActivity(funIntent);
				break;
			case R.id.cultrue_item:	//文化
				startActivity(new Intent(getActivity(), CultureActivity.class));
				break;
			case R.id.road_line_item:	//路线
				startActivity(new Intent(getActivity(), TravelLineOneStep.class));
				break;

			case R.id.travel_news_relative:
				startActivity(new Intent(getActivity(),TravelNewsActivity.class));
				break;
			case R.id.advice_video_relative:
				startActivity(new Intent(getActivity(), AdviceVideoActivity.class));
				break;
			case R.id.travel_note_relative:
				startActivity(new Intent(getActivity(),MyTravelsActivity.class));
				break;

			default:
				break;
		}
	}

	/**
	 * Every request callback posts the raw response string here. Because this Handler is built
	 * while the fragment is constructed, results are handled on that thread's looper, where the
	 * views below may be touched. Codes: QUERYCITYBYNAME_CODE province lookup, INDEX_CODE home
	 * index, QUERYAREA_CODE areas, QUERYBUSINESSLIST_CODE business list, -1 response without
	 * "data" or a failed index request.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every send site puts a String in obj, either the reply body or a fixed text, so this
			// cast holds for all codes.
			String result = (String) msg.obj;
			switch (msg.what) {
				//获取区数据
				case Config.QUERYAREA_CODE:
					try {
						JSONObject cityObject = new JSONObject(result);
						if (cityObject.has("data")) {
							JSONObject areaObject = cityObject.getJSONObject("data");
							areaObject.getString("provinceName");
							areaObject.getJSONArray("arealist");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case Config.QUERYCITYBYNAME_CODE:
					try {
						JSONObject resultObject = new JSONObject(result);
						// Stores the province id found by name, so later reloads use it, then
						// starts the index load that waited for it.
						JSONObject cityObject = resultObject.getJSONObject("data");
						proId = cityObject.getString("id");
						initData(proId, cityId, areaId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case Config.INDEX_CODE:
					try {
						JSONObject res = new JSONObject(result);
						// Read first; a missing "shareurl" throws before any section is updated
						// and jumps to the dialog dismissal.
						shareUrl = "http://app.tourism.example"+res.getString("shareurl");
						JSONObject resObject = res.getJSONObject("data");
						//广告部分
						JSONArray bannerArray = resObject.getJSONArray("banner");
						// An empty banner array hides the ad pager and leaves shareDataLoaded and
						// adList unchanged, so sharing keeps using any earlier banners.
						if(bannerArray.length() <= 0){
							viewpager.setVisibility(View.GONE);
						}else{
							viewpager.setVisibility(View.VISIBLE);
							try {
								// Each banner entry is mapped to an AdJSONPojo. If mapping throws,
								// shareDataLoaded keeps its earlier value and the other sections
								// still load.
								adList = DataToObject.ToObj(bannerArray,
										AdJSONPojo.class);
								shareDataLoaded = true;
								// Shows the banners, starting from the first one.
								AdPayer adPayer = new AdPayer(getActivity(),
										adList);
								adPayer.adShow(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						//咨询部分
						JSONArray newsArray = resObject.getJSONArray("news");
						// Each section hides its header and list when its array is empty, and shows
						// them again when it has entries. A missing key throws JSONException and
						// skips every later section.
						if(newsArray.length() > 0){
							ArrayList<NewsPojo> newslist = JsonData.jsonNews(newsArray);
							TravelNewsAdapter travelNewsAdapter = new TravelNewsAdapter(getActivity(),newslist);
							listvew_travel.setAdapter(travelNewsAdapter);
							travel_news_relative.setVisibility(View.VISIBLE);
							listvew_travel.setVisibility(View.VISIBLE);
						}else {
							travel_news_relative.setVisibility(View.GONE);
							listvew_travel.setVisibility(View.GONE);
						}

						//视频部分
						JSONArray videoArray = resObject.getJSONArray("video");
						if(videoArray.length() > 0){
							ArrayList<VideoJSONPojo> videolist = JsonData.jsonVideo(videoArray);
							HomeAdviceVideoAdapter adviceVideoAdapter = new HomeAdviceVideoAdapter(getActivity(),videolist);
							gridView_advice_video.setAdapter(adviceVideoAdapter);
							advice_video_relative.setVisibility(View.VISIBLE);
							gridView_advice_video.setVisibility(View.VISIBLE);
						}else {
							advice_video_relative.setVisibility(View.GONE);
							gridView_advice_video.setVisibility(View.GONE);
						}

						//游记部分
						JSONArray noteArray = resObject.getJSONArray("note");
						if(noteArray.length() > 0){
							ArrayList<TravelNotePojo> list = JsonData.jsonNote(noteArray);
							MyTravelsAdapter travelNoteAdapter = new MyTravelsAdapter(getActivity(), list);
							listview_travel_note.setAdapter(travelNoteAdapter);
							travel_note_relative.setVisibility(View.VISIBLE);
							listview_travel_note.setVisibility(View.VISIBLE);
						}else {
							travel_note_relative.setVisibility(View.GONE);
							listview_travel_note.setVisibility(View.GONE);
						}


						//城市切换部分
						JSONArray areasArray = resObject.getJSONArray("areas");
						// With three or more entries in "areas", the grid lists the third entry's
						// "area" items with area ids; otherwise it lists the first entry's "city"
						// items with city ids. For example, an array of length 2 uses index 0. An
						// empty array makes getJSONObject(0) throw, so the grid keeps its old
						// adapter.
						ArrayList<SortPojo> citys = new ArrayList<>();
						if(areasArray.length() >= 3){
							JSONObject object = areasArray.getJSONObject(2);
							JSONArray areaArray = object.getJSONArray("area");
							for(int j=0;j<areaArray.length();j++){
								JSONObject cityobject = areaArray.getJSONObject(j);
								SortPojo pojo = new SortPojo();
								pojo.setName(cityobject.getString("name"));
								pojo.setAreaId(cityobject.getString("id"));
								citys.add(pojo);
							}
						}else{
							JSONObject object = areasArray.getJSONObject(0);
							JSONArray cityArray = object.getJSONArray("city");
							for(int j=0;j<cityArray.length();j++){
								JSONObject cityobject = cityArray.getJSONObject(j);
								SortPojo pojo = new SortPojo();
								pojo.setName(cityobject.getString("name"));
								pojo.setCityId(cityobject.getString("id"));
								citys.add(pojo);
							}

						}

						// A new adapter is built on every index load, replacing the grid's earlier
						// one.
						HomeCityAdapter recentCityadapter = new HomeCityAdapter(getActivity(),citys);
						gridView.setAdapter(recentCityadapter);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// Placed after the catch, so the progress dialog closes even when parsing
					// failed partway through.
					dialog.dismiss();
					break;
				//请求失败
				case -1:
					// A server reply without "data" carries JSON with a "message" field, which is
					// shown; plain-text failures land in the catch and show the fixed toast.
					try {
						JSONObject object = new JSONObject(result);
						CustomToast.showShortToast(getActivity(), object.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
						CustomToast.showShortToast(getActivity(), "网络或数据异常");
					}
					// A failed index load closes the progress dialog that initData opened.
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				//获取乐享陕西
				case Config.QUERYBUSINESSLIST_CODE:
					try {
						JSONObject reObject = new JSONObject(result);
						// JsonData parses the page's items and the server's total count from the
						// same reply.
						ArrayList<GoodsJSONPojo> list = JsonData.jsonGoods(reObject);
						int total = JsonData.totalSize(reObject);
						// Page 1 replaces the list; an empty one also hides the section header, and
						// a non-empty one shows it again. Later pages append. pageNumber is read when
						// the response arrives, so it reflects the latest refresh or load-more.
						if(pageNumber == 1){
							if(list.size() == 0){
								happy_travel_txt.setVisibility(View.GONE);
							}else{
								happy_travel_txt.setVisibility(View.VISIBLE);
							}
							// Swaps the field to the new list, which the adapter receives through
							// setData below.
							happyList = list;
						}else {
							happyList.addAll(list);
						}
						happyTravelAdapter.setData(happyList);
						happyTravelAdapter.notifyDataSetChanged();
						// Load-more stops once every item has arrived. For example, a total of 20
						// with maxlength 8 gives pages of 8, 8 and 4; after the third page the
						// adapter holds 20 and loading is switched off; a reply that leaves fewer
						// shown switches it on again.
						if (total == happyTravelAdapter.getCount()) {
							pullToRefreshLayout.setLoadmoreable(false);
						} else {
							pullToRefreshLayout.setLoadmoreable(true);
						}
					}catch (JSONException e){
						e.printStackTrace();
					}
					break;

				default:

					break;
			}

		}
	};

	/**
	 * Waits 1000 ms on a Handler bound to the calling thread's looper, then reloads the index and
	 * the first business page.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 千万别忘了告诉控件刷新完毕了哦！
				pageNumber = 1;
                initData(proId, cityId, areaId);
                initHappyTravelData("","", "", "", 1,proId,cityId,areaId,"",maxlength,pageNumber);
				// Signals completion right after the requests are sent, before their replies
				// arrive.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	/**
	 * Waits 1000 ms, then requests the next page; after the first load pageNumber goes from 1 to
	 * 2, and the handler appends that reply.
	 */
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNumber++;
                initHappyTravelData("","", "", "", 1,proId,cityId,areaId,"",maxlength,pageNumber);
				// Signals completion right away; the new rows appear when the handler processes
				// the reply.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

}
