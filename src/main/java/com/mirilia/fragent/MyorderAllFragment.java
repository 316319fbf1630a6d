/*
 * Lists the signed-in user's orders page by page, with pull-to-refresh and load-more. initData
 * sends the stored userid and currentPager, and its callback parses the reply into tempList. It
 * then posts a code to handler: 201 for an empty page, 400 for a refresh, 200 for a load-more and
 * 203 for a failed state. handler passes the page to the adapter and sets load-more from the total
 * carried on the first order.
 */
package com.mirilia.fragent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.adapter.MyOrderAllAdapter;
import com.mirilia.pojo.OrderEntity;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 全部订单界面
 */
public class MyorderAllFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	private View v;
	private PullableListView listView;
	private PullToRefreshLayout pullToRefreshLayout;
	private MyOrderAllAdapter adapter;
	private ArrayList<OrderEntity> arrayList; // 存放列表数据list
	private ArrayList<OrderEntity> tempList;  //具体每一条pojos
	/**
	 * The page that is requested next; it is 1 after a refresh and goes up by one before each
	 * load-more request.
	 */
	private int currentPager = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (v == null) {
			v = inflater.inflate(R.layout.myorder_all, null);
			initView();
			initData(0);//下拉刷新或上拉加载求情网络数据 0下拉刷新 1上拉加载
		} else if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	private void initData(final int whatAction) {
		// An empty string goes out as userKey when no userid is saved.
		String id = AppSettings.getPrefString(getActivity(), "userid", "");
		String paramsString = "/&userKey=" + id + "&pageNumber=" + currentPager;
		HttpHelper.doPostAsyn("http://travel.example/app/order!queryList",
				paramsString, new HttpHelper.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Log.i("wjj", result);
						HashMap<String, String> map = ParseDatas
								.parseNetDataState(result);
						if (map.get("state").toString().equals("1")) {
							tempList = ParseDatas.myOrder(result);
							// An empty page only shows the all-loaded toast; the adapter and the
							// load-more switch stay as they were.
							if(tempList.size()==0){
								handler.sendEmptyMessage(201);
							}else{
								if(whatAction==0){
									handler.sendEmptyMessage(400);
								}else{
									handler.sendEmptyMessage(200);
								}
							}
						}else{
							handler.sendEmptyMessage(203);
						}
					}
				});
	}

	/**
	 * Codes 10001 and 10002 end the load-more and refresh indicators; the other codes come from
	 * initData's callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				break;
			case 10002:
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				break;
			case 200:
				adapter.setData(tempList);
				// get(0) is reached only for non-empty pages, since empty ones go to 201; e.g. a
				// total of 25 with 10 rows in the adapter keeps load-more on.
				if(tempList.get(0).getTotalNum()>adapter.arrayList.size()){
					pullToRefreshLayout.setLoadmoreable(true);
				}else{
					pullToRefreshLayout.setLoadmoreable(false);
				}
				break;
			case 400:
				// A refresh reply goes to removeData, while a load-more reply goes to setData.
				adapter.removeData(tempList);
				if(tempList.get(0).getTotalNum()>adapter.arrayList.size()){
					pullToRefreshLayout.setLoadmoreable(true);
				}else{
					pullToRefreshLayout.setLoadmoreable(false);
				}
				break;
			case 201:
				CustomToast.showShortToast(getActivity(),"已全部加载");
				break;
			case 203:
				CustomToast.showShortToast(getActivity(),"获取数据失败！");
				break;
			default:
				break;
			}
		};
	};

	private void initView() {
		pullToRefreshLayout = (PullToRefreshLayout) v
				.findViewById(R.id.refresh_view);
		listView = (PullableListView) v.findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		arrayList = new ArrayList<OrderEntity>();
		tempList = new ArrayList<OrderEntity>();
		adapter = new MyOrderAllAdapter(getActivity(), arrayList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				currentPager = 1;
				initData(0);
				// Ends the refresh indicator right after the request is sent, before its reply
				// arrives.
				handler.sendEmptyMessage(10002);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page goes up before the request, so initData asks for the next page.
				currentPager++;
				initData(1);
				handler.sendEmptyMessage(10001);
			}
		}, 1000);
	}

}
