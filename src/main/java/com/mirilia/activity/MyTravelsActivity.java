/*
 * Lists travel notes in a pull-to-refresh list and lets the user share one or open the note
 * editor. Every load goes through initData, which posts a request tagged with a result code. The
 * reply comes back through progressMessage, which parses the note array, replaces or extends the
 * shared pojos list according to pageNumber and sets the load-more switch from the reported total.
 * The progress dialog shown in onCreate is dismissed at the end of progressMessage. The share
 * button depends on sharedUrl and on pictures from loaded notes, so it only shares after a reply
 * containing notes has arrived.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.MyTravelsAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.TravelNotePojo;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游记 
 *
 */
public class MyTravelsActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	private PullableListView listView;
	private MyProgressDialog dialog;
	/**
	 * Shared with the adapter: page 1 replaces this reference, and later pages are appended in
	 * place.
	 */
	private ArrayList<TravelNotePojo> pojos = new ArrayList<TravelNotePojo>();//笔记列表
	private MyTravelsAdapter adapter;// 游记Adapter
	private String userKey;//当前登录用户
	/**
	 * Page size sent as maxlength.
	 */
	private int maxlength=8;//每页数据
	private int pageNumber=1;//页码
	
	private PullToRefreshLayout pullToRefreshLayout;
	private String sharedUrl;//分享URL
	
	//分享内容  标题  图片 等  
	private String shareTitle,shareImageUrl,shareContent;
	/**
	 * Together with a non-empty pojos, this gates the share button.
	 */
	protected boolean hasNotes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_travels);
		// Shown before the first request and dismissed once progressMessage has handled a reply.
		dialog = new MyProgressDialog(this, "");
		dialog.show();
		initView();
		// Read before initData, because it is passed in there.
		userKey = AppSettings.getPrefString(MyTravelsActivity.this, "userid", "");
		//我的旅记接口
		initData("", userKey, "", "36", "", maxlength, pageNumber);
	}
	
	/**
	 * 初始化布局控件
	 */
	private void initView(){
		View titleLinearLayout = findViewById(R.id.title);
		titleLinearLayout.findViewById(R.id.backpress).setOnClickListener(this);
		TextView titleTxt = (TextView)titleLinearLayout.findViewById(R.id.title_txt_center);		
		titleTxt.setText(getString(R.string.travel_note));
		
		ImageView title_edit_img = (ImageView) findViewById(R.id.title_edit_img);
		title_edit_img.setImageResource(R.drawable.me_wdyj);
		title_edit_img.setVisibility(View.VISIBLE);
		title_edit_img.setOnClickListener(this);
		
		
		//分享内容赋值  先赋初始值哦  默认
		shareTitle = "美丽陕西，“游“你我";
		shareContent = "“游丝绸之路，品美丽陕西”“新丝路、新旅游、新体验”。在这里留下你最原始的美丽！";
		
        ImageView title_right_img = (ImageView)findViewById(R.id.title_right_img);        
        title_right_img.setVisibility(View.VISIBLE);
        title_right_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//具体操作，分享时，随机取一张图片
				//小于界面数据的随机数
				int randomNumber = RandomNumUtils.getRandomNumber(pojos.size(), hasNotes);
				if(hasNotes && pojos.size() >0){
					shareImageUrl = pojos.get(randomNumber).getNpic();
					new ShowUtils(MyTravelsActivity.this).share(shareTitle, sharedUrl, shareContent, shareImageUrl);
				}else{
					Toast.makeText(MyTravelsActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
		pullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
		listView = (PullableListView) findViewById(R.id.list);
		pullToRefreshLayout.setOnRefreshListener(this);
		// Load-more starts enabled; the reply handler turns it off once the count reaches the
		// total.
		pullToRefreshLayout.setLoadmoreable(true);
		pullToRefreshLayout.setRefreshable(true);
		adapter = new MyTravelsAdapter(MyTravelsActivity.this, pojos);
		//界面加入adapter
		listView.setAdapter(adapter);
	}
	
	/**
	 * 
	 * @param personal    游记类型
	 * @param userKey     用户Id
	 * @param keywords    关键词
	 * @param provId      省份Id
	 * @param state       审核状态
	 * @param maxlength   每页几条
	 * @param pageNumber  当前页数
	 */
	private void initData(String personal, String userKey, String keywords, String provId, String state, int maxlength, int pageNumber){
		String params = "&keywords=" + keywords + "&provId=" + provId + "&state=" + state + "&maxlength=" + maxlength + "&pageNumber=" + pageNumber;
		// The reply is handled in progressMessage under the code Config.QUERYNOTELIST_CODE.
		HttpHelper.MydoPostAsyn("app/information!queryNoteList", params, Config.QUERYNOTELIST_CODE);
	}
	
	
	@Override
	public void progressMessage(Message msg) {
		String result = (String) msg.obj;
		switch (msg.what) {
		case Config.QUERYNOTELIST_CODE:
			try {
				int total;
				JSONObject reObject = new JSONObject(result);
				total=JsonData.totalSize(reObject);//获取总数
				// The host is prefixed to the reply's shareurl; if shareurl is missing, getString
				// throws and the list is left unchanged, though the dialog is still dismissed.
				sharedUrl = "http://travel.example/"+reObject.getString("shareurl");//获取分享url
				// A reply without "data" changes neither the list nor the load-more switch.
				if(reObject.has("data")){
					JSONArray dataArray = reObject.getJSONArray("data");
					ArrayList<TravelNotePojo> list = JsonData.jsonNote(dataArray);//转换成Javabean
					if(pageNumber == 1){
						// Page 1 swaps in a new list object, so the adapter must be given it
						// through setData. For example, with 8 notes per page and a total of 20,
						// the count is 8 after page 1 and load-more stays on; after page 3 the
						// count is 20 and load-more turns off.
						pojos = list;
						adapter.setData(pojos);
					}else{
						pojos.addAll(list);
					}
					// Load-more stops only when the adapter's count exactly equals the reported
					// total; a reply that leaves fewer shown switches it on again.
					if(total == adapter.getCount()){
						pullToRefreshLayout.setLoadmoreable(false);
						CustomToast.showShortToast(MyTravelsActivity.this, getString(R.string.data_complete));
					}else{
						pullToRefreshLayout.setLoadmoreable(true);
					}
					adapter.setData(pojos);
					adapter.notifyDataSetChanged();
					// Once set by a non-empty page, hasNotes is never cleared.
					if(list.size()>0){
						hasNotes = true;
					}
				}

			} catch (JSONException e) {
				// JSON errors are only printed; the dialog is still dismissed because the
				// dismissal follows the switch.
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		dialog.dismiss();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backpress:
			finish();
			break;
		case R.id.title_edit_img:
			Intent intent = new Intent(MyTravelsActivity.this, WriteTravelNoteActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh returns to page 1 of the same province, and the indicator ends right
				// after the request is sent.
				pageNumber = 1;
				// Unlike onCreate, the refresh passes an empty userKey, but it uses the same
				// province id, 36.
				initData("", "", "", "36", "", maxlength, pageNumber);
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Moves to the next page of the same province, which the reply handler appends
				// because pageNumber is no longer 1.
				pageNumber += 1;
				initData("", "", "", "36", "", maxlength, pageNumber);
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}, 1000);
	}
	
}
