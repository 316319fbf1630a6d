/*
 * Shows the user's favourites list with pull-to-refresh and paging. onCreate shows a progress
 * dialog, reads the stored user id, binds an empty adapter, requests page 1 and subscribes to
 * "EVENT_DELETE_APP" so that a deletion elsewhere reloads page 1. Requests go out through
 * HttpHelper, and the replies arrive in progressMessage under Config.MYCOLLECT_CODE. There they
 * are parsed into TestPojo rows: page 1 replaces the list, and later pages are appended. The
 * pageNumber field is shared by the first load, refresh, load-more and the delete event, and it
 * decides whether a reply replaces or extends the list.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norvotro.message.MessageListener;
import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.MyConnectionAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyConnectionActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private MyConnectionAdapter adapter;
	private PullableListView listview;
	private String userId;
	private PullToRefreshLayout pullToRefreshLayout;
	private MyProgressDialog dialog;
	private ArrayList<TestPojo> pojos;
	private MyApplication app;
	/**
	 * Key returned by app.events.addEvent; the empty string means no listener is registered.
	 */
	private String event_delete_key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_connection);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		userId = AppSettings.getPrefString(this, "userid", "");
		app = (MyApplication) getApplicationContext();
		initView();
		initData(pageNumber);
		addEvents();
	}

	private void removeEvents() {
		if (!event_delete_key.equals("")) {
			app.events.removeEvent(event_delete_key);
			// Clearing the key keeps a second removeEvents call from removing it again.
			event_delete_key = "";
		}
	}

	@SuppressWarnings("unchecked")
	private void addEvents() {
		// Removing any earlier registration first keeps two delete listeners from reloading the
		// list twice.
		removeEvents();
		event_delete_key = app.events.addEvent("EVENT_DELETE_APP",
				new MessageListener<String>() {
					@Override
					public void onSendMessage(String t) {
						pageNumber = 1;
						initData(pageNumber);
					}
				});
	}

	private void initView() {
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("我的收藏");
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		listview = (PullableListView) findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		pojos = new ArrayList<>();
		adapter = new MyConnectionAdapter(this, pojos);
		listview.setAdapter(adapter);
	}

	/**
	 * Field initialisers run at construction, so onCreate's first request asks for page 1 even
	 * though the field is declared after onCreate.
	 */
	private int pageNumber = 1;

	/**
	 * The parameter shadows the pageNumber field; the page sent is whatever the caller passes.
	 */
	private void initData(int pageNumber) {
		HttpHelper.MydoPostAsyn("app/account!queryFavList", "/" + "&userKey="
				+ userId + "&pageNumber=" + pageNumber, Config.MYCOLLECT_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void progressMessage(Message msg) {
		// Read before the switch, so every message this activity receives must carry a non-null
		// obj.
		String result = msg.obj.toString();
		switch (msg.what) {
		case Config.MYCOLLECT_CODE: // 获取收藏列表
			try {
				JSONObject reObject = new JSONObject(result);
				int total = JsonData.totalSize(reObject);
				ArrayList<TestPojo> list = new ArrayList<TestPojo>();
				// Without a "data" array, the current list and the load-more state stay as they
				// were.
				if (reObject.has("data")) {
					JSONArray dataArray = reObject.getJSONArray("data");
					for (int i = 0; i < dataArray.length(); i++) {
						TestPojo pojo = new TestPojo();
						JSONObject object = dataArray.getJSONObject(i);
						// getString throws JSONException on a missing key, which aborts the whole
						// page; only "address" is optional.
						pojo.setImg(object.getString("imgpath"));
						pojo.setTitle(object.getString("title"));
						pojo.setAttrId(object.getString("pid"));
						pojo.setItem(object.getString("item"));
						pojo.setScore(object.getString("avgScore"));
						pojo.setNum(object.getString("commentNum"));
						pojo.setGoodId(object.getString("id"));
						if (object.has("address")) {
							pojo.setPath(object.getString("address"));
						}
						list.add(pojo);
					}
					// Page 1 replaces the rows, so a refresh or a delete reload drops older pages;
					// any later page is appended.
					if (pageNumber == 1) {
						pojos = list;
					} else {
						pojos.addAll(list);
					}
					if (total == adapter.getCount()) {
						pullToRefreshLayout.setLoadmoreable(false);
						CustomToast.showShortToast(this, "数据加载完了！");
					}
					adapter.setData(pojos);
					adapter.notifyDataSetChanged();
					try {
						JSONObject object = new JSONObject(msg.obj.toString());
						int totalSize = object.getInt("totalSize");
						// Load-more stays on while the page number is below "totalSize": with
						// totalSize 3, page 2 enables it and page 3 disables it. Any parse failure
						// here is swallowed and keeps the earlier setting.
						if (pageNumber < totalSize) {
							pullToRefreshLayout.setLoadmoreable(true);
						} else {
							pullToRefreshLayout.setLoadmoreable(false);
						}
					} catch (Exception e) {
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Dismissed after every message, including unrecognised codes and parse failures.
		dialog.dismiss();
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Runs after one second on the main thread. refreshFinish reports success once the request
		// is sent, before the reply arrives.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pageNumber = 1;
				initData(pageNumber);
				pullToRefreshLayout
						.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The page advances before the reply, so the next load-more asks for the following
				// page even if this one fails.
				pageNumber++;
				initData(pageNumber);
				pullToRefreshLayout
						.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps a delete event from reloading the list of a destroyed activity.
		removeEvents();
	}

}
