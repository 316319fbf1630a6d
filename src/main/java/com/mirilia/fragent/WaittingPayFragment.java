/*
 * Pages through the user's orders for request state n, with pull-to-refresh and load-more.
 * initData sends an asynchronous post, and its callback parses the reply into tempList. The
 * callback then posts a code so the handler can update the adapter and the load-more flag.
 * currentPager is set by onRefresh and onLoadMore and read by initData.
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

public class WaittingPayFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {
	private View v;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView listView;
	private int currentPager = 1;
	private MyOrderAllAdapter adapter;
	private ArrayList<OrderEntity> arrayList;
	private ArrayList<OrderEntity> tempList;
	/**
	 * Changes to the adapter and the refresh layout happen only here, driven by codes from the
	 * network callback. 200 appends via setData, 400 replaces via removeData, and 201 and 203 show
	 * toasts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				// 加载更多
				adapter.setData(tempList);
				// Compares the first entry's server total with the rows now held. A total of 30
				// with 30 rows disables load-more, and 40 keeps it on. This runs only after a
				// non-empty page.
				if (tempList.get(0).getTotalNum() > adapter.arrayList.size()) {
					pullToRefreshLayout.setLoadmoreable(true);
				} else {
					pullToRefreshLayout.setLoadmoreable(false);
				}
				break;
			case 201:
				CustomToast.showShortToast(getActivity(), "已全部加载");
				break;
			case 203:
				CustomToast.showShortToast(getActivity(), "获取数据失败！");
				break;
			case 400:
				// 刷新
				adapter.removeData(tempList);
				if (tempList.get(0).getTotalNum() > adapter.arrayList.size()) {
					pullToRefreshLayout.setLoadmoreable(true);
				} else {
					pullToRefreshLayout.setLoadmoreable(false);
				}
				break;
			case 10001:
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				break;
			case 10002:
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The first call inflates and starts loading page 1. Later calls reuse the view and detach
		// it from its previous container.
		if (v == null) {
			v = inflater.inflate(R.layout.myorder_all, null);
			initView();
			initData(0);
		} else if (v.getParent() != null) {
			// 移除,防止onCreateView()被重复调用出现重复
			((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	private void initData(final int whatAction) {
		String id = AppSettings.getPrefString(getActivity(), "userid", "");
		// Sends the saved user key, the fixed state n and currentPager; a user with no stored key
		// sends an empty value.
		HttpHelper.doPostAsyn("https://travel.example/app/order!queryList", "/&userKey=" + id
				+ "&state=n&pageNumber=" + currentPager, new HttpHelper.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				Log.i("wjj", result);
				HashMap<String, String> stateMap = ParseDatas
						.parseNetDataState(result);
				if (stateMap.get("state").toString().equals("1")) {
					// 获取成功
					tempList = ParseDatas.myOrder(result);
					// Both refresh and load-more treat an empty result as fully loaded and leave
					// the rows unchanged.
					if (tempList.size() == 0) {
						handler.sendEmptyMessage(201);
					} else {
						if (whatAction == 0) {
							handler.sendEmptyMessage(400);
						} else {
							handler.sendEmptyMessage(200);
						}
					}
				} else {
					handler.sendEmptyMessage(203);
				}
			}
		});
	}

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
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Refresh always restarts at page 1 and uses action 0 for case 400. The indicator
				// closes before the reply arrives.
				currentPager = 1;
				initData(0);
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the call, so the request asks for the page after the last one
				// requested.
				currentPager++;
				initData(1);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}
}
