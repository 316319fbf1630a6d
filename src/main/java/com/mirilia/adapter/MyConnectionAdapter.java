/*
 * Lists saved favourite items, each showing an image, a title, path text, a count, a score and a
 * delete label. A row tap chooses the detail screen from the item's type string. A tap on the
 * delete label shows a progress dialog, reads the stored user id and posts a removal request. The
 * response callback checks that the body is JSON and forwards it through the Handler, which shows
 * either success or the server's message and notifies app.events with EVENT_DELETE_APP. The single
 * dialog field links the tap, the callback and the handler, and each reported outcome dismisses
 * whatever dialog it holds.
 */
package com.mirilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.activity.AdviceVideoDetailsActivity;
import com.mirilia.activity.CultureDetailActivity;
import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.TravelLineActivity;
import com.mirilia.activity.TravelLineDetailActivity;
import com.mirilia.activity.TravelNoteDetailActivity;
import com.mirilia.base.BaseAppAdapter;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.pojo.TestPojo;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyConnectionAdapter extends BaseAppAdapter<TestPojo> {
	/**
	 * Application object, used for its events channel after a successful delete.
	 */
	private MyApplication app;
	/**
	 * Holds the dialog of the latest delete tap; the callback and the handler dismiss whatever
	 * this field holds when the reply arrives.
	 */
	private MyProgressDialog dialog;

	public MyConnectionAdapter(Context context, ArrayList<TestPojo> data) {
		super(context, data);
		app = (MyApplication) context.getApplicationContext();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;

		if (convertView == null) {
			hold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.myconnection_item,
					null);
			hold.img = (ImageView) convertView.findViewById(R.id.img);
			hold.food_title_txt = (TextView) convertView
					.findViewById(R.id.food_title_txt);
			hold.food_area_txt = (TextView) convertView
					.findViewById(R.id.food_area_txt);
			hold.food_price_txt = (TextView) convertView
					.findViewById(R.id.food_price_txt);
			hold.food_num_txt = (TextView) convertView
					.findViewById(R.id.food_num_txt);
			hold.ratingbar = (RatingBar) convertView
					.findViewById(R.id.ratingbar);
			hold.food_txt = (TextView) convertView.findViewById(R.id.food_txt);
			hold.food_around_desc_txt = (TextView) convertView
					.findViewById(R.id.food_around_desc_txt);
			hold.rating_re = (RelativeLayout) convertView
					.findViewById(R.id.rating_re);
			hold.food_title_small_txt = (TextView) convertView
					.findViewById(R.id.food_title_small_txt);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		final TestPojo pojo = data.get(position);

		// Set on every bind because rows are recycled; in this list the rating area and the delete
		// label are always shown.
		hold.rating_re.setVisibility(View.VISIBLE);
		hold.food_txt.setText(context.getString(R.string.delete));
		hold.food_txt.setVisibility(View.VISIBLE);
		hold.food_title_txt.setText(pojo.getTitle());
		hold.food_around_desc_txt.setText(pojo.getPath());
		// Removes the host prefix if present and then adds it back, so a value that already starts
		// with the prefix and a bare path both become the prefix plus the path. getImg must not
		// return null.
		String tempUrl = pojo.getImg().replace("http://travel.example/", "");
		HttpUtils.MyLoadImage("http://travel.example/" + tempUrl, hold.img);
		hold.food_num_txt.setText("(" + pojo.getNum() + ")");
		// The score must be a numeric string such as "4.5"; a null, empty or non-numeric score
		// throws here and the bind fails.
		hold.ratingbar.setRating(Float.parseFloat(pojo.getScore()));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// The constants are on the left so a null type does not throw. LYWH, NOTE and
				// VIDEO send the attrId as "code", ROUTE and ACTIVITY send it as "id", and any
				// other type, including null, opens FoodDetailActivity with "code".
				if ("LYWH".equals(pojo.getItem())) {
					intent = new Intent(context, CultureDetailActivity.class);
					intent.putExtra("code", pojo.getAttrId());
				} else if ("NOTE".equals(pojo.getItem())) {
					intent = new Intent(context, TravelNoteDetailActivity.class);
					intent.putExtra("code", pojo.getAttrId());
				} else if ("ROUTE".equals(pojo.getItem())) {
					intent = new Intent(context, TravelLineDetailActivity.class);
					intent.putExtra("id", pojo.getAttrId());
				} else if ("ACTIVITY".equals(pojo.getItem())) {
					intent = new Intent(context, TravelLineActivity.class);
					intent.putExtra("id", pojo.getAttrId());
				}
				else if ("VIDEO".equals(pojo.getItem())) {
					intent = new Intent(context, AdviceVideoDetailsActivity.class);
					intent.putExtra("code", pojo.getAttrId());
				} 
				else {
					intent = new Intent(context, FoodDetailActivity.class);
					intent.putExtra("code", pojo.getAttrId());
				}
				context.startActivity(intent);
			}
		});
		hold.food_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is created before the request, so every reply path has a dialog to
				// dismiss.
				dialog = new MyProgressDialog(context, "");
				dialog.show();
				// The user id comes from preferences and is an empty string when none is saved.
				String userKey = AppSettings.getPrefString(context, "userid",
						"");
				// Deletion is keyed by goodId, while the row tap uses attrId.
				deleteData(pojo.getGoodId(), userKey);

			}
		});
		return convertView;
	}

	private void deleteData(String code, String userKey) {
		// A form body beginning with "/&"; for example, code 12 and userKey u1 give
		// "/&code=12&userKey=u1".
		String params = "/&code=" + code + "&userKey=" + userKey;

		
		HttpHelper.doPostAsyn("http://travel.example/app/account!removeFav",
				params, new HttpHelper.CallBack() {

					@Override
					public void onRequestComplete(String result) {

						// Only a non-empty body that parses as JSON is forwarded; anything else
						// dismisses the dialog here with a failure toast.
						if (result != null && !result.equals("")) {
							try {
								// This parse only checks that the body is JSON; the handler parses
								// it again from the string in message.obj.
								final JSONObject reObject = new JSONObject(
										result);
								Log.i("wwwwwwwwwwwwww", result);
								Message message = new Message();
								message.what = Config.DELATECOLLECT_CODE;
								message.obj = result;
								// Passing the result to the handler moves the toasts and the
								// dismissal onto the handler's thread, whatever thread HttpHelper
								// calls back on.
								handler.sendMessage(message);
							} catch (JSONException e) {

								e.printStackTrace();
								dialog.dismiss();
								CustomToast.showShortToast(context, "网络或数据异常");
							}

						} else {
							dialog.dismiss();
							CustomToast.showShortToast(context, "网络或数据异常");
						}

					}

				});

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.obj.toString();
			switch (msg.what) {

			case Config.DELATECOLLECT_CODE:

				JSONObject reObject;
				try {
					reObject = new JSONObject(result);
					// A status of "success" shows the delete toast and raises the event; any other
					// status shows the server's "message" field. A missing key throws a
					// JSONException, which is only printed.
					String status = reObject.getString("status");
					if (status.equals("success")) {
						CustomToast.showShortToast(context,
								context.getString(R.string.delete_succuss));
						app.events.notifyMessage("EVENT_DELETE_APP", "");
					} else {
						CustomToast.showShortToast(context,
								reObject.getString("message"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
			// Runs after every message, including unknown codes and JSON errors, so the dialog
			// closes once any reply reaches the handler.
			dialog.dismiss();
		}
	};

	/**
	 * Holds the child views found once at inflate time; stored as the row's tag so later binds
	 * skip findViewById.
	 */
	private class ViewHold {
		private ImageView img;
		private TextView food_title_txt;
		private TextView food_num_txt;
		private TextView food_area_txt;
		private TextView food_price_txt;

		private RatingBar ratingbar;
		private TextView food_txt; // 按钮
		private TextView food_around_desc_txt;
		private RelativeLayout rating_re;
		private TextView food_title_small_txt;
	}

}
