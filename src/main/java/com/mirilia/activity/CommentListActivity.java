/*
 * Pages the comments of one item into a pull-to-refresh list. onCreate shows a dialog and asks for
 * page 1 with maxlength rows. The reply arrives in progressMessage as QUERYCOMMENTLIST_CODE.
 * pageNumber is shared between the pull handlers, which set it before each request, and the reply
 * handler, which uses it to choose between replacing the rows and appending them.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.CommentListAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.json.HttpParse;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.CommentJSONPojo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All comments of the item in the "code" extra, a page at a time: pull down reloads page 1, pull
 * up appends the next page while the server total exceeds the rows shown.
 */
public class CommentListActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
	private String code;
	/**
	 * Rows asked for per page.
	 */
	private int maxlength = 10;
	/**
	 * Read when the reply arrives, so it must still name the page that was requested.
	 */
	private int pageNumber = 1;
	private ArrayList<CommentJSONPojo> pojos = new ArrayList<CommentJSONPojo>();
	private CommentListAdapter adapter;
	private PullToRefreshLayout pullToRefreshLayout;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		code = getIntent().getStringExtra("code");
		findViewById(R.id.backpress).setOnClickListener(this);
		((TextView) findViewById(R.id.title_txt_center)).setText("全部评论");
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		PullableListView listView = (PullableListView) findViewById(R.id.list);
		// The adapter holds `pojos` itself, so changing the list and calling
		// notifyDataSetChanged() updates the rows.
		adapter = new CommentListAdapter(this, pojos);
		listView.setAdapter(adapter);
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		HttpParse.initCommentData(code, maxlength, pageNumber);
	}

	@Override
	public void progressMessage(Message msg) {
		// Other messages leave the dialog as it is.
		if (msg.what != Config.QUERYCOMMENTLIST_CODE) {
			return;
		}
		dialog.dismiss();
		try {
			JSONObject reObject = new JSONObject((String) msg.obj);
			if (reObject.has("data")) {
				ArrayList<CommentJSONPojo> list = JsonData.jsonComment(reObject.getJSONArray("data"));
				// Page 1 replaces the rows; later pages are appended.
				if (pageNumber == 1) {
					pojos.clear();
				}
				pojos.addAll(list);
				adapter.notifyDataSetChanged();
				// With a total of 23, load-more stays on after pages 1 and 2 (10, then 20 rows)
				// and turns off after page 3 (23 rows).
				pullToRefreshLayout.setLoadmoreable(JsonData.totalSize(reObject) > pojos.size());
				if (pojos.isEmpty()) {
					CustomToast.showShortToast(this, "暂无评论");
				}
			} else {
				// A reply with no "data" shows the server's own message.
				CustomToast.showShortToast(this, reObject.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		pageNumber = 1;
		HttpParse.initCommentData(code, maxlength, pageNumber);
		// The spinner closes as soon as the request is sent, before its reply arrives.
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Raised before the request, so the reply is appended rather than replacing the rows.
		pageNumber++;
		HttpParse.initCommentData(code, maxlength, pageNumber);
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backpress) {
			finish();
		}
	}
}
