/*
 * Shows one business's detail screen from the business code passed in the launching intent.
 * onCreate shows a progress dialog and starts two asynchronous requests, one for the business
 * details and one for the first page of comments. Replies come back to progressMessage, keyed by
 * msg.what. That method fills the views and stores fields such as item, sliderKey, imageurlArray,
 * latitude and the share texts. onClick later reads those fields to build intents for other
 * screens, so taps made before the detail reply arrives carry empty or null extras. Collecting and
 * writing comments check for a stored user id first, and a comment written in WriteCommentActivity
 * comes back through onActivityResult and is inserted at the top of the list.
 */
package com.mirilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyListView;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.adapter.CommentListAdapter;
import com.mirilia.adapter.DetailsFoodAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.drawmap.StaticDetailMapViewActivity;
import com.mirilia.json.HttpParse;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.CommentJSONPojo;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.DialogUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ShowUtils;
import com.mirilia.utils.WebviewUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: the views are registered with setOnClickListener(this) and dispatched in
 * onClick. Replies to the HttpHelper posts arrive in progressMessage under the tag passed with
 * each post.
 */
public class FoodDetailActivity extends BaseActivity {
	private String code;
	private String title;
	private WebView webview;
	private WebView reserve_webview;
	private TextView address_tv;
	private TextView phone_num_txt;
	private TextView title_txt;
	private ImageView img;
	private TextView img_num_txt;
	private TextView goods_spectail;
	private TextView title_txt_center;// 头部标题
	private Intent intent;
	/**
	 * Business "code" taken from the detail reply; it is sent as "code" to PhotoActivity and as
	 * "good_id" to StaticDetailMapViewActivity.
	 */
	private String sliderKey;
	/**
	 * Business "item" from the detail reply; it is used in collect requests and passed to
	 * PhotoActivity, and is null until the reply arrives.
	 */
	private String item;
	private TextView reservation_desc;
	private LinearLayout reservation_ll;
	private MyProgressDialog dialog;
	private String userkey;
	private LinearLayout phone_layout;
	private LinearLayout site_layout;
	private TextView comment_num_txt;// 评论的个数
	private String pictureUrl;
	private TextView comment_score_txt;
	private String voice;
	private View reserve_line;
	private MyListView details_advice_food_list;
	private LinearLayout details_advice_linear;
	private RatingBar ratingbar;
	private RelativeLayout details_around_realitive;
	private RelativeLayout details_voice_realitive;
	private RelativeLayout details_introduce_realitive;
	private RelativeLayout details_photoe_realitive;
	private MyProgressDialog collectDialog;
	private String latitude;
	private String longitude;
	private TextView write_comment_txt;
	private CommentListAdapter commentAdapter;
	/**
	 * Introduction HTML from the detail reply, handed to IntroductionActivity when its row is
	 * tapped.
	 */
	private String webViewData;
	/**
	 * Page size for the comment request and the cap onActivityResult keeps on the visible comment
	 * list.
	 */
	private int maxlength=3;
	private int pageNumber=1;
	private MyListView listview;
	/**
	 * Comma-joined absolute picture URLs, built in the detail reply with the cover first; it stays
	 * empty until then.
	 */
	private String imageurlArray = "";
	private MyListView details_food_show_list;
	/**
	 * The adapter holds this list, and the comment reply replaces the list object, so each
	 * replacement must be passed to setData.
	 */
	private ArrayList<CommentJSONPojo> commentList = new ArrayList<CommentJSONPojo>();
	private TextView details_comment_more;
	private String cityId;
	private String areaId;
	/**
	 * Total comment count from the comment reply, raised by one for each comment written here.
	 */
	private int totalNum=0;
	/**
	 * The four share fields stay null until the detail reply fills them; the share button checks
	 * share_content before using them.
	 */
	private String share_url;
	private String share_title;
	private String share_content;
	private String share_imageurl;
	private View divide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail);
		code = getIntent().getStringExtra("code");
		userkey = AppSettings.getPrefString(this, "userid", "");
		dialog = new MyProgressDialog(FoodDetailActivity.this, "");
		// Shown before any request starts; progressMessage dismisses it whenever a reply arrives.
		dialog.show();
		initView();
		initData(code);
		
		// Requests page pageNumber (1) of comments with maxlength (3) entries for this business.
		HttpParse.initCommentData(code,maxlength,pageNumber);
	}

	private void initView() {
	   	// The title from the intent is a placeholder until the detail reply overwrites
	   	// title_txt_center with the business name.
	   	title = getIntent().getStringExtra("title");
        findViewById(R.id.backpress).setOnClickListener(this);
        title_txt_center = (TextView) findViewById(R.id.title_txt_center);
        title_txt_center.setText(title);
        ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
        title_right_img.setVisibility(View.VISIBLE);
        title_right_img.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				// share_content is set from the business's "special" text, so sharing only works
   				// after the detail reply; an empty description keeps showing the waiting toast.
   				if(share_content!=null&&!"".equals(share_content)){
    				ShowUtils utils = new ShowUtils(FoodDetailActivity.this);
    				utils.share(share_title, share_url, share_content, share_imageurl);
                }else{
                	Toast.makeText(FoodDetailActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
                }
   			}
   		});
        
        ImageView title_edit_img = (ImageView) findViewById(R.id.title_edit_img);
        // This header image is reused as the collect button, handled by the title_edit_img case in
        // onClick.
        title_edit_img.setImageResource(R.drawable.top_collect);
        title_edit_img.setVisibility(View.VISIBLE);
        title_edit_img.setOnClickListener(this);
        
        findViewById(R.id.logo).setVisibility(View.GONE);
         
     
        details_advice_food_list=(MyListView) findViewById(R.id.details_advice_food_list);
        listview=(MyListView) findViewById(R.id.listview);
        details_food_show_list=(MyListView) findViewById(R.id.details_food_show_list);
        write_comment_txt=(TextView) findViewById(R.id.write_comment_txt);
        write_comment_txt.setOnClickListener(this);
        details_comment_more=(TextView)findViewById(R.id.details_comment_more);
        details_comment_more.setOnClickListener(this);
        details_around_realitive=(RelativeLayout)findViewById(R.id.details_around_realitive);
        details_around_realitive.setOnClickListener(this);

        details_voice_realitive=(RelativeLayout)findViewById(R.id.details_voice_realitive);
        details_voice_realitive.setOnClickListener(this);
        details_introduce_realitive=(RelativeLayout)findViewById(R.id.details_introduce_realitive);
        details_introduce_realitive.setOnClickListener(this);
        details_photoe_realitive=(RelativeLayout) findViewById(R.id.details_photoe_realitive);
        details_photoe_realitive.setOnClickListener(this);
        
        ScrollView eat_details_scllo=(ScrollView) findViewById(R.id.eat_details_scllo);
        // Starts the page scrolled to the top.
        eat_details_scllo.smoothScrollTo(0, 0);
        webview = (WebView) findViewById(R.id.webview);
        reserve_webview = (WebView) findViewById(R.id.reserve_webview);
		address_tv = (TextView) findViewById(R.id.address_tv);
		phone_num_txt = (TextView) findViewById(R.id.phone_num_txt);
		title_txt = (TextView) findViewById(R.id.title_txt);
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		img_num_txt = (TextView) findViewById(R.id.img_num_txt);
		goods_spectail = (TextView) findViewById(R.id.goods_spectail);
		reservation_desc = (TextView) findViewById(R.id.reservation_desc);
		reservation_ll = (LinearLayout) findViewById(R.id.reservation_ll);
		phone_layout = (LinearLayout) findViewById(R.id.phone_layout);
		site_layout = (LinearLayout) findViewById(R.id.site_layout);
		comment_num_txt = (TextView) findViewById(R.id.comment_num_txt);
		comment_score_txt = (TextView) findViewById(R.id.comment_score_txt);
		findViewById(R.id.contact_me).setOnClickListener(this);
		details_advice_linear=(LinearLayout) findViewById(R.id.details_advice_linear);
		divide=findViewById(R.id.divide);
		ratingbar=(RatingBar)findViewById(R.id.ratingbar);
		findViewById(R.id.go_to_here).setOnClickListener(this);
		reserve_line = findViewById(R.id.reserve_line);
		commentAdapter=new CommentListAdapter(FoodDetailActivity.this,commentList);
		// The adapter starts with the empty commentList and is refilled by the comment reply.
		listview.setAdapter(commentAdapter);
	}

	private void initData(String businessCode) {
		// The reply comes back to progressMessage under QUERYBUSINESSLISTDETAIL_CODE.
		HttpHelper.MydoPostAsyn("app/business!queryBusiness", "/&code=" + businessCode, Config.QUERYBUSINESSLISTDETAIL_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img://点击跳到可以左右移动的viewPager
			intent = new Intent(FoodDetailActivity.this, ImageViewCanToLeftRightActivity.class);
			// The viewer gets the comma-joined URL string, which is empty if the cover is tapped
			// before the detail reply.
			intent.putExtra("imageUrlArray", imageurlArray);
			startActivity(intent);
			break;
		case R.id.details_photoe_realitive://查看寻味照片
			intent = new Intent(FoodDetailActivity.this, PhotoActivity.class);
		    intent.putExtra("code", sliderKey);
		    intent.putExtra("item", item);
		    intent.putExtra("imageUrlArray", imageurlArray);
			startActivity(intent);
			break;
		case R.id.details_introduce_realitive://查看寻味介绍
			intent = new Intent(FoodDetailActivity.this, IntroductionActivity.class);
			intent.putExtra("data", webViewData);
			intent.putExtra("voice",voice);
			intent.putExtra("title", title_txt.getText().toString());
			startActivity(intent);
			break;
		case R.id.go_to_here://到这里去
			intent = new Intent(FoodDetailActivity.this, GaoDeLocationsActivity.class);
			// Passes the header text, which is the business name once the reply has arrived.
			intent.putExtra("title", title_txt_center.getText());
			intent.putExtra("address", address_tv.getText().toString());
			// latitude and longitude are set only by the 2015 response; before it, or when it
			// failed or lacked them, there is no place to show.
			if (latitude == null || "".equals(latitude) || longitude == null || "".equals(longitude)) {
				CustomToast.showShortToast(FoodDetailActivity.this, "暂无位置信息");
				break;
			}
			// The coordinates are stored as strings and must parse as numbers here.
			intent.putExtra("latitude", Double.parseDouble(latitude));
			intent.putExtra("longitude", Double.parseDouble(longitude));
			startActivity(intent);
			break;
		case R.id.contact_me://联系商家
			
			// Dials whatever the phone row shows: the mobile number if the reply had one,
			// otherwise the fixed phone.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_num_txt.getText().toString()));
			startActivity(intent);
			break;
		case R.id.write_comment_txt://点击写评论
			userkey = AppSettings.getPrefString(FoodDetailActivity.this, "userid", "");
			// An empty stored user id means no login, so a dialog from DialogUtils is shown
			// instead of the comment screen.
			if ("".equals(userkey)) {
				DialogUtils.create(FoodDetailActivity.this, code, "", "note");
			} else {
			    Intent intent = new Intent(FoodDetailActivity.this,WriteCommentActivity.class);
				intent.putExtra("code", code);
				// Request code 1002 is matched in onActivityResult to add the new comment to the
				// list.
				startActivityForResult(intent, 1002);
			}
			break;
		case R.id.details_comment_more:
			intent = new Intent(FoodDetailActivity.this, CommentListActivity.class);
			intent.putExtra("code",code);
			startActivity(intent);
			
			break;
		case R.id.details_around_realitive://查看寻味周边
			intent = new Intent(FoodDetailActivity.this, FoodAroundActivity.class);
			// Opens the nearby list with an empty search and the city and area ids from the detail
			// reply.
			intent.putExtra("seach","");
			intent.putExtra("value","周边");
			intent.putExtra("cityId", cityId);
			intent.putExtra("areaId", areaId);
			startActivity(intent);
			break;
		case R.id.details_voice_realitive://查看寻味语音
			intent = new Intent(FoodDetailActivity.this, StaticDetailMapViewActivity.class);
			intent.putExtra("good_id", sliderKey);
			intent.putExtra("title", title_txt.getText().toString());
			startActivity(intent);
			break;
		case R.id.backpress://返回
			FoodDetailActivity.this.finish();
			break;
		case R.id.title_edit_img:
			// Re-reads the user id on each tap so that a login made after onCreate is seen.
			userkey = AppSettings.getPrefString(FoodDetailActivity.this, "userid", "");
			if ("".equals(userkey)) {
				DialogUtils.create(FoodDetailActivity.this, code, "", "login");
			} else {
				// item and pictureUrl come from the detail reply and are still null if it has not
				// arrived.
				collectGood(userkey,code,item,pictureUrl);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 收藏商品
	 * 
	 * @param userKey
	 * @param pid
	 *            商品的id
	 * @param item
	 *            商品的item
	 * @param imagpath
	 */
	private void collectGood(String userKey, String pid, String item, String imagpath) {
		// Uses its own dialog, separate from the page-loading one, so both can be dismissed
		// independently.
		collectDialog = new MyProgressDialog(FoodDetailActivity.this, "");
		collectDialog.show();
		// The tag 2030 routes the reply to the branch that dismisses collectDialog and shows the result.
		HttpHelper.MydoPostAsyn("app/account!saveFav", "/&userKey=" + userKey + "&favorite.pid=" + pid
				+ "&favorite.item=" + item + "&favorite.imgpath=" + imagpath, Config.COLLECT_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 1002:
			if (resultCode == RESULT_OK) {
				CommentJSONPojo comment = (CommentJSONPojo)data.getSerializableExtra("comment");
				// Keeps the list at three entries: when it already holds more than two, the last
				// one is dropped before the insert. For example, 3 shown goes to 2 after the
				// removal and back to 3 after the insert.
				if(commentList.size()>2){
					commentList.remove(commentList.size()-1);
					
				}
				// The count is raised locally rather than fetched again, starting from the total
				// set by the comment reply.
				totalNum++;
				comment_num_txt.setText("("+totalNum+")");
				commentList.add(0, comment);
				// Passes the same list object back to the adapter before asking it to redraw.
				commentAdapter.setData(commentList);
				commentAdapter.notifyDataSetChanged();

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void progressMessage(Message msg) {
		// Each reply carries its raw JSON text in msg.obj.
		String result = (String) msg.obj;
		JSONObject object;
		JSONObject dataObject;
		switch (msg.what) {
		case Config.QUERYBUSINESSLISTDETAIL_CODE:

			try {
				object = new JSONObject(result);

				// A reply without "data" is treated as a failure, and its "message" is shown as a
				// toast.
				if (object.has("data")) {
					dataObject = object.getJSONObject("data");
					// The share link is the site's base address plus the reply's "shareurl" plus
					// the business item.
					share_url ="http://travel-portal.example"+object.getString("shareurl")+"&item="+dataObject.getString("item");
					
					String name = dataObject.getString("name");
					String address = dataObject.getString("address");
					String special = dataObject.getString("special");
					dataObject.getString("bpic");
					String mobile = dataObject.getString("mobile");
					String phone = dataObject.getString("phone");
					cityId = dataObject.getString("cityId");
					areaId = dataObject.getString("areaId");
					item = dataObject.getString("item");
					sliderKey = dataObject.getString("code");
					String businessId = dataObject.getString("id");
					int hasScenic=dataObject.getInt("hasScenic");//是否有语音
					
					// A hasScenic of 0 hides the voice row; any other value leaves it as laid out.
					if(hasScenic==0){
						details_voice_realitive.setVisibility(View.GONE);
					}
					
					if ("".equals(address)) {
						site_layout.setVisibility(View.GONE);
					} else {
						address_tv.setText(address);
					}
					// The mobile number is preferred; the fixed phone is used only when mobile is
					// empty; the whole row is hidden when both are empty.
					if ("".equals(mobile)) {
						if ("".equals(phone)) {
							phone_layout.setVisibility(View.GONE);
						} else {
							phone_num_txt.setText(phone);
						}
					} else {
						phone_num_txt.setText(mobile);
					}
					title_txt.setText(name);
					title_txt_center.setText(name);
					// 商家的特点描述
					goods_spectail.setText("\t" + special.replace("\n", ""));
					//分享
					share_title = name;
					share_content = special;
					
					// The picture count label counts every entry, including the cover.
					JSONArray picArray = dataObject.getJSONArray("piclist");
					img_num_txt.setText(picArray.length() + "张");// 图片的张数
					for (int i = 0; i < picArray.length(); i++) {
						JSONObject imgObject = picArray.getJSONObject(i);
						// The first picture becomes the cover, the collect image path and the
						// start of imageurlArray. Later pictures are appended after commas, so
						// a.jpg and b.jpg give "base/a.jpg,base/b.jpg".
						if (i == 0) {
							pictureUrl = imgObject.getString("pictureUrl");
							imageurlArray = "http://travel-portal.example/"+pictureUrl;
												
							HttpUtils.MyLoadImage("http://travel-portal.example/" + pictureUrl, img);
						} else {//说明图片的个数不只一个，此时进行拼接图片的网址
							imageurlArray = imageurlArray+","+ "http://travel-portal.example/"+imgObject.getString("pictureUrl");
						}
					}
					
					// The share image is the first URL. With an empty piclist, imageurlArray keeps
					// its earlier value, so this is "" on a first load.
					share_imageurl=imageurlArray.split(",")[0];
					
					JSONObject infoObject = dataObject.getJSONObject("info");
					String information = infoObject.getString("information");// 商家的预约说明
					if ("".equals(information)) {
						reservation_ll.setVisibility(View.GONE);
					} else {
						reservation_ll.setVisibility(View.VISIBLE);
						// Root-relative image sources in the reservation HTML are made absolute
						// before the HTML is loaded into the web view.
						WebviewUtils.setWebview(this, reserve_webview, information.replace("<img src=\"/", "<img src=\"http://travel-portal.example/"));

						reserve_line.setVisibility(View.VISIBLE);
					}
					voice = infoObject.getString("voice");
					latitude = infoObject.getString("latitude");
					longitude = infoObject.getString("longitude");
					
					// An empty voice value is replaced by "no" before it is handed to
					// IntroductionActivity.
					if("".equals(voice)){
						voice="no";
					}
					
					webViewData = infoObject.getString("introduction");
					JSONObject productlist=dataObject.getJSONObject("productMap");
					//当商品不为空时才显示商品的列表
					if(productlist==null){
						details_advice_linear.setVisibility(View.GONE);
						divide.setVisibility(View.GONE);
					}else{
						TestPojo pojo;
						ArrayList<TestPojo> pojos=new ArrayList<TestPojo>();
						Iterator<String> keyIter=productlist.keys();
						while(keyIter.hasNext()){
							String key=keyIter.next();
							// Only the "其他" key of productMap becomes a group, labelled "推荐商品";
							// all other keys are skipped.
							if(key.equals("其他")){	
								pojo=new TestPojo();
								pojo.setName("推荐商品");
								JSONArray goodArray=(JSONArray)productlist.get(key);
								ArrayList<TestPojo> goodsList=new ArrayList<TestPojo>();
								for(int j=0;j<goodArray.length();j++){
									JSONObject goodObject=goodArray.getJSONObject(j);
									TestPojo goods=new TestPojo();
									goods.setPrice(goodObject.getString("saleprice"));
									goods.setPricebad(goodObject.getString("marketprice"));
									goods.setName(goodObject.getString("name"));
									goods.setImg("http://travel-portal.example/"+goodObject.getString("icon"));
									goods.setCode(goodObject.getString("id"));
									goods.setAttrId(goodObject.getString("item"));
									goods.setTitle(name);
									goods.setGoodId(businessId);
									goodsList.add(goods);
									// The same goodsList is set on the group each time, so the
									// group ends up holding every good in the array.
									pojo.setFoodList(goodsList);
								}
								pojos.add(pojo);	
							}
						}
						// The recommendation section and its divider are made visible only when
						// the "其他" group was found.
						if(pojos.size()>0){
							DetailsFoodAdapter adapter=new DetailsFoodAdapter(FoodDetailActivity.this, pojos);
							details_advice_food_list.setAdapter(adapter);
							details_advice_linear.setVisibility(View.VISIBLE);
							divide.setVisibility(View.VISIBLE);
						}
						
					}
				
				} else {
					String message = object.getString("message");
					CustomToast.showShortToast(FoodDetailActivity.this, message);
				}

			} catch (JSONException e) {
				// A malformed or incomplete reply is only logged, but the loading dialog is still
				// dismissed below, and fields already parsed stay set.
				e.printStackTrace();
			}
			
			dialog.dismiss();
			break;

		// 对商家进行收藏的结果
		case Config.COLLECT_CODE:
			// Dismissed before parsing, so the collect dialog closes even if the reply is not
			// valid JSON.
			collectDialog.dismiss();
			try {
				JSONObject reObject = new JSONObject(result);
				String status = reObject.getString("status");
				// Only a status of exactly "success" counts as collected; any other status shows
				// the server's message.
				if (status.equals("success")) {
					CustomToast.showShortToast(FoodDetailActivity.this,getString(R.string.collect_succuss));
				} else {
					String message = reObject.getString("message");
					CustomToast.showShortToast(FoodDetailActivity.this, message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case Config.QUERYCOMMENTLIST_CODE:
			try {
				JSONObject reObject = new JSONObject(result);
				if (reObject.has("data")) {
					JSONArray dataArray = reObject.getJSONArray("data");
					// An empty comment array shows the no-comment text and disables the "more"
					// link, but the count and score below are still read.
					if(dataArray.length()<=0){
						details_comment_more.setText(getString(R.string.no_comment));
						details_comment_more.setClickable(false);
					}else{
					// JsonData builds a new list, which replaces commentList and is handed to the
					// adapter.
					commentList = JsonData.jsonComment(dataArray);
					commentAdapter.setData(commentList);
					commentAdapter.notifyDataSetChanged();
					details_comment_more.setClickable(true);
					details_comment_more.setText(getString(R.string.comment_more));
					}
					// This total is the base that onActivityResult raises when a comment is
					// written here.
					totalNum=JsonData.totalSize(reObject);
					comment_num_txt.setText("("+totalNum+")");
					String avgScore = reObject.getString("avgScore");
					comment_score_txt.setText(avgScore+getString(R.string.score));
					// avgScore arrives as a string; if it does not parse as a number, the general
					// catch below handles the exception.
					ratingbar.setRating(Float.parseFloat(avgScore));
					
					
				}else{
					details_comment_more.setText(getString(R.string.no_comment));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			dialog.dismiss();
			break;
		}

		// Runs after every tag, so the page-loading dialog is also dismissed when a collect reply
		// arrives.
		dialog.dismiss();
	}
}
