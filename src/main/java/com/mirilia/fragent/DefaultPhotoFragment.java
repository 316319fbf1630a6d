/*
 * Shows a pull-to-refresh grid of pictures for the key passed to the two-argument constructor.
 * onCreateView inflates the layout once and calls initData(code), which posts the key to the
 * picture query service. The callback tags the reply PICTURE_CODE or -1 by whether it has
 * "piclist" and passes the raw string to handler. handler builds TestPojo items prefixed with the
 * server base and sets the grid's adapter. Pulling down repeats the same query after one second;
 * load-more is switched off.
 */
package com.mirilia.fragent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableGridView;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.DefaultPhotoAdapter;
import com.mirilia.config.Config;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DefaultPhotoFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	private View view;
	private PullableGridView mGridView;

	private String code;

	private MyProgressDialog dialog;

	private String imageUrlArray;

	/**
	 * Runs on the thread that created the fragment, so it may touch mGridView. PICTURE_CODE carries a
	 * reply holding "piclist"; -1 carries any other parsed reply, whose "message" is shown as a
	 * toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the raw reply string that initData's callback put there.
			String result = msg.obj.toString();
			switch (msg.what) {
			case Config.PICTURE_CODE:
				JSONObject reObject;
				try {
					reObject = new JSONObject(result);
					if (reObject.has("piclist")) {
						JSONArray dataArray = reObject.getJSONArray("piclist");
						ArrayList<TestPojo> pojos = new ArrayList<TestPojo>();
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject imgObject = dataArray.getJSONObject(i);
							TestPojo pojo = new TestPojo();
							pojo.setImg("http://travel-server.example/"
									+ imgObject.getString("pictureUrl"));
							pojos.add(pojo);

							// The adapter is rebuilt after each item with the list so far, so the
							// grid ends up holding every parsed entry; an empty "piclist" leaves
							// the previous adapter in place.
							DefaultPhotoAdapter adapter = new DefaultPhotoAdapter(
									getActivity(), pojos);
							mGridView.setAdapter(adapter);
						}

					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;
			// Any parsed reply without "piclist" lands here; a reply with no "message" field
			// throws and is only logged.
			case -1:
				try {
					JSONObject object = new JSONObject(result);
					CustomToast.showShortToast(getActivity(),
							object.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};

	public DefaultPhotoFragment() {

	}

	/**
	 * Only this constructor sets code and imageUrlArray; with the empty one both stay null and the
	 * request carries "sliderKey=null".
	 */
	public DefaultPhotoFragment(String code, String imageUrlArray) {
		this.code = code;
		this.imageUrlArray = imageUrlArray;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view survives across onCreateView calls; on later calls it is detached from its old
		// parent so it can be attached again, and no new request is made.
		if (view == null) {
			view = inflater.inflate(R.layout.fragent_defalut_photo, null);
			initView();
			initData(code);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	private void initView() {
		PullToRefreshLayout pPullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		pPullToRefreshLayout.setOnRefreshListener(this);
		mGridView = (PullableGridView) view.findViewById(R.id.gridview);
		pPullToRefreshLayout.setLoadmoreable(false);
	}

	private void initData(String sliderKey) {
		// For code "12" this gives "/&sliderKey=12".
		String params = "/&sliderKey=" + sliderKey;
		HttpHelper.doPostAsyn("http://travel-server.example/upfile/picture!queryList",
				params, new HttpHelper.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// Null, empty or non-JSON replies send no message, so the grid keeps what
						// it already shows.
						if (result != null && !result.equals("")) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								Log.i("wwwwwwwwwwwwww", result);
								Message message = new Message();
								if (jsonObject.has("piclist")) {

									message.what = Config.PICTURE_CODE;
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
	 * 初始化数据
	 * */
	private void initData() {

		// 拼接网格图片路径
		ArrayList<TestPojo> pojos = new ArrayList<TestPojo>();
		// imageUrlArray is comma-separated; a string of 10 characters or fewer counts as having no
		// images.
		if (imageUrlArray != null && imageUrlArray.length() > 10) {
			String[] imageUrl = imageUrlArray.split(",");
			for (int j = 0; j < imageUrl.length; j++) {
				TestPojo pojo = new TestPojo();
				pojo.setImg(imageUrl[j]);
				pojos.add(pojo);
			}
			new DefaultPhotoAdapter(getActivity(), pojos);
		}

	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initData(code);
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Load-more is turned off in initView, so this only closes the indicator if the layout
		// still calls it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);

	}
}
