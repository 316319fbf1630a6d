/*
 * Shows a paged, pull-to-refresh list of culture entries under a banner header, with a keyword
 * search, a type filter popup and a sort popup. Every query goes out through initData with the
 * activity's shared filter fields (item, sort, keywords, place ids) and pageNumber, and each kind
 * of request carries its own Config code. progressMessage handles the replies by those codes: it
 * fills the banner and share data, replaces or extends the list, or builds the type popup. Each
 * filter control sets its field and calls initData again, so the newest choice of every control
 * goes into later pages and refreshes.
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
import android.view.WindowManager;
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
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.adapter.CultureAdapter;
import com.mirilia.adpayer.AdPayer;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.CultureJSONPojo;
import com.mirilia.selectcity.SortPojo;
import com.mirilia.utils.FaceUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the refresh listener in initView, so pulling down calls onRefresh and pulling up
 * calls onLoadMore; both reuse the current filter fields.
 */
public class CultureActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView listview;
	private CultureAdapter adapter;
	/**
	 * maxlength is the number of items per request; pageNumber is the 1-based page number.
	 */
	private int maxlength = 8;
	private int pageNumber = 1;
	/**
	 * Backing list for the adapter. A page-1 reply replaces it and later pages append to it; it is
	 * handed to adapter.setData after each list reply.
	 */
	private ArrayList<CultureJSONPojo> pojos = new ArrayList<>();
	private String keywords = "";
	private EditText seacher_edit;

	private LinearLayout all_class_linear, all_sort_linear;
	private ImageView class_down_img, sort_down_img;
	private TextView sort_down_txt, class_down_txt;
	private PopupWindow popupWindow2, popupWindow3;
	private LinearLayout ll1, ll2, ll3;
	private ArrayList<TextView> arrayList1, arrayList2, arrayList3;
	/**
	 * item and sort are the type and sort values sent with each query, and an empty value means no
	 * filter. index1 and index2 hold the row positions highlighted in the sort and type popups as
	 * decimal strings. They are read back with Integer.parseInt so the old row can be restyled on
	 * the next pick.
	 */
	private String item = "", index1 = "0", index2 = "0", index3 = "0",
			sort = "", attr = "", avalue = "";
	/**
	 * Place ids set in onCreate: the province from JsonData, the city from MyApplication, and an
	 * empty area.
	 */
	private String proId, cityId, areaId;
	private FrameLayout  home_ad_fram;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cultrure);
		// Views and the adapter are set up before the requests go out, because the replies handled
		// in progressMessage write to the adapter, the refresh layout and the header.
		initView();
		proId = JsonData.getProid(CultureActivity.this);
		cityId = MyApplication.cityId;
		areaId = "";
		initAdData(proId,cityId,areaId,"5");
		initData(item, attr, avalue, keywords, proId, cityId, areaId, sort,
				maxlength, pageNumber);
	}

	private void initView() {
		// 返回键
		findViewById(R.id.backpress).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(getString(R.string.cultrue));
		ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		
		share_title = "三秦文化";
		share_content  = "三秦文化带您了解华夏文明，畅听三秦古都不朽的历史传说，传承优秀文化，引领立志修身。";
		title_right_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // shareReady becomes true only after the 2017 banner reply, so sharing waits until the
			    // banner list has arrived; before it there is no list and the index is 0.
			    int tag = adList == null ? 0 : RandomNumUtils.getRandomNumber(adList.size(), shareReady);
			    if(shareReady && adList.size()>0){
			    	//图片集合不为空
			    	share_imageurl = "http://sx-travel.example/"+adList.get(tag).getImgpath();
			    	ShowUtils sUtils = new ShowUtils(CultureActivity.this);
			    	sUtils.share(share_title, share_url, share_content, share_imageurl);
				}else {
					//图片集合尚未获取，提示正在获取
					Toast.makeText(CultureActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listview = (PullableListView) findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		View headerView = getLayoutInflater().inflate(R.layout.public_adplayer,
				null);
		// Only one banner header is added, even if the list already carries a header.
		if (listview.getHeaderViewsCount() <= 0) {
			listview.addHeaderView(headerView);
		}
		adapter = new CultureAdapter(CultureActivity.this, pojos);
		listview.setAdapter(adapter);
		seacher_edit = (EditText) findViewById(R.id.seacher_edit);
		findViewById(R.id.seacher_img).setOnClickListener(this);

		all_class_linear = (LinearLayout) findViewById(R.id.all_class_linear);
		all_class_linear.setOnClickListener(this);
		all_sort_linear = (LinearLayout) findViewById(R.id.all_sort_linear);
		all_sort_linear.setOnClickListener(this);
		class_down_img = (ImageView) findViewById(R.id.class_down_img);
		sort_down_img = (ImageView) findViewById(R.id.sort_down_img);
		sort_down_txt = (TextView) findViewById(R.id.sort_down_txt);
		class_down_txt = (TextView) findViewById(R.id.class_down_txt);
		// Both popups are built here. The sort popup can therefore open at once on a click, while
		// the type popup only gets its rows when its data arrives.
		initPopWindow3();
		initPop2();
		
	}

	private ArrayList<SortPojo> sourceOnePojo;

	private void initSource(String item) {
		// Asks for the basic data of the given type. The reply comes back to progressMessage under
		// SOURCE_CUTURL_CODE and opens the type popup once it is parsed.
		HttpHelper.MydoPostAsyn("app/common!queryBasicDatas", "/&type="+item,
				Config.SOURCE_CUTURL_CODE);

	}

	/**
	 * 初始化轮播广告数据
	 * 
	 * @param provId
	 * @param cityId
	 * @param areaId
	 * @param maxlength
	 */
	private void initAdData(String provId,String cityId,String areaId,String maxlength) {
		// The reply comes back under QUERYBANNER_CODE; it fills adList and turns on sharing.
		HttpHelper
				.MydoPostAsyn(
						"app/group!queryBanner",
						"/&mark=cullist&provId="+provId+"&cityId="+cityId+"&areaId="+areaId+"&maxlength="+maxlength, Config.QUERYBANNER_CODE);

	}

	private void initData(String item, String attr, String avalue,
			String keywords, String proId, String cityId, String areaId,
			String sort, int maxlength, int pageNumber) {

		// Values are joined as they are, so empty strings go out as empty parameters. For example,
		// the first load sends item, attr, avalue, keywords, areaId and sort all empty, with
		// maxlength=8 and pageNumber=1.
		String params = "/&item=" + item + "&attr=" + attr + "&avalue=" + avalue
				+ "&keywords=" + keywords + "&provId=" + proId + "&cityId="
				+ cityId + "&areaId=" + areaId + "&sort=" + sort
				+ "&maxlength=" + maxlength + "&pageNumber=" + pageNumber;

		HttpHelper.MydoPostAsyn("app/information!queryCultureList", params,
				Config.QUERYCULTRUELIST_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress:
			finish();
			break;
		case R.id.seacher_img:
			// A search restarts at page 1 with the stored type and sort; its text is kept, so
			// later pages, refreshes and filter picks ask for the same list.
			pageNumber = 1;
			keywords = seacher_edit.getText().toString();
			initData(item, attr, avalue, keywords, proId,
					cityId, areaId, sort, maxlength, pageNumber);
			FaceUtils.hideSoftInputView(this);
			break;
		case R.id.all_class_linear:
			pageNumber = 1;
			class_down_img.setImageResource(R.drawable.arrow_up_blue);
			class_down_txt.setTextColor(getResources().getColor(R.color.blue));
			// The type popup opens only when the 2041 reply arrives. The header stays unclickable
			// until that popup is dismissed, or until a reply that cannot be read opens none.
			initSource("LYWH");
			all_class_linear.setClickable(false);
			break;
		case R.id.all_sort_linear:
			pageNumber = 1;
			sort_down_img.setImageResource(R.drawable.arrow_up_blue);
			sort_down_txt.setTextColor(getResources().getColor(R.color.blue));
			// Unlike the type popup, this one already has its three rows, so it opens at once. Its
			// dismiss listener makes the header clickable again.
			popupWindow3.showAsDropDown(all_sort_linear);
			all_sort_linear.setClickable(false);
			break;

		default:
			break;
		}
	}

	/**
	 * adList stays null until the banner reply, and shareReady is set along with it; share_url is
	 * set only after a list reply.
	 */
	private ArrayList<AdJSONPojo> adList;
	private boolean shareReady;
	private String share_url,share_content,share_title,share_imageurl;

	@Override
	public void progressMessage(Message msg) {
		// Each request in this class passes one Config code, and this switch picks the handling by
		// msg.what; msg.obj holds the reply text.
		String result = (String) msg.obj;
		switch (msg.what) {
		case Config.QUERYBANNER_CODE:
			adList = JsonData.jsonBanner(result);
			shareReady = true;
			// The banner player starts at the first entry of the parsed list.
			new AdPayer(CultureActivity.this,adList).adShow(0);
			break;
		case Config.QUERYCULTRUELIST_CODE:

			JSONObject reObject;
			try {
			
				reObject = new JSONObject(result);
				share_url = "http://sx-travel.example"+reObject.getString("shareurl");
				int total = JsonData.totalSize(reObject);
				ArrayList<CultureJSONPojo> list = JsonData.jsonCulture(reObject);
				// A page-1 reply replaces the list; this covers the first load, a search, a
				// refresh or a filter pick. A later page, from onLoadMore, is appended instead.
				if (pageNumber == 1) {
					pojos = list;
					adapter.setData(pojos);
				}else {
					pojos.addAll(list);
				}
				// Once the adapter count equals the reported total, load-more is turned off and a
				// completion toast is shown; otherwise load-more stays on for the next page.
				if (total == adapter.getCount()) {
					pullToRefreshLayout.setLoadmoreable(false);
					CustomToast.showShortToast(CultureActivity.this,
							getString(R.string.data_complete));
				} else {
					pullToRefreshLayout.setLoadmoreable(true);
				}
				adapter.setData(pojos);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case Config.SOURCE_CUTURL_CODE:
			// The list is rebuilt on every reply, so the popup reads the latest types. The first
			// entry is the all-types choice, followed by one entry per element of data, built from
			// its name, id and item fields.
			sourceOnePojo = new ArrayList<>();
			try {
				JSONObject reObject2 = new JSONObject(result);
				JSONArray data = reObject2.getJSONArray("data");
				sourceOnePojo.add(new SortPojo("全部类型", "1", "item"));
				for (int i = 0; i < data.length(); i++) {
					JSONObject typeObject = data.getJSONObject(i);
					SortPojo pojo = new SortPojo();
					pojo.setName(typeObject.getString("name"));
					pojo.setId(typeObject.getString("id"));
					pojo.setSortLetters(typeObject.getString("item"));
					sourceOnePojo.add(pojo);
				}
				initPopWindow2(all_class_linear);
				// The break sits inside try, so on a JSONException control falls into default and
				// no popup is shown; the header is clickable again.
				break;
			} catch (JSONException e) {
				e.printStackTrace();
				all_class_linear.setClickable(true);
			}

		default:
			break;
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Waits 1000 ms on the main thread, then resets to page 1 and asks again with the current
		// filters.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNumber = 1;
				initData(item, attr, avalue, keywords,
						proId, cityId, areaId, sort, maxlength, pageNumber);
				// The refresh is reported as finished right after the request is sent, before its
				// reply arrives.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {

		// Waits 1000 ms, then asks for the next page. The reply appends because pageNumber is
		// above 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 加载操作
				pageNumber += 1;

				initData(item, attr, avalue, keywords,
						proId, cityId, areaId, sort, maxlength, pageNumber);
				// As with refresh, success is reported as soon as the request for the next page is
				// sent.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	/**
	 * Shows the type popup under the type header, building its rows from sourceOnePojo the first
	 * time. A pick highlights its row, sets item, queries again and then dismisses the popup; the
	 * dismiss listener set at the end restores the header.
	 */
	private void initPopWindow2(View v) {

		popupWindow2.showAsDropDown(all_class_linear);
		// Rows are added only while ll2 is empty, so later openings reuse the rows built from the
		// first reply.
		if (ll2.getChildCount() <= 0) {
			for (int i = 0; i < sourceOnePojo.size(); i++) {
				final TextView textView = new TextView(this);
				View line = new View(CultureActivity.this);
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
						DensityUtils.dp2px(this, 100),
						DensityUtils.dp2px(this, 1));
				line.setLayoutParams(linearParams);
				line.setBackgroundColor(getResources().getColor(
						R.color.backcolor));
				ll2.addView(line);

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						DensityUtils.dp2px(this, 100),
						DensityUtils.dp2px(this, 40));
				textView.setLayoutParams(params2);
				final SortPojo onePojo = sourceOnePojo.get(i);
				textView.setText(onePojo.getName());
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(
						R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				arrayList2.add(textView);
				textView.setClickable(true);
				// The tag holds the position as an Integer, the same position as a string, and the
				// entry's sortLetters value. The click handler reads the string at [1] as the
				// position and [2] as the type.
				textView.setTag(new Object[] { i, "" + i, onePojo.getSortLetters() });
				ll2.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ll3.setVisibility(View.VISIBLE);
						Object[] tag = (Object[]) v.getTag();

						// index2 still names the row picked last time, starting at 0. That row
						// goes back to plain colors before the new one turns blue.
						TextView lastRow = arrayList2.get(Integer.parseInt(index2));
						lastRow.setTextColor(getResources().getColor(R.color.textcolor));
						lastRow.setBackgroundColor(getResources().getColor(
								R.color.white));
						int position = Integer.parseInt(tag[1].toString());

						TextView pickedRow = arrayList2.get(position);
						pickedRow.setTextColor(getResources().getColor(R.color.blue));
						pickedRow.setBackgroundColor(getResources().getColor(
								R.color.backcolor));
						index2 = tag[1].toString();

					String value = 	sourceOnePojo.get(Integer.parseInt(tag[1].toString())).getProvId();
					// When the picked entry's getProvId() equals "item", the type filter is
					// cleared. Every row goes back to plain colors, ll3 is hidden, and the list is
					// queried with an empty item.
					if (null != value && value.equals("item")) {
						//选择了全部类型，直接查询列表
						item = "";
						initData(item, attr, avalue, keywords, proId, cityId,
								areaId, sort, maxlength, pageNumber);
						for (int i = 0; i < arrayList2.size(); i++) {
							TextView textView = arrayList2.get(i);
							textView.setTextColor(getResources().getColor(
									R.color.textcolor));
							textView.setBackgroundColor(getResources().getColor(
									R.color.white));
							ll3.setVisibility(View.INVISIBLE);
						}
						
						popupWindow2.dismiss();
					}else {
						// Any other entry sends its sortLetters value as item.
						item =tag[2].toString();
						initData(item, attr, avalue, keywords, proId, cityId, areaId, sort, maxlength, pageNumber);
						popupWindow2.dismiss();
					}
					}
				});

			}

		}
		// Dismissing the popup, by a pick or otherwise, turns the header arrow and text back to
		// gray. It also makes the header clickable again, ending the lock set in onClick.
		popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				class_down_img.setImageResource(R.drawable.arrow_down_gray);
				class_down_txt.setTextColor(getResources().getColor(
						R.color.textcolor));
				all_class_linear.setClickable(true);
			}
		});
	}

	private void initPop2() {
		View view1 = LayoutInflater.from(CultureActivity.this).inflate(
				R.layout.saixuanxml, null);
		// The type popup's row column is the layout's R.id.ll1, and ll3 is its R.id.ll2.
		ll2 = (LinearLayout) view1.findViewById(R.id.ll1);
		ll3 = (LinearLayout) view1.findViewById(R.id.ll2);
		arrayList2 = new ArrayList<>();
		arrayList3 = new ArrayList<>();
		popupWindow2 = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		// The popup covers the full screen and takes focus; the transparent drawable keeps the
		// screen behind it visible.
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popupWindow2.setBackgroundDrawable(cd);
		popupWindow2.setOutsideTouchable(false);
		popupWindow2.setContentView(view1);
		popupWindow2.setFocusable(true);
	}

	/**
	 * Builds the sort popup once: three fixed rows, default, ascending and descending, stacked in
	 * a column with 1 dp dividers between them.
	 */
	private void initPopWindow3() {

		View view = LayoutInflater.from(this).inflate(R.layout.saixuanxml,
				null);
		ll1 = (LinearLayout) view.findViewById(R.id.ll1);
		arrayList1 = new ArrayList<>();
		ArrayList<SortPojo> sortList = new ArrayList<>();
		sortList.add(new SortPojo("默认"));
		sortList.add(new SortPojo("升序"));
		sortList.add(new SortPojo("降序"));

		FrameLayout.LayoutParams liParams = (FrameLayout.LayoutParams) ll1
				.getLayoutParams();
		int screenWidth = ScreenUtils.getScreenWidth(this);

		// Integer division runs first. On a 1080-pixel-wide screen the column is pushed 360 * 2 =
		// 720 pixels right, which leaves it in the last third.
		liParams.setMargins(screenWidth / 3 * 2, 0, 0, 0);
		ll1.setLayoutParams(liParams);
		popupWindow3 = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		popupWindow3.setBackgroundDrawable(cd);
		popupWindow3.setOutsideTouchable(false);
		popupWindow3.setContentView(view);
		popupWindow3.setFocusable(true);
		// On dismiss the header returns to gray and becomes clickable. index1 goes back to 0, so
		// the next pick restyles row 0 as the old row.
		popupWindow3.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sort_down_img.setImageResource(R.drawable.arrow_down_gray);
				sort_down_txt.setTextColor(getResources().getColor(
						R.color.textcolor));
				all_sort_linear.setClickable(true);
				index1 = "0";

			}
		});
		for (int i = 0; i < sortList.size(); i++) {
			final TextView textView = new TextView(this);
			View line = new View(CultureActivity.this);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(this, 100),
					DensityUtils.dp2px(this, 1));
			line.setLayoutParams(linearParams);
			line.setBackgroundColor(getResources().getColor(R.color.backcolor));
			ll1.addView(line);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtils.dp2px(this, 100),
					DensityUtils.dp2px(this, 40));
			textView.setLayoutParams(params);
			SortPojo sortPojo = sortList.get(i);
			textView.setText(sortPojo.getName());
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			textView.setTextColor(getResources().getColor(R.color.textcolor));
			arrayList1.add(textView);
			textView.setClickable(true);
			// The tag holds getProvId() and the row position as a string; only the position at [1]
			// is read on click.
			textView.setTag(new Object[] { sortPojo.getProvId(), "" + i });
			ll1.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object[] tag = (Object[]) v.getTag();
					TextView lastRow = arrayList1.get(Integer.parseInt(index1));
					lastRow.setTextColor(getResources()
							.getColor(R.color.textcolor));
					lastRow.setBackgroundColor(getResources().getColor(
							R.color.white));
					int position = Integer.parseInt(tag[1].toString());

					TextView pickedRow = arrayList1.get(position);
					pickedRow.setTextColor(getResources().getColor(R.color.blue));
					pickedRow.setBackgroundColor(getResources().getColor(
							R.color.backcolor));
					index1 = tag[1].toString();
					// Positions 0, 1 and 2 follow sortList's order and map to sort values "", "up"
					// and "down".
					switch (Integer.parseInt(tag[1].toString())) {
					case 0:
						sort = "";
						initData(item, attr, avalue, keywords, proId, cityId,
								areaId, sort, maxlength, pageNumber);

						break;
					case 1:
						sort = "up";
						initData(item, attr, avalue, keywords, proId, cityId,
								areaId, sort, maxlength, pageNumber);
						break;
					case 2:
						sort = "down";
						initData(item, attr, avalue, keywords, proId, cityId,
								areaId, sort, maxlength, pageNumber);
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
