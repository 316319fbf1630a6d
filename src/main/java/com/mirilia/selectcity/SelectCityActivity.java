/*
 * Runs the city picker screen. On start it asks the server for the cities under
 * JsonData.getProid's province id, and it asks again for cities or areas when EVENT_CITY_MESSAGE
 * or EVENT_AREA_MESSAGE arrives on the application's event bus. Each POST goes through HttpUtils
 * with a request code. The reply reaches progressMessage, which parses it into SortPojo rows,
 * swaps them into the SelectCityAdapter and dismisses the progress dialog. Bus listeners are added
 * in onCreate and removed in onDestroy by the keys the bus returned.
 */
package com.mirilia.selectcity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvotro.message.MessageListener;
import com.norvotro.sortlist.view.SideBar;
import com.norvotro.util.AppSettings;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.activity.MainAcitity;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the cities of a province, or the areas of a city. Each request code (QUERYPROVINCE_CODE,
 * QUERYCITY_CODE, QUERYAREA_CODE) picks its branch in progressMessage.
 */
public class SelectCityActivity extends BaseActivity implements View.OnClickListener {
	private ArrayList<SortPojo> sourceDataList = new ArrayList<SortPojo>();
	private SideBar sideBar;
	private SelectCityAdapter adapter;
	private ListView select_city_lv;
	private MyProgressDialog dialog;
	private TextView select_city_searching_input;
	private MyApplication app;
	/**
	 * Public and static, so a single hot-city list is shared by every instance and by other
	 * classes.
	 */
	public static ArrayList<SortPojo> hotList = new ArrayList<SortPojo>();
	/**
	 * An empty key means no listener is registered; removeEvents sets each key back to empty after
	 * removing it.
	 */
	private String event_city_key="";
	private String event_area_key="";
	private void removeEvents(){
		if(!event_city_key.equals("")){
			app.events.removeEvent(event_city_key);
			event_city_key="";
		}
		if(!"".equals(event_area_key)){
			app.events.removeEvent(event_area_key);
			event_area_key="";
		}
	}
	private void addEvents(){
		// Removing first means a repeated call replaces the listeners instead of registering
		// duplicates.
		removeEvents();
		event_city_key=app.events.addEvent("EVENT_CITY_MESSAGE", new MessageListener<String>() {

			@Override
			public void onSendMessage(String obj) {
				initCityData(obj);
			}
		});
		event_area_key=app.events.addEvent("EVENT_AREA_MESSAGE", new MessageListener<String>() {

			@Override
			public void onSendMessage(String value) {
				initArea(value);
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		app = (MyApplication) getApplicationContext();
		initView();
		initCityData(JsonData.getProid(this));
		addEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeEvents();
	}

	private void initView() {
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(getString(R.string.main_home));
		// This literal overwrites the resource text set just above, so only it is shown.
		title_txt_center.setText("城市切换");

		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		findViewById(R.id.title_img_left).setOnClickListener(this);
		sideBar = (SideBar) this.findViewById(R.id.sidrbar);
		sideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String letter) {
						// -1 from the adapter means no row starts with the touched letter, and the
						// list then stays where it is.
						int position = adapter.getPositionForSection(letter
								.charAt(0));
						if (position != -1) {
							select_city_lv.setSelection(position);
						}
					}
				});
		select_city_lv = (ListView) findViewById(R.id.select_city_lv);
		adapter = new SelectCityAdapter(this, sourceDataList);
		select_city_lv.setAdapter(adapter);
		
		select_city_searching_input = (TextView) findViewById(R.id.select_city_searching_input);
		select_city_searching_input.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	// 省市县加载
	public void initCityData(String provId) {
		// Each call makes a new dialog and stores it in the shared field, so progressMessage
		// dismisses only the latest one.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("provId", provId);
		HttpUtils.MyPostHttp("http://travel.example/app/city!queryCity", map, Config.QUERYCITY_CODE);
	}

	/**
	 * Asks for the province list with an empty provId; the reply comes back under
	 * QUERYPROVINCE_CODE.
	 */
	public void initData() {
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("provId", "");
		HttpUtils.MyPostHttp("http://travel.example/app/city!queryProvince", map,
				Config.QUERYPROVINCE_CODE);
	}

	public void initArea(String cityId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cityId", cityId);
		// No progress dialog is shown for this request, but the QUERYAREA_CODE response still
		// dismisses whatever dialog was created last.
		HttpUtils.MyPostHttp("http://travel.example/app/city!queryArea", map, Config.QUERYAREA_CODE);
	}

	@Override
	public void progressMessage(Message msg) {
		String result = (String) msg.obj;
		// Only the province reply depends on netOk; city and area replies are parsed whatever
		// checkNet returns.
		boolean netOk = JsonData.checkNet(this,result);
		JSONObject json;
		switch (msg.what) {
		case Config.QUERYPROVINCE_CODE:
			if (netOk){
				try {
					json = new JSONObject(result);
					if (json.has("data")) {
						// The province reply's data is the array itself, while city and area
						// replies wrap their arrays in a data object.
						sourceDataList = JsonData.jsonCityName(
								json.getJSONArray("data"), 0);
						adapter.setData(sourceDataList);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			break;
		case Config.QUERYCITY_CODE:
				try {
					// If the reply is not JSON or lacks a key, the JSONException is only printed
					// and the previous list stays on screen.
					json = new JSONObject(result);
					if (json.has("data")) {
						json = json.getJSONObject("data");
						sourceDataList = JsonData.jsonCityName(
								json.getJSONArray("cityList"), 0);
						adapter.setData(sourceDataList);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			
			break;
		case Config.QUERYAREA_CODE:
				try {
					json = new JSONObject(result);
					if (json.has("data")) {
						json = json.getJSONObject("data");
						// provinceName is saved before the area list is read, so a reply without
						// arealist still updates provName but leaves the list unchanged.
						String provinceName = json.getString("provinceName");
						AppSettings.setPrefString(this, "provName", provinceName);
						
						// The key is "arealist" here and "cityList" in the QUERYCITY_CODE case. Both
						// must match the server's spelling exactly.
						sourceDataList = JsonData.jsonCityName(
								json.getJSONArray("arealist"), 1);
						adapter.setData(sourceDataList);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			
			break;
		default:
			break;
		}
		// Every reply, unknown codes included, dismisses the dialog field; onCreate's first
		// request sets that field, so it is non-null by this point.
		dialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		// Back opens a new MainAcitity and finishes this screen instead of only returning to the
		// previous one.
		Intent intent = new Intent(this, MainAcitity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_img_left:
			Intent intent = new Intent(this, MainAcitity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	private class PinyinComparator implements Comparator<SortPojo> {

		public int compare(SortPojo o1, SortPojo o2) {
			// Ranks "@" before everything and "#" after everything, and otherwise compares sort
			// letters as strings; "B" against "#" gives -1, and "#" against "B" gives 1.
			if (o1.getSortLetters().equals("@")
					|| o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#")
					|| o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}

	}
}
