/*
 * Displays a set of images in a swipeable ViewPager, with a "current/total" counter, and
 * optionally lets the user delete the image on screen. The image URLs arrive as one comma-joined
 * extra, and one page view is inflated for each. When the flag extra is "deleteimages", matching
 * comma-joined id and user-key lists are also read. Tapping the delete icon opens a full-screen
 * confirm popup, and confirming posts an asynchronous removal request for the current index. The
 * result is routed through a Handler, which removes that index from the four parallel lists (URLs,
 * ids, keys, views), then either refreshes the pager or finishes and broadcasts a refresh event
 * once none are left.
 */
package com.mirilia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvotro.util.HttpUtils;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.adapter.ImageViewCantoLrAdapter;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.utils.ParseDatas;

import java.util.ArrayList;

/**
 * 功能：图片左右滑动浏览，可删除图片
 */
public class ImageViewCanToLeftRightActivity extends BaseActivity {

	private MyApplication application;
	private String imageUrl;
	private String[] imageUrlArrays;
	private Button cannelBtns;
	private ImageView deleteImg;
	private Button deleteBtns;

	private TextView text;
	private ViewPager viewPager;
	private ImageViewCantoLrAdapter adapter;

	private ArrayList<View> views;
	private ViewTreeObserver viewTreeObserver;
	private PopupWindow popupWindow;
	private int currentPage;
	private int imageCount;
	private int state_height;
	private View deleteTipsView, anchorView;
	private int window_width;
	private int window_height;
	private ArrayList<String> imageUrlArray;
	private ArrayList<String> imageIdArray;
	private ArrayList<String> userKeyArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_view_can_to_left_right);
		// A separately inflated copy of the layout is kept only as the anchor view passed to
		// showAtLocation.
		anchorView = LayoutInflater.from(this).inflate(R.layout.activity_image_view_can_to_left_right, null);
		application = (MyApplication) getApplicationContext();
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		imageIdArray = new ArrayList<String>();
		imageUrlArray = new ArrayList<String>();
		userKeyArray = new ArrayList<String>();
		text = (TextView) findViewById(R.id.text);
		deleteImg = (ImageView) findViewById(R.id.deleteImg);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		imageUrl = getIntent().getStringExtra("imageUrlArray");
		// A missing extra yields an empty array, so the URL list starts empty.
		String[] imageUrlArr = imageUrl != null ? imageUrl.split(",") : new String[0];
		popupWindow = new PopupWindow(this);
		deleteTipsView = LayoutInflater.from(this).inflate(R.layout.deletetips_layout, null);
		deleteBtns = (Button) deleteTipsView.findViewById(R.id.deleteBtns);
		cannelBtns = (Button) deleteTipsView.findViewById(R.id.cannelBtns);
		popupWindow.setContentView(deleteTipsView);
		popupWindow.setOutsideTouchable(false);
		// The popup is sized to the whole display and ignores outside touches, so only its own two
		// buttons close it.
		popupWindow.setHeight(window_height);
		popupWindow.setWidth(window_width);
		for (String element : imageUrlArr) {
			imageUrlArray.add(element);
		}
		// If imageidStr or userKeyStr is absent, split throws, and the empty catch swallows it,
		// leaving those lists shorter than the URL list.
		try {
			if ("deleteimages".equals(getIntent().getStringExtra("flag"))) {// 允许删除图片时
				deleteImg.setVisibility(View.VISIBLE);
				deleteImg.setOnClickListener(this);
				imageidStr = getIntent().getStringExtra("imageidStr");
				String[] imageIdArr = imageidStr.split(",");
				for (String imageId : imageIdArr) {
					imageIdArray.add(imageId);
				}
				String[] userKeyArr = getIntent().getStringExtra("userKeyStr").split(",");
				for (String userKey : userKeyArr) {
					userKeyArray.add(userKey);
				}
			} else {
				deleteImg.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
		views = new ArrayList<View>();
		// A URL string of ten characters or fewer is treated as no images: the counter shows 0/0
		// and a toast appears.
		if (imageUrl != null && imageUrl.length() > 10) {
			imageUrlArrays = imageUrl.split(",");
			LayoutInflater inflater = LayoutInflater.from(this);
			// Views are added in URL order, so index i in views, imageUrlArray and imageIdArray
			// refers to the same image.
			for (int i = 0; i < imageUrlArrays.length; i++) {// 循环加到列表中
				View v = inflater.inflate(R.layout.dragimageviewitem, null);
				views.add(v);
			}
			adapter = new ImageViewCantoLrAdapter(this, views, imageUrlArray, imageIdArray, window_width, window_height);
			viewPager.setAdapter(adapter);
			int selectPosition = getIntent().getIntExtra("selectPosition", 0);
			imageCount = imageUrlArrays.length;
			// The counter is 1-based; for example, selectPosition 2 with five URLs shows "3/5".
			text.setText((selectPosition + 1) + "/" + imageCount);
			viewPager.setCurrentItem(selectPosition);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPage = position + 1;
					// The page number goes through the handler, which divides by the live list
					// size, so the total shrinks after deletions.
					handler.sendEmptyMessage(200);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} else {
			text.setText("0" + "/" + "0");
			CustomToast.showShortToast(ImageViewCanToLeftRightActivity.this,"没有图片资源");
		}
	}
	/**
	 * Network callbacks post what-codes here (1002 success, -1002 failure, 200 page change), so
	 * list and view changes happen on the thread that created the handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				text.setText(currentPage + "/" + imageUrlArray.size());
				break;
			case 1002:
				CustomToast.showShortToast(ImageViewCanToLeftRightActivity.this,"删除成功");
				// The same index is removed from all four lists to keep them aligned; position is
				// the index captured when the delete was confirmed.
				imageUrlArray.remove(position);
				imageIdArray.remove(position);
				userKeyArray.remove(position);
				views.remove(position);   
				// After the last image is removed, the screen closes and the "deleterefreshmsg"
				// event is re-registered and fired so listeners can reload.
				if (imageUrlArray.size() == 0) {
					finish();
					application.events.removeEvent("deleterefreshmsg");
					application.events.notifyMessage("deleterefreshmsg", "");
				} else {
					adapter.notifyDataSetChanged();
					// Recomputed from the pager's own index; for example, deleting the third of
					// five images leaves "3/4" if the pager stays at index 2.
					text.setText((viewPager.getCurrentItem() + 1) + "/" + imageUrlArray.size());
				}
				break;
			case -1002:
				CustomToast.showShortToast(ImageViewCanToLeftRightActivity.this,"删除失败");
				break;
			}
		}
	};
	/**
	 * Set in the confirm handler before the request is sent, and read later in the 1002 branch to
	 * know which entry to remove.
	 */
	private int position;
	private String imageidStr = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deleteImg:
			try {
				popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
				popupWindow.update();
				// Both popup buttons get new listeners on every tap of the delete icon, replacing
				// the earlier ones.
				deleteBtns.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						position = viewPager.getCurrentItem();
						// The request body carries the id and user key found at the current index
						// of the parallel lists.
						HttpUtils.doPostAsyn("http://travel-server.example/upfile/picture!removeImg", "/&code=" + imageIdArray.get(position) + "&userKey=" + userKeyArray.get(position), new HttpUtils.CallBack() {
							@Override
							public void onRequestComplete(String result) {
								// A parsed "state" of "1" counts as success; any other value
								// reports failure, and nothing is removed.
								if (((String) ParseDatas.parseNetDataState(result).get("state")).equals("1")) {
									handler.sendEmptyMessage(1002);
								} else {
									handler.sendEmptyMessage(-1002);
								}
							}
						});
					}
				});
				cannelBtns.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow.dismiss();
						}
					}
				});
			} catch (Exception e) {

			}
			break;
		}
	}
	@Override
	public void progressMessage(Message message) {

	}
}
