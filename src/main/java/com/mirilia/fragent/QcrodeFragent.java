/*
 * Shows a paged grid of QR code entries fetched from a server, with a keyword search, a two-level
 * category filter, a three-way sort and a share button. Every list request goes through initData,
 * whose callback posts the raw response to the handler. The handler parses it on the handler's
 * thread, replaces or extends pojos depending on pageNumber, and shows or hides the load-more
 * button. The filter state lives in attr, avalue, sort and the search text, and each action sets
 * pageNumber before calling initData. The category tree is fetched by initSource on each tap of
 * the category header and drawn into a popup by showClassPopup and changeSourceData, while the
 * sort popup is built once in initSortPopup.
 */
package com.mirilia.fragent;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.util.DensityUtils;
import com.norvotro.util.ScreenUtils;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.QcrodeAdapter;
import com.mirilia.config.Config;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.TestPojo;
import com.mirilia.selectcity.SortPojo;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QcrodeFragent extends Fragment implements View.OnClickListener{
	private GridView gridview;
	private View view;
	/**
	 * maxlength is the number of rows per page. pageNumber starts at 1.
	 */
	private int maxlength=9;
	private int pageNumber=1;
	private MyProgressDialog dialog;
	private QcrodeAdapter adapter;
	private ImageView qcrode_add_img;//加载下一页
	private EditText seacher_edit;//搜索编辑框
	//所有类型
	private LinearLayout all_class_linear;
	private ImageView class_down_img;//点击类型右边小箭头
	private TextView class_down_txt;//类型字体
	//所有排序
	private LinearLayout all_sort_linear;
	private ImageView sort_down_img;//点击排序右边小箭头
	private TextView sort_down_txt;//排序字体
	/**
	 * Province and city ids, read once from JsonData when the view is first created and sent with
	 * every list request.
	 */
	private String proId;
	private String cityId;
	private String sortIndex="0";//一级菜单字的颜色，默认选第一个
	private String classIndex="0";//二级菜单字的颜色，默认选第一个
	private String subclassIndex="0";//三级菜单字的颜色
	private PopupWindow classPopup;//分类弹窗
	private PopupWindow sortPopup;//排序弹窗
	private LinearLayout sortLinear,classLinear,subclassLinear;//弹窗布局
	private ArrayList<TextView> sortTexts;
	private ArrayList<TextView> classTexts;
	private ArrayList<TextView> subclassTexts;//三个弹窗文字集合
	private ArrayList<SortPojo> sourceOnePojo;
	/**
	 * Category filter sent as the attr and avalue request parameters, where both empty means no
	 * filter. The second-level click handler sets them and the first-level catch-all row clears
	 * them.
	 */
	private String attr="",avalue="";
	private String sort="";//排序方式   升序是up，降序是down，默认为空
	/**
	 * Rows shown by the grid adapter. On page 1 this field is replaced by the parsed page list, so
	 * the adapter is handed the new object through setData.
	 */
	private ArrayList<TestPojo> pojos=new ArrayList<TestPojo>();
	/**
	 * Holds only the rows of the most recent response, not the whole grid, and the share button
	 * picks its image from here.
	 */
	protected ArrayList<TestPojo> list;//从后台获取的分享数据
	private String share_url;//分享的url
	private String share_title;//分享主题
	private String share_imageurl;//分享图片路径
	private String share_content;//分享的内容
	protected boolean shareDataLoaded;//分享按钮的布尔值
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so setup and the first request run only on the
		// first call. Later calls just detach the view from its old parent, because a view that
		// still has a parent cannot be added to a new container.
		if(view==null){
			view=inflater.inflate(R.layout.fragent_qcrode, null);
			dialog = new MyProgressDialog(getActivity(), "");
			dialog.show();
			initView();
			proId = JsonData.getProid(getActivity());
			cityId = JsonData.getCityid(getActivity());
			// Must run after initView, which assigns seacher_edit, and after proId and cityId are
			// read. The first request asks for page 1 with empty filters and an empty sort.
			initData(attr, avalue, seacher_edit.getText().toString(), proId, cityId, sort, maxlength, pageNumber);
		}else{
			ViewGroup parent=(ViewGroup) view.getParent();
			if(parent!=null){
				parent.removeView(view);
			}
		}
		return view;
	}
	private void initView() {
		// The share title and text are fixed, while the image and the URL come from server
		// responses.
		share_title="“花样“陕西";//分享主题
		share_content="这里集聚了陕西所有旅游类的二维码，在这里，可以找到你所需的任何一个APP！";//分享的内容
		view.findViewById(R.id.backpress).setVisibility(View.INVISIBLE);
		TextView title_txt_center= (TextView) view.findViewById(R.id.title_txt_center);
		title_txt_center.setText(getString(R.string.qcrodelist));
		ImageView title_right_img=(ImageView) view.findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing needs a loaded page: list is null until the first response, and
				// shareDataLoaded stays false until a page with rows arrives.
				if(shareDataLoaded&&list!=null&&list.size()>0){
					// Picks a row index from the size of the latest page, and that row's image
					// path is joined to the server address to form the shared image.
					int num= RandomNumUtils.getRandomNumber(list.size(),shareDataLoaded);
					share_imageurl="http://app-server.example/"+list.get(num).getImg();
					ShowUtils  utils=new ShowUtils(getActivity());
					utils.share(share_title, share_url, share_content, share_imageurl);
				}else{
					Toast.makeText(getActivity(), "正在获取分享数据...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		gridview=(GridView) view.findViewById(R.id.gridview);
		qcrode_add_img=(ImageView) view.findViewById(R.id.qcrode_add_img);
		qcrode_add_img.setOnClickListener(this);
		// The adapter starts with the empty pojos list, and the handler later swaps in new data
		// through setData.
		adapter=new QcrodeAdapter(getActivity(),pojos);
		gridview.setAdapter(adapter);
		
		seacher_edit=(EditText) view.findViewById(R.id.seacher_edit);
		view.findViewById(R.id.seacher_img).setOnClickListener(this);
		
		all_class_linear=(LinearLayout) view.findViewById(R.id.all_class_linear);
		all_class_linear.setOnClickListener(this);
		
		all_sort_linear=(LinearLayout) view.findViewById(R.id.all_sort_linear);
		all_sort_linear.setOnClickListener(this);
		
		class_down_img=(ImageView) view.findViewById(R.id.class_down_img);
		sort_down_img=(ImageView) view.findViewById(R.id.sort_down_img);
		sort_down_txt=(TextView) view.findViewById(R.id.sort_down_txt);
		class_down_txt=(TextView) view.findViewById(R.id.class_down_txt);
		
		// Both popups are built here, after the header views that their dismiss listeners update
		// have been looked up.
		initSortPopup();
		initClassPopup();
	}
	/**
	 * Network callbacks post their results here so the views are updated on the thread that
	 * created this Handler. msg.what is -1 for a server error carrying "message" or a failed list
	 * request, 2017 for a page of the list, and SOURCE_CODE for the category tree.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.obj is either the raw response JSON or, for failed list requests, a plain
			// message string.
			String result=msg.obj.toString();
			switch (msg.what) {
			// A JSON body shows its message field. A plain message string fails to parse and falls
			// through to the generic toast in the catch.
			case -1:
				try {
					JSONObject object=new JSONObject(result);
					CustomToast.showShortToast(getActivity(),object.getString("message") );
				} catch (JSONException e) {
					e.printStackTrace();
					CustomToast.showShortToast(getActivity(),"网络或数据异常");
				}
				break;
			case 2017://二维码列表
				try {
					JSONObject reObject=new JSONObject(result);
					// share_url comes from the latest page response.
					share_url="http://app-server.example"+reObject.getString("shareurl");
					// Total row count on the server for the current filters, used below to decide
					// whether more pages remain.
					int total=JsonData.totalSize(reObject);
					list=new ArrayList<TestPojo>();
					JSONArray array=reObject.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						JSONObject sinObject=array.getJSONObject(i);
						TestPojo pojo=new TestPojo();
						pojo.setName(sinObject.getString("name"));
						pojo.setImg(sinObject.getString("imagepath"));
						pojo.setPath(sinObject.getString("url"));
						list.add(pojo);
					}
					// shareDataLoaded turns true after the first non-empty page and is never set back
					// to false.
					if(list.size()>0){
						shareDataLoaded=true;
					}
					// Page 1 replaces the grid data and any later page is appended. Every filter,
					// search or sort action must reset pageNumber to 1 first, or its results get
					// appended to the old rows.
					if(pageNumber==1){
						pojos=list;
						adapter.setData(pojos);
					}else{
						pojos.addAll(list);
					}
					// The load-more button is hidden once the adapter holds as many rows as the
					// server's total, and shown while it holds fewer. For example, a total of 18
					// with maxlength 9 hides it after page 2 arrives.
					if(total==adapter.getCount()){
						qcrode_add_img.setVisibility(View.GONE);
						CustomToast.showShortToast(getActivity(),"已加载全部！");
					}else{
						qcrode_add_img.setVisibility(View.VISIBLE);
					}
					adapter.setData(pojos);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					// A page that fails to parse leaves the grid as it was, and the dialog is
					// still dismissed below.
					e.printStackTrace();
				}
				break;
			case Config.SOURCE_CODE://二维码排序筛选
				sourceOnePojo=new ArrayList<SortPojo>();
				try {
					JSONObject sourceObject=new JSONObject(result);
					JSONArray array=sourceObject.getJSONArray("data");
					// A catch-all entry is put ahead of the server's groups. The first-level click
					// handler treats an entry whose getProvId() equals "class" as the option that
					// clears attr and avalue.
					sourceOnePojo.add(new SortPojo("全部类型", "1", "class"));
									
					for(int i=0;i<array.length();i++){
						JSONObject object=array.getJSONObject(i);	
						JSONArray contentArray=object.getJSONArray("valuelist");
						SortPojo onePojo=new SortPojo();
						onePojo.setName(object.getString("name"));
						ArrayList<SortPojo> sourceTwoPojo=new ArrayList<SortPojo>();
						// Each group's second-level list starts with its own catch-all entry that
						// carries the group id, followed by the group's values.
						sourceTwoPojo.add(new SortPojo("不限", "1", object.getString("id")));
						
						for(int j=0;j<contentArray.length();j++){
							JSONObject value=contentArray.getJSONObject(j);
							SortPojo twoPojo=new SortPojo();
							twoPojo.setName(value.getString("name"));
							// Each value keeps its own id as provId and its attribute id as
							// cityId. The second-level click handler later turns these into avalue
							// and attr.
							twoPojo.setProvId(value.getString("id"));
							twoPojo.setCityId(value.getString("attrId"));
							sourceTwoPojo.add(twoPojo);
							// setArrayList runs inside the inner loop, so a group whose valuelist
							// is empty never has a list set here. changeSourceData does nothing
							// when it is given null.
							onePojo.setArrayList(sourceTwoPojo);
						}
						sourceOnePojo.add(onePojo);
					}
					// The popup is opened only after the tree is parsed, so a tree response that
					// fails to parse leaves it closed.
					showClassPopup(all_class_linear);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// The progress dialog is dismissed only here. A null, empty or non-JSON response posts
			// -1, so the dialog closes then too.
			dialog.dismiss();
		};
	};

	private void initData(String attr, String avalue, String keywords,
			String provId, String cityId, String sort, int maxlength,
			int pageNumber) {
		// All filters travel as one parameter string, and an empty attr, avalue, sort or keyword
		// is sent as an empty value. For example, the first load sends maxlength=9 and
		// pageNumber=1 with every other value empty except the two ids.
		String params="/&attr="+attr+"&avalue="+avalue+"&keywords="+keywords+"&provId="+provId+"&cityId="+cityId+"&sort="+sort+"&maxlength="+maxlength+"&pageNumber="+pageNumber;
		HttpHelper.doPostAsyn("http://app-server.example/app/qrcode!queryList", params, new HttpHelper.CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				// Runs on whatever thread HttpHelper calls back on, so it only posts a Message and
				// leaves every view change to the handler.
				if(result!=null&&!result.equals("")){
					try {
						JSONObject jsonObject= new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message=new Message();
						// A response with a data key is a page. Anything else counts as a server
						// error, and its JSON is forwarded so the handler can show its message
						// field.
						if(jsonObject.has("data")){
							message.what=2017;
						}else{
							message.what=-1;
						}
						message.obj=result;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						// Both failure paths post a plain string, which the handler cannot parse
						// as JSON, so it shows its generic error toast.
						handler.sendMessage(handler.obtainMessage(-1, "网络或数据异常"));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(-1, "网络或数据异常"));
				}
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seacher_img://点击放大镜搜索
			// A new search replaces the grid with page 1 of the results for the current category
			// and sort.
			pageNumber=1;
			initData(attr, avalue, seacher_edit.getText().toString(), proId, cityId, sort, maxlength, pageNumber);
			break;
		case R.id.qcrode_add_img://加载 下9条
			pageNumber=pageNumber+1;
			// pageNumber is advanced before the request so the server is asked for the following
			// page of the current filters.
			initData(attr, avalue, seacher_edit.getText().toString(), proId, cityId, sort, maxlength, pageNumber);
			break;
		case R.id.all_class_linear://点击所有类型
			// pageNumber is reset here, before the popup row that sends the request is tapped, so
			// that request replaces the grid.
			pageNumber=1;
			class_down_img.setImageResource(R.drawable.arrow_up_blue);
			class_down_txt.setTextColor(getResources().getColor(R.color.blue));
			// The category tree is fetched again on every tap, and the popup opens only when that
			// response arrives. The header stays unclickable until the popup's dismiss listener
			// enables it again.
			initSource("QRCODE");
			all_class_linear.setClickable(false);
			break;
		case R.id.all_sort_linear://点击排序
			pageNumber=1;
			sort_down_img.setImageResource(R.drawable.arrow_up_blue);
			sort_down_txt.setTextColor(getResources().getColor(R.color.blue));
			// The sort rows are fixed, so this popup opens at once without a request.
			sortPopup.showAsDropDown(all_sort_linear);
			all_sort_linear.setClickable(false);
			break;
		default:
			break;
		}
		
	}
	private void initSource(String item) {
		HttpHelper.doPostAsyn("http://app-server.example/app/common!queryList", "/&item="+item, new HttpHelper.CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				// An empty result, or one that is not JSON, posts nothing, so the class popup is
				// not opened.
				if(result!=null&&!result.equals("")){
					try {
						JSONObject jsonObject= new JSONObject(result);
						Log.i("wwwwwwwwwwwwww", result);
						Message message=new Message();
						if(jsonObject.has("data")){
							message.what=Config.SOURCE_CODE;
						}else{
							message.what=-1;
						}
						message.obj=result;
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private void showClassPopup(View v) {
		classPopup.showAsDropDown(all_class_linear);
		// The first-level rows are built only once. Later SOURCE_CODE responses replace
		// sourceOnePojo but reuse these rows, and the click handler reads sourceOnePojo at click
		// time by position.
		if(classLinear.getChildCount()<=0){
			
			// Each row is added as a divider followed by a text row. classTexts gets one entry per
			// row in the same order as sourceOnePojo, so index i addresses both.
			for(int i=0;i<sourceOnePojo.size();i++){
				TextView textView = new TextView(getActivity());
				View lineView = new View(getActivity());
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100), DensityUtils.dp2px(getActivity(), 1));
				lineView.setLayoutParams(lineParams);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				classLinear.addView(lineView);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100),
						DensityUtils.dp2px(getActivity(), 40));
				textView.setLayoutParams(params);
				SortPojo sortPojo=sourceOnePojo.get(i);
				textView.setText(sortPojo.getName());
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				classTexts.add(textView);
				textView.setClickable(true);
				// The tag holds the row index twice, as an Integer and as a String, and the
				// handler reads both back through toString and parseInt.
				textView.setTag(new Object[]{i,i+""});
				classLinear.addView(textView);
				textView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {	
						// The second-level panel is shown on any first-level tap, and the
						// catch-all branch below hides it again.
						subclassLinear.setVisibility(View.VISIBLE);
						Object[] tags = (Object[]) v.getTag();
							
							// classIndex points at the row highlighted before this click; that row
							// is restored to normal before the new row is highlighted.
							TextView lastSelected = classTexts.get(Integer
									.parseInt(classIndex));
							lastSelected.setTextColor(getResources().getColor(
									R.color.textcolor));
							lastSelected.setBackgroundColor(getResources().getColor(R.color.white));
							int position = Integer.parseInt(tags[1].toString());
							TextView selectedText = classTexts.get(position);
							selectedText.setTextColor(getResources().getColor(
									R.color.blue));
							selectedText.setBackgroundColor(getResources().getColor(R.color.backcolor));
							classIndex = tags[1].toString();
						
							String value=sourceOnePojo.get(Integer.parseInt(tags[1].toString())).getProvId();
							// The catch-all entry clears the category filter, requests the list,
							// clears every highlight, hides the second-level panel and closes the
							// popup. Any other entry only fills the second-level panel and keeps
							// the popup open.
							if (value != null && value.equals("class")) {
								attr = "";
								avalue = "";
								initData(attr, avalue, seacher_edit.getText().toString(), proId, cityId, sort, maxlength, pageNumber);
								
								for (int j = 0; j < classTexts.size(); j++) {
									TextView classText = classTexts.get(j);
									classText.setTextColor(getResources().getColor(R.color.textcolor));
									classText.setBackgroundColor(getResources().getColor(R.color.white));
									subclassLinear.setVisibility(View.INVISIBLE);
								}
								classPopup.dismiss();
							} else {
								changeSourceData(sourceOnePojo.get(Integer.parseInt(tags[0].toString())).getArrayList());
							}
						}
				});
				
			}
			
		}
		// A new listener is registered on every opening and replaces the previous one. Closing the
		// popup by any route restores the header arrow and colour and makes the header clickable
		// again.
		classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				class_down_img
						.setImageResource(R.drawable.arrow_down_gray);
				class_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_class_linear.setClickable(true);
			}
		});
		
	}
	private void initClassPopup() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.saixuanxml, null);
		classLinear = (LinearLayout) view.findViewById(R.id.ll1);
		subclassLinear = (LinearLayout) view.findViewById(R.id.ll2);
		classTexts = new ArrayList<TextView>();
		subclassTexts = new ArrayList<TextView>();
		// The popup is full-screen and focusable, so it takes key events and touches while it is
		// open.
		classPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The background is fully transparent. A background drawable is set so the popup can
		// still be dismissed with the back key.
		classPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		classPopup.setOutsideTouchable(false);
		classPopup.setContentView(view);
		classPopup.setFocusable(true);
		
	}
	private void changeSourceData(ArrayList<SortPojo> list) {
		// Each call with a non-null list rebuilds the second-level panel from scratch for the
		// chosen group.
		int length = subclassLinear.getChildCount();
		if (list != null) {
			
			if (length > 0) {
				subclassLinear.removeAllViews();
			}
			for (int j = 0; j < list.size(); j++) {
				
				View lineView = new View(getActivity());
				LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100), DensityUtils.dp2px(getActivity(), 1));
				lineView.setLayoutParams(lineParams);
				lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
				subclassLinear.addView(lineView);
				
				TextView textView = new TextView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtils.dp2px(getActivity(), 40));
				textView.setLayoutParams(params);
				subclassLinear.addView(textView);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundColor(getResources().getColor(R.color.white));
				textView.setTextColor(getResources().getColor(R.color.textcolor));
				// subclassTexts is only ever appended to. The click handler indexes it by the row
				// position j and by subclassIndex.
				subclassTexts.add(textView);
				SortPojo valuePojo = list.get(j);
				textView.setText(valuePojo.getName());
				textView.setClickable(true);
				// The tag holds the value id, the row position as a String, and the attribute id.
				textView.setTag(new Object[] { valuePojo.getProvId(), j + "",
						valuePojo.getCityId() });
				textView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object[] tags = (Object[]) v.getTag();
							
							TextView lastSelected = subclassTexts.get(Integer
									.parseInt(subclassIndex));
							lastSelected.setTextColor(getResources().getColor(
									R.color.textcolor));
							lastSelected.setBackgroundColor(getResources().getColor(R.color.white));
							int position = Integer.parseInt(tags[1].toString());
							TextView selectedText = subclassTexts.get(position);
							selectedText.setTextColor(getResources().getColor(
									R.color.blue));
							selectedText.setBackgroundColor(getResources().getColor(R.color.backcolor));
							subclassIndex = tags[1].toString();
							// With no attribute id, the first tag element alone becomes attr.
							// Otherwise the attribute id becomes attr and the value id becomes
							// avalue. For example, a value with id 7 and attrId 3 sends attr=3 and
							// avalue=7.
							if (tags[2] == null) {
								attr = tags[0].toString();
								avalue = "";
							} else {
								attr = tags[2].toString();
								avalue = tags[0].toString();
							}
							// pageNumber was reset to 1 when the category header was tapped, so
							// this result replaces the grid.
							initData(attr, avalue, seacher_edit.getText().toString(), proId, cityId, sort, maxlength, pageNumber);
							classPopup.dismiss();
						}
				});
			}
		}
	}
	private void initSortPopup() {
		View view=LayoutInflater.from(getActivity()).inflate(R.layout.saixuanxml, null);
		sortLinear=(LinearLayout) view.findViewById(R.id.ll1);
		sortTexts=new ArrayList<TextView>();
		ArrayList<SortPojo> sortList=new ArrayList<SortPojo>();
		sortList.add(new SortPojo("默认"));
		sortList.add(new SortPojo("升序"));
		sortList.add(new SortPojo("降序"));
		// The cast needs the parent of ll1 in the layout to be a FrameLayout. The left margin
		// pushes the list toward the right side, under the sort header. width/3 is integer
		// division done before doubling, so a width of 1080 gives 720 and a width of 1000 gives
		// 666.
		FrameLayout.LayoutParams liParams=(FrameLayout.LayoutParams) sortLinear.getLayoutParams();
		int width=ScreenUtils.getScreenWidth(getActivity());
		liParams.setMargins(width/3*2, 0, 0, 0);
		sortLinear.setLayoutParams(liParams);
		sortPopup=new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		sortPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sortPopup.setOutsideTouchable(false);
		sortPopup.setContentView(view);
		sortPopup.setFocusable(true);
		sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				sort_down_img.setImageResource(R.drawable.arrow_down_gray);
				sort_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
				all_sort_linear.setClickable(true);
				// Each dismissal resets sortIndex to "0", so the next row click first restores row
				// 0 before it highlights the new row.
				sortIndex = "0";
			}
		});
		for(int i=0;i<sortList.size();i++){
			TextView textView = new TextView(getActivity());
			View lineView = new View(getActivity());
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100), DensityUtils.dp2px(getActivity(), 1));
			lineView.setLayoutParams(lineParams);
			lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
			sortLinear.addView(lineView);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 100),
					DensityUtils.dp2px(getActivity(), 40));
			textView.setLayoutParams(params);
			SortPojo sortPojo=sortList.get(i);
			textView.setText(sortPojo.getName());
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundColor(getResources().getColor(R.color.white));
			textView.setTextColor(getResources().getColor(R.color.textcolor));
			sortTexts.add(textView);
			textView.setClickable(true);
			// The tag holds the entry's provId and the row position as a String, and only the
			// position is read in the click handler.
			textView.setTag(new Object[]{sortPojo.getProvId(),i+""});
			sortLinear.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {	
					Object[] tags = (Object[]) v.getTag();
					
					TextView lastSelected = sortTexts.get(Integer
								.parseInt(sortIndex));
						lastSelected.setTextColor(getResources().getColor(
								R.color.textcolor));
						lastSelected.setBackgroundColor(getResources().getColor(R.color.white));
						int position = Integer.parseInt(tags[1].toString());
						TextView selectedText = sortTexts.get(position);
						selectedText.setTextColor(getResources().getColor(
								R.color.blue));
						selectedText.setBackgroundColor(getResources().getColor(R.color.backcolor));
						sortIndex = tags[1].toString();
						
							// Row position maps to the sort parameter: 0 is empty, 1 is up and 2
							// is down. Each one sends a request with pageNumber, which was set to
							// 1 when the sort header was tapped.
							switch (Integer.parseInt(tags[1].toString())) {
							case 0://默认
								sort = "";
								initData(attr, avalue, seacher_edit.getText().toString(), proId, cityId, sort, maxlength, pageNumber);
								break;
							case 1://升序
								sort = "up";
								initData(attr, avalue, seacher_edit.getText().toString(), proId, cityId, sort, maxlength, pageNumber);
								break;
							case 2://降序
								sort = "down";
								initData(attr, avalue, seacher_edit.getText().toString(), proId, cityId, sort, maxlength, pageNumber);
								break;
							default:
								break;
							}
					// Closing the popup runs its dismiss listener, which restores the header and
					// resets sortIndex.
					sortPopup.dismiss();
				}
				
			});
			
		}
	}
	
	

}
