/*
 * Lists the current user's travel notes in a paged, pull-to-refresh list. On first inflation,
 * onCreateView reads the stored user id and the province id. On every call it then requests page 1
 * and registers an application-wide "EVENT_DELETE_REFRESH" listener that reloads page 1. The HTTP
 * callback tags each reply by whether it has "data" and passes it to handler, which replaces or
 * extends pojos, switches load-more against the server total and dismisses the progress dialog.
 * pageNumber is shared state: refresh and the delete event reset it to 1, and load-more raises it
 * before sending. handler reads it when the reply comes back.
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

public class LancherTravelNoteFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{
	private View view;
	
	private PullToRefreshLayout pullToRefreshLayout;
	
	private PullableListView listview;
	
	/**
	 * pageNumber is 1-based; maxlength is the page size.
	 */
	private int maxlength=8,pageNumber=1;
	
	/**
	 * Backing list for adapter; on a page-1 reply it is swapped for the newly parsed list, which
	 * is then handed to the adapter.
	 */
	private ArrayList<TravelNotePojo> pojos=new ArrayList<TravelNotePojo>();
	
	private TravelsNoteAdapter adapter;
	
	private MyProgressDialog dialog;
	
	private MyApplication app;
	
	private String userKey,proId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view==null){
			view = inflater.inflate(R.layout.public_refresh_listview, null);
			initView();
			// The dialog is shown only on first inflation; handler dismisses it after any reply.
			dialog = new MyProgressDialog(getActivity(), "");
			dialog.show();
			
			app = (MyApplication) getActivity().getApplicationContext();
			// An empty string is stored when no user id has been saved.
			userKey = AppSettings.getPrefString(getActivity(), "userid", "");
			proId = JsonData.getProid(getActivity());
		}else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		
		// Runs on every onCreateView, reloading from page 1 so the list is replaced, not appended to.
		pageNumber=1;
		initData("personal", userKey, "", proId, "normal", maxlength, pageNumber);
		
		addEvents();
		return view;
	}
	
	@Override
	public void onDestroy() {
		// The delete listener is application-wide; it goes with the fragment.
		removeEvents();
		super.onDestroy();
	}
	
	
	/**
	 * Key returned by app.events.addEvent; an empty string means no listener is registered.
	 */
	private String event_delete_key = "";
	private void removeEvents() {
		if (!event_delete_key.equals("")) {
			app.events.removeEvent(event_delete_key);
			event_delete_key = "";
		}
	}
	
	private void addEvents() {
		// addEvents runs on every onCreateView, so the old listener is removed first to keep one
		// listener per fragment.
		removeEvents();
		event_delete_key = app.events.addEvent("EVENT_DELETE_REFRESH",
				new MessageListener<String>() {

					@Override
					public void onSendMessage(String obj) {
						pageNumber=1;
						initData("personal", userKey, "", proId, "normal", maxlength, pageNumber);
					}

				});
				
	}
	
	
	/**
	 * 初始化组建 
	 * */
	private void initView() {
		pullToRefreshLayout=(PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		listview=(PullableListView) view.findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		adapter = new TravelsNoteAdapter(getActivity(), pojos);
		listview.setAdapter(adapter);
	}
	
	private void initData(String personal,String userKey,String keywords,String provId,String state,int maxlength,int pageNumber){
		// With userKey "u1", proId "61" and page 2 this gives
		// "/&personal=personal&userKey=u1&keywords=&provId=61&state=normal&maxlength=8&pageNumber=2".
		String params="/&personal="+personal+"&userKey="+userKey+"&keywords="+keywords+"&provId="+provId+"&state="+state+"&maxlength="+maxlength+"&pageNumber="+pageNumber;
		HttpHelper.doPostAsyn("http://travel-server.example/app/information!queryNoteList", params, new HttpHelper.CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				if(result!=null&&!result.equals("")){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message = new Message();
						if(jsonObject.has("data")){
							
							message.what=Config.QUERYNOTELIST_CODE;
						}else {
							message.what=-1;
						}
						message.obj=result;
						handler.sendMessage(message);
						
					} catch (JSONException e) {
						e.printStackTrace();
						// The plain text is not JSON, so handler's -1 branch fails to parse it and
						// its catch shows the same text as a toast.
						handler.sendMessage(handler.obtainMessage(-1, "网络或数据异常"));
					}
					
				}else{
					// An empty or null reply takes the same path as unparsable JSON.
					handler.sendMessage(handler.obtainMessage(-1, "网络或数据异常"));
				}
				
			}
			
		});
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) return; // the screen has gone before its reply came
			String result =msg.obj.toString();
			JSONObject reObject;
			switch (msg.what) {
			case Config.QUERYNOTELIST_CODE:
				try {
					reObject = new JSONObject(result);
					int total=JsonData.totalSize(reObject);
					if(reObject.has("data")){
						JSONArray dataArray=reObject.getJSONArray("data");
						ArrayList<TravelNotePojo> list=JsonData.jsonNote(dataArray);
						// Page 1 replaces the list, so a refresh drops old items; later pages are
						// appended to the list the adapter already holds.
						if(pageNumber==1){
							pojos=list;
							adapter.setData(pojos);
						}else {
							pojos.addAll(list);
						}
						
						// When the adapter holds as many items as the reported total, load-more is
						// turned off; a reply that leaves fewer shown turns it on again.
						if(total==adapter.getCount()){
							pullToRefreshLayout.setLoadmoreable(false);
							CustomToast.showShortToast(getActivity(), getString(R.string.data_complete));
						}else{
							pullToRefreshLayout.setLoadmoreable(true);
						}
						// setData and notifyDataSetChanged run for every page so appended items
						// appear.
						adapter.setData(pojos);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case -1:
				try {
					JSONObject object = new JSONObject(result);
					CustomToast.showShortToast(getActivity(), object.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showShortToast(getActivity(), "网络或数据异常");
				}
				break;

			default:
				break;
			}
			
			// Runs after every message kind, so the first-load dialog closes on success and on
			// failure alike.
			dialog.dismiss();
		};
	};
	

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Resetting to 1 makes handler replace the list rather than append to it.
				pageNumber=1;
				initData("personal", userKey, "", proId, "normal", maxlength, pageNumber);
				// 千万别忘了告诉控件刷新完毕了哦！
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
				// After the first page, pageNumber goes from 1 to 2 and the next 8 items are
				// requested.
				pageNumber++;
				initData("personal", userKey, "", proId, "normal", maxlength, pageNumber);
				// The indicator is closed as soon as the request is sent, not when the reply
				// arrives.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}
	
}
