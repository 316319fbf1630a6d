/*
 * Shows a paged list of travel routes from the server, three rows per request, with
 * pull-to-refresh, load-more, item taps that open the route detail screen, and a share action.
 * initView builds the adapter over arrayList and asks for page 1. rightData posts the request, and
 * its callback stores the parsed page in tempArrayList, records totalNum and the share link, then
 * sends a message code to handler. handler adds the page to the adapter and switches load-more on
 * or off. onRefresh and onLoadMore change currentPager before calling rightData again.
 */
package com.mirilia.fragent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.activity.TravelLineDetailActivity;
import com.mirilia.adapter.LinearrightFragmenttAdapter;
import com.mirilia.base.MyApplication;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.TravelLineEntity;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lint is silenced because the screen's constructor takes a Context, which is kept and later used
 * for the adapter and item clicks; a fragment the framework rebuilds through the empty constructor
 * takes its activity instead.
 */
@SuppressLint("ValidFragment")
public class LinerightFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	
	private View view;
	private LinearrightFragmenttAdapter adapter;
	private PullableListView pullableListView;
	private ArrayList<TravelLineEntity> arrayList;  //列表数据源arrayList
	private ArrayList<TravelLineEntity> tempArrayList; //分页数据临时存放arrayList
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Page number that is sent; it is 1 at start and after a refresh, and goes up by one on each
	 * load-more.
	 */
	private int currentPager = 1;

	private Context context;
	private String proId;
	private String areaId;
	private String cityId;
	private int totalNum;//列表总条数
	
	private String share_title;
	private String share_url;
	private String share_content;
	private String share_imageurl;
	/**
	 * Set by the first successful reply and never cleared here, so sharing stays enabled after
	 * later failed replies.
	 */
	private boolean shareDataLoaded;

	public LinerightFragment(Context context) {
		super();
		this.context = context;
	}

	public LinerightFragment() {
		super();
	}

	/**
	 * 分享功能
	 */
	public void showFunction() {
		// The index is used on tempArrayList, which holds the page from the latest reply, not the
		// whole list.
		int randomNum = RandomNumUtils.getRandomNumber(tempArrayList.size(), shareDataLoaded);
		// shareDataLoaded turns true only after a successful reply, so a tap before the first page
		// arrives shows the waiting toast.
		if (shareDataLoaded&&tempArrayList.size()>0) {
			// A page can be stored while the adapter shows no rows, and that case ends in the
			// no-share-data toast.
			if (adapter.getCount() > 0) {
				share_imageurl = "http://travel.example/" + tempArrayList.get(randomNum).getUrl();
				ShowUtils util =new ShowUtils(getActivity());
				util.share(share_title,share_url,share_content,share_imageurl);
			}else {
				Toast.makeText(getActivity(), "服务器没有分享数据", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "正在获取分享数据...", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept when the view is re-created; a reused view still attached to
		// its old container is detached first, since Android refuses to add a view that already
		// has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.framentlayout, null);
			initView();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	
	private void initView() {
		share_content = "在这里，您可以根据需求选择适合自己喜好的游览线路，尽情领略大陕西东西南北异彩纷呈的不同风景！";
		share_title="旅游线路";
		pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		pullableListView = (PullableListView) view.findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		arrayList = new ArrayList<TravelLineEntity>();
		tempArrayList = new ArrayList<TravelLineEntity>();
		if (context == null) {
			context = getActivity();
		}
		adapter = new LinearrightFragmenttAdapter(context, arrayList);
		pullableListView.setAdapter(adapter);
		//初始化调用网络请求接口
		proId = JsonData.getProid(getActivity());
		cityId = ((MyApplication) getActivity().getApplicationContext()).cityId;
		areaId = "";
		// Every request in this class passes whereFrom 1, so replies reach the adapter through
		// addData under message 200.
		rightData(proId,cityId,areaId, "", "3", currentPager+"",1);
		
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes arrayList, so the tap opens the right route only while
				// arrayList holds rows in the order the adapter shows them.
				startActivity(new Intent(context,
						TravelLineDetailActivity.class).putExtra("id", arrayList.get(position).getId()));
			}
		});
	}

	/**
	 * Turns the callback's outcome codes into list updates: 200 appends tempArrayList, 400 hands
	 * it to setInitData, and -200 shows a failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				adapter.addData(tempArrayList);
				// Load-more stays on while the server total exceeds the rows in arrayList; e.g.
				// totalNum 7 with 3 rows keeps it on, and 7 rows turns it off.
				if(totalNum>arrayList.size()){
					pullToRefreshLayout.setLoadmoreable(true);
				}else{
					pullToRefreshLayout.setLoadmoreable(false);
				}
				break;
			case 400:
				adapter.setInitData(tempArrayList);
				break;
			case -200:
				CustomToast.showShortToast(getActivity(),"加载数据失败");
				break;
			default:
				break;
			}
		};
	};


	public void rightData(String provId, String cityId,String areaId, String Keywords,String maxlength,
			String pageNumber, final int whereFrom) {

				String paramsString = "/&provId=" + provId + "&cityId=" + cityId +"&areaId="+areaId+
						"&Keywords=" + Keywords + "&maxlength=" + maxlength + "&pageNumber="
						+ pageNumber;

				HttpHelper.doPostAsyn("http://travel.example/app/route!queryRouteList",
						paramsString, new HttpHelper.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								HashMap<String, String> map = ParseDatas
										.parseNetDataState(result);
								// Only state "1" counts as success; any other state sends -200 and
								// leaves the list, total and share data as they were.
								if ("1".equals(map.get("state").toString())) {
									shareDataLoaded =true; //驱动分享业务
									tempArrayList = ParseDatas.parseTravelLine(result, 2);
									// The share link always comes from the first item of the page
									// just fetched, when it has one.
									if (tempArrayList.size() > 0) {
										share_url ="http://travel.example" +tempArrayList.get(0).getUrladdr(); //默认取第一个元素出来.....
									}
									totalNum = Integer.parseInt(map.get("totalNum"));
									if (whereFrom == 1) {
										handler.sendEmptyMessage(200);
									} else {
										handler.sendEmptyMessage(400);
									}
								}else{
									handler.sendEmptyMessage(-200);
								}
							}
						});
			}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// After a one-second delay, the list and page are reset before the request goes out, so
		// the list stays empty until the reply adds page 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.clearData();
				arrayList.clear();
				currentPager=1;
				rightData(proId, cityId,areaId, "", "3", currentPager+"",1);
				// Both indicators end right after the request is sent, not when its reply arrives.
				stopstate();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					currentPager++;
					rightData(proId, cityId,areaId, "", "3", currentPager+"",1);
					stopstate();
				}
			}, 1000);
	}

	/**
	 * Ends both pull indicators at once, so one call serves both refresh and load-more.
	 */
	private void stopstate() {
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
	}
}
