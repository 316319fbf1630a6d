/*
 * Lists the user's unpublished travel notes, requested with state "draft" eight rows at a time,
 * with pull-to-refresh and load-more. The first onCreateView inflates the view, reads the user id
 * and province, and asks for page 1. initData's callback parses the reply just far enough to pick
 * a message code, then hands the raw text to handler. handler parses the notes and either replaces
 * or extends pojos, depending on pageNumber. An application-wide EVENT_DELETE_REFRESH listener
 * reloads page 1; addEvents registers it on each onCreateView and removeEvents drops it.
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

import com.norvotro.message.MessageListener;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.TravelsNoteAdapter;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.TravelNotePojo;
import com.mirilia.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单独未发布游记界面
 */
public class UnLancherTravelNoteFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	
	private View view;
	private PullableListView listView;
	private PullToRefreshLayout pullToRefreshLayout;
	private TravelsNoteAdapter adapter;
	private ArrayList<TravelNotePojo> pojos = new ArrayList<TravelNotePojo>();
	private String userKey, proId;
	/**
	 * maxlength is the row count per page.
	 */
	private int maxlength = 8, pageNumber = 1;
	private MyApplication app;
	private MyProgressDialog dialog;
	/**
	 * Key of the registered delete listener; the empty string means no listener is registered.
	 */
	private String event_delete_key = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.public_refresh_listview, null);
			initView();
			app = (MyApplication) getActivity().getApplicationContext();
			userKey = AppSettings.getPrefString(getActivity(), "userid", "");
			proId = JsonData.getProid(getActivity());
			initData("personal", userKey, "",proId,"draft",maxlength,pageNumber);
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		addEvents();
		return view;
	}
	
	@Override
	public void onDestroy() {
		// The delete listener is application-wide; it goes with the fragment and comes back with
		// its view.
		removeEvents();
		super.onDestroy();
	}
	
	private void removeEvents(){
		if(!event_delete_key.equals("")){
			app.events.removeEvent(event_delete_key);
			event_delete_key = "";
		}
	}
	private void addEvents(){
		// Dropping the previous listener first means a reused view keeps one listener, not one per
		// onCreateView call.
		removeEvents();
		event_delete_key = app.events.addEvent("EVENT_DELETE_REFRESH", new MessageListener<String>() {
			@Override
			public void onSendMessage(String obj) {
				// Resetting to page 1 makes the reply replace the list instead of adding to it.
				pageNumber = 1;
				initData("personal", userKey, "",proId,"draft",maxlength,pageNumber);
			}
		});
	}
	
	private void initView() {
		pullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		listView = (PullableListView) view.findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		adapter = new TravelsNoteAdapter(getActivity(), pojos);
		listView.setAdapter(adapter);
	}

	/**
	 * 加载游记列表
	 * @param personal 我的游记固定传个personal
	 * @param userKey  用户userID
	 * @param keywords 关键字
	 * @param provId   省ID
	 * @param state    游记状态
	 * @param maxlength   每页显示条数
	 * @param pageNumber  页号 显示第几页游记数据
	 */
	private void initData(String personal, String userKey,String keywords,String provId,
			String state,int maxlength,int pageNumber) {
		// 接口请求
		String params = "/&personal=" + personal + "&userKey=" + userKey+"&keywords="+keywords+"&provId="+provId+
				"&state="+state+"&maxlength=" + maxlength + "&pageNumber=" + pageNumber;

		HttpHelper.doPostAsyn("http://travel.example/app/information!queryNoteList", params,
				new HttpHelper.CallBack() {

					@Override
					public void onRequestComplete(final String result) {

						// A null or empty reply sends no message, and text that fails to parse is
						// only logged, so the list stays as it was.
						if (result != null && !result.equals("")) {

							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								Log.i("wwwwwwwwwwwwww", result);
								Message message = new Message();
								// The presence of "data" alone chooses the code; the raw reply
								// travels in msg.obj and handler parses it again.
								if (jsonObject.has("data")) {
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

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) return; // the screen has gone before its reply came
			String reString = msg.obj.toString();
			JSONObject object;
			switch (msg.what) {

			case Config.QUERYNOTELIST_CODE:
				try {
					JSONObject reObject = new JSONObject(reString);
					// total is the server's count of all draft notes, and it is compared below
					// with the rows shown.
					final int total = JsonData.totalSize(reObject);
					if (reObject.has("data")) {

						JSONArray jsonArray = reObject.getJSONArray("data");
						ArrayList<TravelNotePojo> list = JsonData
								.jsonNote(jsonArray);
						// pageNumber is read as it stands when the reply is handled; page 1 swaps
						// in the new list, and later pages add to pojos.
						if (pageNumber == 1) {
							pojos = list;
							adapter.setData(pojos);
						} else {

							pojos.addAll(list);
						}
						// Load-more turns off only when the total equals the row count, e.g. total
						// 20 with pages of 8 gives 8, 16 and then 20 rows; a reply that leaves
						// fewer shown turns it on again.
						if (total == adapter.getCount()) {

							pullToRefreshLayout
									.setLoadmoreable(false);
							CustomToast
									.showShortToast(
											getActivity(),
											getString(R.string.data_complete));
						} else {
							pullToRefreshLayout.setLoadmoreable(true);
						}
						// setData runs again so the adapter holds the current pojos after an
						// append, and notifyDataSetChanged redraws the list.
						adapter.setData(pojos);
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case -1:
				try {
					// A reply without "data" shows the server's "message"; if that key is missing,
					// the JSONException is only logged.
					object = new JSONObject(reString);
					CustomToast.showShortToast(getActivity(),
							object.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			}

		};
	};
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNumber = 1;
				initData("personal", userKey, "",proId,"draft",maxlength,pageNumber);
				// The refresh indicator ends as soon as the request is sent, not when its reply
				// arrives.
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page goes up before the request, so the reply is added after the rows
				// already shown.
				pageNumber++;
				initData("personal", userKey, "",proId,"draft",maxlength,pageNumber);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}
}
