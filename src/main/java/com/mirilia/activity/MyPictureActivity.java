/*
 * Shows the signed-in user's pictures in a pull-to-refresh list, filtered by one of six category
 * tabs whose type code is sent with each page request. Tab clicks, pull-down, pull-up and the
 * "deleterefreshmsg" event all set the shared type and pageNumber fields and then call initData.
 * initData posts the request, and its callback only sends message codes to the handler, which
 * updates the adapter and the load-more switch. initView must run before initData because the
 * callback and handler use temparrayList, the adapter and the refresh layout that it creates. The
 * event listener registered in initView is removed in onDestroy.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotro.message.MessageListener;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.adapter.MypictureListViewAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的图片界面
 */
public class MyPictureActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * The cursor view under the tabs, moved by changeCursorIndex.
	 */
	private View index;
	/**
	 * Width of one tab slot, one sixth of the screen width.
	 */
	private int offset;
	/**
	 * Slot the cursor currently sits in, 0 to 5, used as the start of the next cursor animation.
	 */
	private int currIndex;
	private LinearLayout food_scenery_linear,food_delicious_linear,food_hotel_linear,food_travel_linear,food_shopping_linear,food_fun_linear;
	/**
	 * Category code sent as Item; it starts as "YOU", the tab at slot 0, which matches the
	 * cursor's start position of 0.
	 */
	private String type="YOU";
	/**
	 * One-based page number; page 1 replaces the rows and higher pages append to them.
	 */
	private int pageNumber=1;
	
	private PullableListView listView ;
	/**
	 * temparrayList holds the last parsed page, which the handler reads when a 100007 or 100008
	 * message arrives.
	 */
	private ArrayList<HashMap<String, String>> arrayList,temparrayList;
	private MypictureListViewAdapter listviewAdapter ;
	private MyApplication application;
	private PullToRefreshLayout ptrl;
	/**
	 * Key returned by addEvent, kept so onDestroy can remove the same listener.
	 */
	private String deleteRefreshKey;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * 100001 is an empty page, 100002 and 100003 turn load-more on or off, 100007 replaces rows,
	 * 100008 appends them and -100003 reports failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100001:
				ptrl.setLoadmoreable(false);
				CustomToast.showShortToast(MyPictureActivity.this, "已加载全部");
				// An empty first page clears rows left over from the previous tab, while an empty
				// later page keeps what is already shown.
				if(pageNumber==1){
					listviewAdapter.clearData();
				}
				break;
			case 100002:				
				ptrl.setLoadmoreable(true);
				break;
			case 100003:
				ptrl.setLoadmoreable(false);
				break;
			case 100007:
				listviewAdapter.setData(temparrayList);
				break;
			case 100008:
				listviewAdapter.setLoadMoreData(temparrayList);
				break;
			case -100003:
				CustomToast.showShortToast(MyPictureActivity.this, "获取数据失败");				
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_picture);
		initView();
		initData();
	}	
	
	/**
	 * 通过接口获取数据
	 */
	 private void initData(){
		String pathString = "http://travel.example/app/account!queryPicturelist";
		// The user id is read from preferences on every call and defaults to empty; type and
		// pageNumber are read at call time, so callers set them before calling.
		String param = "/&userKey="+AppSettings.getPrefString(MyPictureActivity.this, "userid", "")+"&Item="+type+"&pageNumber="+pageNumber;
		HttpHelper.doPostAsyn(pathString, param, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// A state of "1" means success; any other value only shows a failure toast and
				// leaves the rows and the load-more switch as they are.
				String state=ParseDatas.parseNetDataState(result).get("state").toString();
				if("1".equals(state)){
					temparrayList.clear();
					// The field is replaced by the newly parsed list, and the handler reads
					// whatever the field holds when it processes the message.
					temparrayList = ParseDatas.myPictrue(result);
					if(temparrayList.size()>0){
						if(pageNumber==1){
							handler.sendEmptyMessage(100007);
						}else{
							handler.sendEmptyMessage(100008);
						}
					}else{
						handler.sendEmptyMessage(100001);
					}
					try {
						// totalSize is compared with pageNumber, so it acts as a page count: with
						// totalSize 3, page 2 keeps load-more on and page 3 turns it off. If the
						// reply has no totalSize, the exception is swallowed and the switch is
						// left unchanged.
						int totalSize = new JSONObject(result).getInt("totalSize");
						if(pageNumber<totalSize){
							handler.sendEmptyMessage(100002);
						}else{
							handler.sendEmptyMessage(100003);
						}
					} catch (Exception e) {}
				}else{
					handler.sendEmptyMessage(-100003);
				}
				
			}
		});
	 }

	@SuppressWarnings("deprecation")
	private void initView() {	
		// Created before any request, because the callback calls clear on it.
		temparrayList = new ArrayList<HashMap<String,String>>();
		// Computed once here so that any later tab click can animate the cursor.
		getOffset();
		//获取全局变量
		application = (MyApplication) getApplicationContext();
		//===============顶部标题栏布局=============
		View titleLinearLayout = findViewById(R.id.title);
		// Clicks are routed to onClick, which dispatches on the view id.
		titleLinearLayout.findViewById(R.id.backpress).setOnClickListener(this);
		findViewById(R.id.title_right_img).setVisibility(View.INVISIBLE);
		TextView titleTxt = (TextView)titleLinearLayout.findViewById(R.id.title_txt_center);
		titleTxt.setText("我的图片");
		
		food_delicious_linear=(LinearLayout)findViewById(R.id.food_delicious_linear);
		food_hotel_linear=(LinearLayout)findViewById(R.id.food_hotel_linear);
		food_travel_linear=(LinearLayout)findViewById(R.id.food_travel_linear);
		food_shopping_linear=(LinearLayout)findViewById(R.id.food_shopping_linear);
		food_fun_linear=(LinearLayout)findViewById(R.id.food_fun_linear);
		
		food_scenery_linear=(LinearLayout)findViewById(R.id.food_scenery_linear);				
		findViewById(R.id.backtop).setOnClickListener(this);
		food_hotel_linear.setOnClickListener(this);
		food_travel_linear.setOnClickListener(this);		
		food_delicious_linear.setOnClickListener(this);
		food_shopping_linear.setOnClickListener(this);
		food_fun_linear.setOnClickListener(this);
		food_scenery_linear.setOnClickListener(this);
		index = findViewById(R.id.index);
	
		//界面adapter加入数组
		arrayList = new ArrayList<HashMap<String, String>>();
		listView = (PullableListView) findViewById(R.id.list);
		ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		// The adapter starts on an empty list; rows arrive later through setData or
		// setLoadMoreData.
		listviewAdapter = new MypictureListViewAdapter(this, arrayList);
		//界面加入adapter
		listView.setAdapter(listviewAdapter);
		
		//收到刷新消息时重新加载数据
		deleteRefreshKey = application.events.addEvent("deleterefreshmsg", new MessageListener<String>() {
			@Override
			public void onSendMessage(String s) {
				// A delete reloads the list from its first page, which replaces the rows.
				pageNumber=1;
				initData();
			}
		});
	}
	
	/**
	 * 计算屏幕宽度，分取
	 */

	
	public void getOffset() {
		Display currDisplay = getWindowManager().getDefaultDisplay();
		int screenW = currDisplay.getWidth();
		// For example, a screen 1080 px wide gives an offset of 180, so slot 3 starts at x 540.
		offset = screenW / 6;
	}

	private void changeCursorIndex(int curPager) {
		// Slides from the current slot to the new one; with an offset of 180, moving from slot 1
		// to slot 4 goes from x 180 to x 720.
		Animation animation = new TranslateAnimation(
				offset * currIndex, offset * curPager,
				0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(200);
		// Stored so that the next animation starts from where this one ends.
		currIndex = curPager;
		index.startAnimation(animation);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.food_scenery_linear:	
			// Each tab reloads only when its type differs from the current one, so tapping the
			// active tab does nothing; otherwise it moves the cursor, switches the type and
			// restarts at page 1.
			if(!type.equals("YOU")){
				changeCursorIndex(0);
				type="YOU";
				pageNumber=1;
				initData();
			}
			break;
		case R.id.food_delicious_linear:			
			if(!type.equals("CHI")){
				changeCursorIndex(1);
				type="CHI";
				pageNumber=1;
				initData();
			}
			break;
		case R.id.food_hotel_linear:					
			if(!type.equals("ZHU")){
				changeCursorIndex(2);
				type="ZHU";
				pageNumber=1;
				initData();
			}
			break;
		case R.id.food_travel_linear:			
			if(!type.equals("XING")){
				changeCursorIndex(3);
				type="XING";
				pageNumber=1;	
				initData();
			}
			break;
		case R.id.food_shopping_linear:			
			if(!type.equals("GOU")){
				changeCursorIndex(4);
				type="GOU";
				pageNumber=1;
				initData();
			}
			break;
		case R.id.food_fun_linear:			
			if(!type.equals("YU")){
				changeCursorIndex(5);
				type="YU";
				pageNumber=1;
				initData();
			}
			break;							
		case R.id.backtop:
			// Jumps to the first row without reloading.
			listView.setSelection(0);
		break;
		case R.id.backpress:
			finish();
		break;
		default:
			break;
		}

	}
	
	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		
		default:
			break;
		}		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNumber=1;
				initData();
				stopState();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNumber+=1;
				initData();	
				stopState();
			}
		}, 1000);
	}
	
	/**
	 * Both indicators are ended because the same helper serves both gestures.
	 */
	private void stopState() {
		ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
		ptrl.loadmoreFinish(PullToRefreshLayout.SUCCEED);		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops delete events from reaching this activity after it is
		// destroyed.
		application.events.removeEvent(deleteRefreshKey);
	}
}
