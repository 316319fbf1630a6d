/*
 * Shows a city picker list whose first row is a header with the current city and a grid of hot
 * provinces, and whose other rows are selectable names from a SortPojo list. Binding the header
 * row calls initHotCity, which posts to a server, and the response comes back through handler,
 * which fills the header grid. Tapping a name row saves its id and name to preferences and to
 * MyApplication, then opens MainAcitity. The SectionIndexer methods map letters to row positions
 * using each item's sort letters.
 */
package com.mirilia.selectcity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.norvotro.view.MyGridView;
import com.mirilia.R;
import com.mirilia.activity.MainAcitity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityAdapter extends BaseAppAdapter<SortPojo> implements
		SectionIndexer {
	/**
	 * Header grid that handler fills; it is assigned only when the position-0 row is inflated, so
	 * it stays null until then.
	 */
	private MyGridView select_city_recent_grid;
	/**
	 * Header text view; like the grid, it is assigned only during header inflation and reused on
	 * later binds.
	 */
	private TextView current_city_txt;
	private MyGridView select_city_hot_grid;
	private MyApplication app;
	public static int flag = 0; 

	public SelectCityAdapter(Context context, ArrayList<SortPojo> data) {
		super(context, data);
		// The context's application object must be a MyApplication, or this cast throws.
		app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Position 0 is type 1 (the header); every other position is type 0 and uses a ViewHolder.
		int type = getItemViewType(position);
		if (view == null) {
			if (type == 1) {

				view = layoutInflater.inflate(R.layout.select_city_item_top,
						null);
				select_city_recent_grid = (MyGridView) view.findViewById(R.id.select_city_recent_grid);
				current_city_txt = (TextView) view.findViewById(R.id.current_city_txt);
				// Initial text comes from the "cityName" preference with a fixed default, and the
				// bind step below overwrites it from MyApplication.name.
				current_city_txt.setText(AppSettings.getPrefString(context, "cityName", "渭南"));

			} else {
				viewHolder = new ViewHolder();

				view = layoutInflater.inflate(R.layout.select_city_item, null);
				viewHolder.select_city_letter = (TextView) view
						.findViewById(R.id.select_city_letter);
				viewHolder.select_city_txt = (TextView) view
						.findViewById(R.id.select_city_txt);
				viewHolder.letter_line = view.findViewById(R.id.letter_line);
				view.setTag(viewHolder);
			}
		} else if (type != 1) {
			// A recycled header view carries no tag, so the holder is read back only for name
			// rows.
			viewHolder = (ViewHolder) view.getTag();
		}

		// data.get(0) is fetched for the header too, so data needs at least one entry even though
		// the header shows no item fields.
		final SortPojo pojo = data.get(position);
		if (type == 1) {
			
			// A new request starts on every bind of the header, not only the first.
			initHotCity();
			String city = MyApplication.name;
			// A name containing the fixed province text is shown as a fixed city name instead;
			// MyApplication.name must be non-null here.
			if(city.contains("陕西")){
				current_city_txt.setText("西安");
			}
			else{
				current_city_txt.setText(city);
			}		
			
		} else {
			getSectionForPosition(position);
			viewHolder.select_city_txt.setText(pojo.getName());
			viewHolder.select_city_txt.setTag(pojo.getProvId());
			viewHolder.select_city_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					String id = pojo.getProvId();

					// An empty provId clears the saved city id; any other id is saved both in
					// preferences under "cityId" and in MyApplication.
					if("".equals(id)){
						AppSettings.setPrefString(context, "cityId", "");
						MyApplication.cityId = "";
					}else{
						AppSettings.setPrefString(context, "cityId", pojo.getProvId());
						MyApplication.cityId = pojo.getProvId();						
					}	
					// The name goes under "Name", a different key from the "cityName" read for the
					// header's initial text.
					AppSettings.setPrefString(context, "Name", pojo.getName());
					MyApplication.name = pojo.getName();
					
					Intent intent = new Intent (context,MainAcitity.class);
					context.startActivity(intent);
				}
			});
		}

		return view;
	}

	static final class ViewHolder {

		TextView select_city_letter;

		TextView select_city_txt;
 

		View letter_line;

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		switch (position) {
		case 0:
			type = 1;
			break;

		default:
			break;
		}
		return type;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort letter without upper-casing, e.g. "b..." gives
		// 98; empty sort letters throw.
		return data.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans rows in order and returns the first whose upper-cased first sort letter equals
		// section, or -1 if none matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = data.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				// For section 65 ('A') the result is the match index plus 2, e.g. a first 'A' row
				// at index 3 returns 5.
				if (section == 65) {
					return i += 2;
				}

				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	
	/**
	 * The response is parsed here only to pick message.what: QUERYHOTPROVINCE_CODE when it has a
	 * "data" key, -1 otherwise. The raw string then goes to handler, which parses it again. Null,
	 * empty or malformed responses send nothing.
	 */
	public void initHotCity(){
		
		HttpHelper.doPostAsyn("http://travel-api.example/app/city!queryHotProvince",
				"", new HttpHelper.CallBack() {
					@Override
					public void onRequestComplete(String result) {

						if (result != null && !result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								Log.i("wwwwwwwwwwwwww", result);
								Message message = new Message();
								if (jsonObject.has("data")) {
									message.what = Config.QUERYHOTPROVINCE_CODE;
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
	 * Built with no Looper argument, so it handles messages on the thread that created the
	 * adapter. It parses the "data" array into SortPojo items holding provId and name and sets a
	 * RecentCityAdapter on the header grid. If any item lacks either key, JSONException stops the
	 * parse and no adapter is set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			switch (msg.what) {
			case Config.QUERYHOTPROVINCE_CODE:
				ArrayList<SortPojo> hotList = new ArrayList<SortPojo>();
				
				try {
					JSONObject hotObject = new JSONObject(result);
					if (hotObject.has("data")) {
						JSONArray dataArray = hotObject.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {

							JSONObject object = dataArray.getJSONObject(i);

							SortPojo sortModel = new SortPojo();

							sortModel.setProvId(object.getString("provId"));
							sortModel.setName(object.getString("name"));

							hotList.add(sortModel);

						}
						RecentCityAdapter adapter = new RecentCityAdapter(context, hotList);
						// Requires the header row to have been inflated already, since
						// select_city_recent_grid is null before that.
						select_city_recent_grid.setAdapter(adapter);
					
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};
	
	

}
