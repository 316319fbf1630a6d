/*
 * Keeps a grid of photo entries that grows as broadcasts arrive, and sends taps either to a
 * full-size viewer or, from the last grid cell, to picture selection or login. The receiver and
 * the adapter share the pojos list. Each broadcast appends a TestPojo and then notifies the
 * adapter. The receiver stays registered on the host activity until onDestroy.
 */
package com.mirilia.fragent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.norvotro.util.AppSettings;
import com.mirilia.R;
import com.mirilia.activity.LoginingActivity;
import com.mirilia.adapter.UploadPhotoAdapter;
import com.mirilia.pojo.TestPojo;
import com.mirilia.sendphoto.PhotoActivity;
import com.mirilia.sendphoto.TestPicActivity;

import java.util.ArrayList;

/**
 * 这个页面实现晒图魅力山西模块展示照片页面
 */
public class UploadPhotoFragment extends Fragment {
	/**
	 * 分类键
	 */
	private String sliderKey;
	/**
	 * 显示图片
	 */
	private GridView gridView;
	/**
	 * Passed to the adapter in initData; UpdateReceiver appends to it before it calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<TestPojo> pojos;
	private UploadPhotoAdapter adapter;

	private UpdateReceiver updateReceiver;

	private View view;
	private String item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached, so the receiver registration and setup run once per
		// fragment instance. Later calls only detach the cached view from its old parent, because
		// a view that still has a parent cannot be added to a new container.
		if (view == null) {
			view = inflater.inflate(R.layout.fragent_upload_photo, null);
			// 初始化广播
			updateReceiver = new UpdateReceiver();
			// 注册广播
			getActivity().registerReceiver(updateReceiver,
					new IntentFilter("com.example.updatepic.ACTION_UPDATE"));

			initView();

			initData();

			setListener();

		} else if (view.getParent() != null) {
			// 移除,防止onCreateView()被重复调用出现重复
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		// 注销广播
		super.onDestroy();
		getActivity().unregisterReceiver(updateReceiver);
	}

	private void initView() {
		gridView = (GridView) view.findViewById(R.id.gridView);
	}

	private void initData() {
		pojos = new ArrayList<TestPojo>();
		adapter = new UploadPhotoAdapter(getActivity(), pojos);
		gridView.setAdapter(adapter);
	}

	private void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private Button openAl;
			private Button takePic;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last adapter position starts the upload flow. With a count of 3, position 2
				// does so, and positions 0 and 1 open the viewer.
				if (adapter.getCount() - 1 == position) {
					// Counts as logged in only when both saved preferences are non-empty; if
					// either is empty, the user goes to LoginingActivity.
					if (!AppSettings.getPrefString(getActivity(), "userid", "")
							.equals("")
							&& !AppSettings.getPrefString(getActivity(),
									"usernick", "").equals("")) {

						// 判断用户是否登录，如果登录就跳转到相应界面
						Intent intent = new Intent(getActivity(),
								TestPicActivity.class);
						startActivityForResult(intent, 2000);
						getActivity().finish();
					} else {
						Intent intent = new Intent(getActivity(),
								LoginingActivity.class);
						startActivity(intent);
					}
				} else {
					// 查看大图
					Intent intent = new Intent(getActivity(), PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivityForResult(intent, 2000);
				}

			}
		});
	}

	/**
	 * 实时更新广播
	 */
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing KEY_DATA yields -1, which matches neither branch, so the broadcast is
			// ignored. Values 2 and 0 both append the path and differ only in the log tag.
			int data = intent.getIntExtra("KEY_DATA", -1);
			String path = intent.getStringExtra("path");
			if (data == 2) {
				TestPojo pojo = new TestPojo();
				pojo.setPath(path);
				pojos.add(pojo);
				Log.e("上传图片", path);
				adapter.notifyDataSetChanged();

			} else if (data == 0) {
				TestPojo pojo = new TestPojo();
				pojo.setPath(path);
				pojos.add(pojo);
				Log.e("图片上传成功", path);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
