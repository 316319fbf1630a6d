/*
 * Shows a paged, pull-to-refresh list of travel routes, three per page, for the stored province
 * and the application's city, and offers to share one route's image. initView sets the fixed share
 * texts and loads page 1. leftData posts the query, and its callback puts the parsed page in
 * tempArrayList, the total in totalNum and a share link in share_url. It then signals handler with
 * 200, 400 or -200. handler adds or replaces adapter data and switches load-more. showFunction
 * depends on shareDataLoaded and tempArrayList, which only a successful reply sets.
 */
package com.mirilia.fragent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.adapter.TravelLineOneStepAdapter;
import com.mirilia.base.MyApplication;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.TravelLineEntity;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class LineLeftFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	private View view;

	private Context context;

	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView pullableListView;
	// arrayList is given to the adapter at creation; tempArrayList holds only the latest page
	// parsed from a reply.
	private ArrayList<TravelLineEntity> arrayList, tempArrayList;

	private TravelLineOneStepAdapter adapter;
	// currentPager is 1-based; totalNum is the server's total count from the last successful
	// reply.
	private int currentPager = 1, totalNum;
	private String proId, cityId, areaId;

	private String share_title, share_url, share_content, share_imageurl;
	// Set by the first successful reply and never cleared, so sharing then stays available.
	private boolean shareDataLoaded;

	// This context builds the adapter; it is set by this constructor, or from the activity when the
	// framework rebuilds the fragment through the empty one.
	public LineLeftFragment(Context context) {
		this.context = context;
	}

	public LineLeftFragment() {
	}

	public void showFunction() {
		// num is used as an index into tempArrayList only when shareDataLoaded is set and the list
		// is not empty.
		int num = RandomNumUtils.getRandomNumber(tempArrayList.size(), shareDataLoaded);
		if (shareDataLoaded && tempArrayList.size() > 0) {
			if (adapter.getCount() <= 0) {
				Toast.makeText(getActivity(), "服务器没有分享数据", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The image comes from a random entry of the latest loaded page, not of the whole
				// list.
				share_imageurl = "http://travel-server.example/"
						+ tempArrayList.get(num).getUrl();
				ShowUtils showUtils = new ShowUtils(getActivity());
				showUtils.share(share_title, share_url, share_content,
						share_imageurl);
			}

		} else {
			Toast.makeText(getActivity(), "正在获取分享数据...", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (this.view == null) {
			this.view = inflater.inflate(R.layout.framentlayout,
					null);
			initView();
		} else if (this.view.getParent() != null) {
			((ViewGroup) this.view.getParent()).removeView(this.view);
		}
		return this.view;
	}

	private void initView() {
		share_content = "在这里，您可以根据需求选择适合自己喜好的游览线路，尽情领略大陕西东西南北异彩纷呈的不同风景！";
		share_title = "旅游线路";

		pullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		pullableListView = (PullableListView) view.findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);

		arrayList = new ArrayList<TravelLineEntity>();
		tempArrayList = new ArrayList<TravelLineEntity>();
		// context is null when the framework builds the fragment through the empty constructor.
		if (context == null) {
			context = getActivity();
		}
		adapter = new TravelLineOneStepAdapter(context, arrayList);
		pullableListView.setAdapter(adapter);

		proId = JsonData.getProid(getActivity());
		cityId = MyApplication.cityId;
		areaId = "";

		// Page size "3"; whereFrom 1 chooses the append path in handler.
		leftData(proId, cityId, areaId, "", "3", String.valueOf(currentPager),
				1);
	}

	/**
	 * 数据
	 * */
	public void leftData(String provId, String cityId, String areaId,
			String Keywords, String maxlength, String pageNumber,
			final int whereFrom) {
		// Province "61", city "6101" and page 1 give
		// "/&provId=61&cityId=6101&areaId=&Keywords=&maxlength=3&pageNumber=1".
		String param = "/&provId=" + provId + "&cityId=" + cityId + "&areaId="
				+ areaId + "&Keywords=" + Keywords + "&maxlength=" + maxlength
				+ "&pageNumber=" + pageNumber;
		HttpHelper.doPostAsyn(
				"http://travel-server.example/app/route!queryActivityList", param,
				new HttpHelper.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						HashMap<String, String> stateMap = ParseDatas
								.parseNetDataState(result);
						// Any state other than "1" leads to the -200 failure toast, and the fields
						// set below keep their old values.
						if ("1".equals(stateMap.get("state")
								.toString())) {
							shareDataLoaded = true;
							tempArrayList = ParseDatas.parseTravelLine(result,
									1);
							// share_url is taken from the first entry of the newest page, when it has
							// one.
							if (tempArrayList.size() > 0) {
								share_url = "http://travel-server.example"
										+ tempArrayList.get(0)
												.getUrladdr();
							}
							// 数据总数
							totalNum = Integer.parseInt(stateMap
									.get("totalNum"));
							// whereFrom 1 sends 200, which appends; any other value sends 400,
							// which replaces. Every caller here passes 1.
							if (whereFrom == 1) {
								handler.sendEmptyMessage(200);
							} else {
								handler.sendEmptyMessage(400);
							}

						} else {
							handler.sendEmptyMessage(-200);
						}

					}

				});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				adapter.addData(tempArrayList);
				// Load-more stays on while the server total exceeds the list size; for example,
				// totalNum 7 with 6 rows shown keeps it on, and 6 of 6 turns it off.
				if (totalNum > arrayList.size()) {
					pullToRefreshLayout.setLoadmoreable(true);
				} else {
					pullToRefreshLayout.setLoadmoreable(false);
				}
				break;
			case 400:
				adapter.setInitData(tempArrayList);
				break;
			case -200:
				CustomToast.showShortToast(getActivity(), "加载数据失败");
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onRefresh(
			final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Both the adapter data and arrayList are cleared before page 1 is requested, so
				// the appended first page does not follow the old rows.
				adapter.clearData();
				arrayList.clear();
				currentPager = 1;
				leftData(proId, cityId, areaId, "", "3",
						String.valueOf(currentPager), 1);
				stopstate();
			}
		}, 1000L);
	}

	@Override
	public void onLoadMore(
			final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The page number is raised before the request, so the reply for page 2 is
				// appended after page 1.
				currentPager = currentPager + 1;
				leftData(proId, cityId, areaId, "", "3",
						String.valueOf(currentPager), 1);
				stopstate();
			}
		}, 1000L);
	}

	/**
	 * 停止刷新
	 */
	private void stopstate() {
		// Both indicators are closed after either action, right after the request is sent rather
		// than when its reply arrives.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
	}
}
