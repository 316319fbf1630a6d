/*
 * Shows the orders for the user id stored in preferences, filtered by state p, in a
 * pull-to-refresh list, fetching one page from the server at a time. onCreateView builds the view
 * once and calls initView before initData, because the handler later uses the adapter and layout
 * that initView creates. initData posts a request for currentPager and turns the reply into a
 * message code. The handler then updates the adapter and the load-more switch. Refresh resets
 * currentPager to 1 and load-more increments it, and each starts a new request after a one-second
 * delay.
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

/**
 * 待消费订单界面
 * 
 */
public class WaittingUseFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {

	private MyOrderAllAdapter adapter;
	private ArrayList<OrderEntity> arrayList;
	/**
	 * Holds the latest parsed page; each response overwrites it, and the handler reads it when the
	 * message for that response is handled.
	 */
	private ArrayList<OrderEntity> tempList;
	private PullableListView listView;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Page number sent with the next request, starting at 1; refresh and load-more change it
	 * before they call initData.
	 */
	private int currentPager = 1;
	private View v;// 缓存Fragment view
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fragment的ROOTVIEW是否创建，及是否被重用
		if (v == null) {
			v = inflater.inflate(R.layout.myorder_all, null);
			initView();
			initData(0);
		} else {
			// 缓存的rootView需要判断是否已经被加过parent。如果有parent需要从parent删除
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeView(v);
			}
		}

		return v;

	}

	/**
	 * A whatAction of 0 sends a non-empty page as message 400, and any other value sends it as
	 * 200. An empty page always gives 201, and a reply whose state is not 1 gives 203.
	 */
	private void initData(final int whatAction) {
		String id = AppSettings.getPrefString(getActivity(), "userid", "");
		String url = "https://orders.example/app/order!queryList";
		// The user id falls back to an empty string when none is saved, and it is sent that way.
		String params = "/&userKey=" + id + "&state=p&pageNumber=" +currentPager;
		HttpHelper.doPostAsyn(url, params, new HttpHelper.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						Log.i("orderlog", result);

						if (ParseDatas.parseNetDataState(result).get("state")
								.toString().equals("1")) {

							tempList = ParseDatas.myOrder(result);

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
		pullToRefreshLayout.setOnRefreshListener(this);// 设置监听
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
				currentPager = 1;
				initData(0);
				// The refresh indicator is closed right after the request is issued, not when the
				// reply arrives.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载更多操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number is advanced before the request, for example from 1 to 2, so the
				// following page is fetched.
				currentPager += 1;
				initData(1);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
	 * and its view updates run on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10002:// 下拉刷新完毕
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				break;
			case 10001:// 上拉刷新完毕
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				break;
			case 200:// 联网成功通知
				adapter.setData(tempList);
				// get(0) always has an element here, because empty pages are sent as 201 instead.
				// For example, a total of 25 with 20 rows held enables load more, while a total of
				// 20 with 20 held disables it.
				if (tempList.get(0).getTotalNum() > adapter.arrayList.size()) {
					pullToRefreshLayout.setLoadmoreable(true);// 可以加载更多
				} else {
					pullToRefreshLayout.setLoadmoreable(false);// 不可以加载更多
				}
				break;
			case 201:// 没有数据
				CustomToast.showShortToast(getActivity(), "已全部加载");
				break;
			case 203:
				CustomToast.showShortToast(getActivity(), "获取数据失败！");
				break;
			case 400:// 清空数据
				adapter.removeData(tempList);
				// Same load-more check as case 200, applied after the list has been replaced for a
				// refresh or first load.
				if (tempList.get(0).getTotalNum() > adapter.arrayList.size()) {
					pullToRefreshLayout.setLoadmoreable(true);// 可以加载更多
				} else {
					pullToRefreshLayout.setLoadmoreable(false);// 不可以加载更多
				}

				break;
			}
		}
	};

}
