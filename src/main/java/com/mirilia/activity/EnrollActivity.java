/*
 * Collects a name, sex, mobile number and free text for one activity, uploads the pictures held in
 * Bimp.tempSelectBitmap, and then posts the enrollment. onCreate must run initView, initData and
 * initListener in that order: initData fills views that initView found, and the listeners use the
 * popup that initData made. On submit, enroll checks the form and makes one key that every picture
 * and the enrollment record share. It then uploads the pictures one by one on worker threads that
 * it waits for. The fields resultFlag and imageItem are shared with those threads, and replies
 * come back through progressMessage under Config.UPLOADIMAGE_COD and Config.ENROLL_CODE.
 */
package com.mirilia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.util.AppSettings;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.base.BaseActivity;
import com.mirilia.config.Config;
import com.mirilia.utils.Bimp;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ImageItem;
import com.mirilia.utils.ParseDatas;
import com.mirilia.utils.Res;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class EnrollActivity extends BaseActivity {

	private GridView mGvPicture;
	private EditText mEtName, mEtTel, mEtBaseInfo;
	private RadioGroup mRgSex;
	/**
	 * Picture being uploaded. It is set on the UI thread just before its worker starts and is read
	 * by that worker; it is not replaced mid-upload because the loop joins each worker before
	 * taking the next picture.
	 */
	private ImageItem imageItem;
	private TextView mTvInfo;
	private String activityId, cost, maxNumber;
	private Button mBtnEnroll;
	private MyProgressDialog dialog;
	/**
	 * Outcome of the uploads so far. enroll sets it true, and each upload worker overwrites it
	 * with its own result. A false stops the loop and the enrollment post.
	 */
	private Boolean resultFlag;
	private Button mBtnCamera, mBtnPhoto, mBtnCancel;

	private GridAdapter adapter;
	/**
	 * A second, unattached inflation of the screen layout, passed to showAtLocation as the anchor
	 * for the picture-source popup.
	 */
	private View parentView;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private RelativeLayout parent;
	private View viewSelectPic;
	/**
	 * Request code for the camera intent started by photo.
	 */
	private static final int TAKE_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		setContentView(R.layout.activity_enroll);
		initView();
		initData();
		initListener();
	}

	private void initView() {

		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(getString(R.string.enroll));
		findViewById(R.id.backpress).setOnClickListener(this);
		// 创建ProgressDialog对象
		dialog = new MyProgressDialog(this, "");
		mEtName = (EditText) findViewById(R.id.et_enroll_name);
		mRgSex = (RadioGroup) findViewById(R.id.rg_enroll_sex);
		mEtTel = (EditText) findViewById(R.id.et_enroll_tel);
		mEtBaseInfo = (EditText) findViewById(R.id.et_enroll_info);
		mBtnEnroll = (Button) findViewById(R.id.btn_enroll);
		mTvInfo = (TextView) findViewById(R.id.tv_enroll_info);
		mGvPicture = (GridView) findViewById(R.id.gv_picture);

		parentView = getLayoutInflater().inflate(R.layout.activity_enroll, null);

		viewSelectPic = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup = (LinearLayout) viewSelectPic.findViewById(R.id.ll_popup);
		parent = (RelativeLayout) viewSelectPic.findViewById(R.id.parent);
		mBtnCamera = (Button) viewSelectPic.findViewById(R.id.item_popupwindows_camera);
		mBtnPhoto = (Button) viewSelectPic.findViewById(R.id.item_popupwindows_Photo);
		mBtnCancel = (Button) viewSelectPic.findViewById(R.id.item_popupwindows_cancel);
	}

	private void initData() {
		// 接收上一页面上的ID
		Intent intent = getIntent();
		activityId = intent.getStringExtra("activityId");
		cost = intent.getStringExtra("cost");
		// cost is required, since replace on a missing extra throws; its <br/> tags become line
		// breaks in the text view.
		mTvInfo.setText(cost.replace("<br/>", "\n"));
		maxNumber = intent.getStringExtra("maxNumber");
		mEtBaseInfo.setHint(maxNumber);
		if (intent.getStringExtra("name") != null) {
			mEtName.setText(intent.getStringExtra("name"));
		}
		// The sex extra holds a radio button id, as the album button below writes it; when it is
		// absent, male is checked.
		mRgSex.check(intent.getIntExtra("sex", R.id.rb_male));
		if (intent.getStringExtra("tel") != null) {
			mEtTel.setText(intent.getStringExtra("tel"));
		}
		if (intent.getStringExtra("baseInfo") != null) {
			mEtBaseInfo.setText(intent.getStringExtra("baseInfo"));
		}

		mGvPicture.setSelector(new ColorDrawable(Color.TRANSPARENT));

		pop = new PopupWindow(this);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);

		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(viewSelectPic);


		adapter = new GridAdapter(this);
		// update starts the thread in loading, which refreshes the grid as Bimp.max catches up
		// with the picture count.
		adapter.update();
		mGvPicture.setAdapter(adapter);
		// 清空已添加的图片列表
		if (intent.getStringExtra("enrollFlag") != null && "1".equals(intent.getStringExtra("enrollFlag"))) {
			// Only enrollFlag "1" discards earlier pictures; with any other value or none,
			// pictures picked before this screen opened stay in the grid.
			Bimp.tempSelectBitmap.clear();
			Bimp.max = 0;
		}

	}

	private void initListener() {

		mBtnEnroll.setOnClickListener(this);

		mGvPicture.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Only the trailing add cell, at index size, opens the popup, and taps on picture
				// cells do nothing. With nine pictures the grid has no add cell, so no position
				// matches.
				if (position == Bimp.tempSelectBitmap.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(EnrollActivity.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		mBtnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		mBtnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form's current values travel as extras under the same keys initData reads,
				// and this screen finishes, so an enroll screen started with them refills the
				// form.
				Intent intent = new Intent(EnrollActivity.this, AlbumActivity.class);
				intent.putExtra("activityId", activityId);
				intent.putExtra("cost", cost);
				intent.putExtra("maxNumber", maxNumber);
				intent.putExtra("name", mEtName.getText().toString());
				intent.putExtra("sex", mRgSex.getCheckedRadioButtonId());
				intent.putExtra("tel", mEtTel.getText().toString());
				intent.putExtra("baseInfo", mEtBaseInfo.getText().toString());
				startActivity(intent);
				EnrollActivity.this.finish();
				EnrollActivity.this.overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		mBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_enroll:
			enroll();
			break;
		case R.id.backpress:
			this.finish();
			break;
		default:
			break;
		}

	}

	private void enroll() {
		// The checks run in the order name, empty phone, phone format; the first failure shows a
		// toast and nothing is sent.
		String name = mEtName.getText().toString().trim();
		if ("".equals(name)) {
			Toast.makeText(EnrollActivity.this, "请输入姓名", Toast.LENGTH_LONG).show();
		} else {
			int sex;
			// Any checked id other than the male button, including none (-1), counts as 0.
			if (mRgSex.getCheckedRadioButtonId() == R.id.rb_male) {
				sex = 1;
			} else {
				sex = 0;
			}
			String tel = mEtTel.getText().toString().trim();
			if ("".equals(tel)) {
				Toast.makeText(EnrollActivity.this, "请输入电话号码", Toast.LENGTH_LONG).show();
			} else if (!isMobile(tel)) {
				Toast.makeText(EnrollActivity.this, "请输入正确电话号码", Toast.LENGTH_LONG).show();
			} else {
				// 先获取补充信息
				String baseInfo = mEtBaseInfo.getText().toString().trim();
				// The key is a random number below 1,000,000 followed by the year offset from
				// 1900, the day of the month and the epoch milliseconds, all joined as digits. It
				// is sent as each picture's sliderKey and as enroll.imageurl, so the record and
				// its pictures share it.
				Random r = new Random();
				// 图片的名称
				final String imgUrl = String.valueOf(r.nextInt(1000000)) + new Date().getYear() + new Date().getDate() + new Date().getTime();

				// Shown before the uploads; it is closed by a failed upload below or by the
				// Config.ENROLL_CODE reply.
				dialog.show();
				// 上传所有的图片
				resultFlag = true;
				// With no pictures the loop is skipped, resultFlag stays true, and the enrollment
				// is posted at once, still carrying the key.
				if (Bimp.tempSelectBitmap.size() > 0) {
					for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
						imageItem = Bimp.tempSelectBitmap.get(i);
						// resultFlag is cleared by the upload thread of the previous picture when its
						// upload fails or its reply carries a state other than "1".
						if (resultFlag != true) {
							mBtnEnroll.setEnabled(true);
							dialog.dismiss();
							Toast.makeText(EnrollActivity.this, "上传失败！", Toast.LENGTH_LONG).show();
							break;
						} else {
							// The button is disabled while pictures upload, so the branch after
							// the loop can tell from it whether a failure was already reported.
							mBtnEnroll.setEnabled(false);
						}
						Thread t = new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// An absent userid sends an empty userKey.
									String id = AppSettings.getPrefString(EnrollActivity.this, "userid", "");
									File file = new File(imageItem.getImagePath());

									HttpClient httpClient = new DefaultHttpClient();
									HttpPost httpPost = new HttpPost("http://api.example/upfile/picture!saveImg4Enroll");

									MultipartEntity entity = new MultipartEntity();
									entity.addPart("userKey", new StringBody(id));
									entity.addPart("sliderKey", new StringBody(imgUrl));
									entity.addPart("item", new StringBody(Config.item));
									entity.addPart("filename", new StringBody(imageItem.getImagePath()));
									// A missing file still sends the text parts, but without the
									// picture part.
									if (file != null && file.exists()) {
										entity.addPart("picture", new FileBody(file));
									}

									httpPost.setEntity(entity);
									HttpResponse response = null;

									response = httpClient.execute(httpPost);

									// A non-200 response produces no message and fails the batch.
									if (response.getStatusLine().getStatusCode() == 200) {
										InputStream in = response.getEntity().getContent();
										int len;
										byte[] buffer = new byte[1024];
										StringBuffer stringBuffer = new StringBuffer();
										// Reads until the end of the stream, appending each chunk
										// decoded as UTF-8.
										while ((len = in.read(buffer)) != -1) {
											stringBuffer.append(new String(buffer, 0, len, "utf-8"));
										}

										// The UI thread waits in join(), so the reply's state is read
										// here, before the next picture or the enrollment.
										resultFlag = "1".equals(ParseDatas.parseNetDataState(stringBuffer.toString()).get("state"));
										Message msgMessage = new Message();
										msgMessage.obj = stringBuffer.toString();
										// Routed to the upload-result branch of progressMessage.
										msgMessage.what = Config.UPLOADIMAGE_COD;
										sendMsg(msgMessage);

									} else {
										resultFlag = false;
									}

								} catch (Exception e) {
									e.printStackTrace();
									// The button is enabled again on the UI thread, below.
									resultFlag = false;
								}
							}
						});
						t.start();
						try {
							// join blocks the calling UI thread until this picture's worker ends.
							// Pictures therefore upload one at a time in list order, and
							// resultFlag holds this picture's result when the next iteration
							// checks it.
							t.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
							mBtnEnroll.setEnabled(true);
						}

					}
				}
				// True here means every picture's reply carried state "1", because a failure
				// breaks the loop or, for the last picture, leaves this false. Name and extra info
				// are URI-encoded, while the phone number and key are sent raw, being digits only
				// after the checks above.
				if (resultFlag) {
					// The reply arrives as Config.ENROLL_CODE, which closes the progress dialog and
					// reports the result.
					HttpHelper.MydoPostAsyn("app/route!saveEnroll", "/" + "&enroll.name=" + Uri.encode(name) + "&enroll.sex=" + sex + "&enroll.imageurl="
							+ imgUrl + "&enroll.phone=" + tel + "&enroll.info=" + Uri.encode(baseInfo) + "&enroll.activity_id=" + activityId,
							Config.ENROLL_CODE);
				} else if (!mBtnEnroll.isEnabled()) {
					// The last picture failed after the loop's check: the same as that check.
					mBtnEnroll.setEnabled(true);
					dialog.dismiss();
					Toast.makeText(EnrollActivity.this, "上传失败！", Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	private void photo() {

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// Worked cases: 0 pictures give 1 cell (the add cell), 8 give 9, and 9 give 9 with no
			// add cell.
			if (Bimp.tempSelectBitmap.size() == 9) {
				return 9;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		/**
		 * Items and ids are unused; the click listener works from position alone.
		 */
		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their ViewHolder in the tag, so findViewById runs only when a
			// cell is first inflated.
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Created with the adapter on the UI thread, so messages from the loading thread refresh
		 * the grid there; what 1 is the only code handled.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * Steps Bimp.max up by one until it equals the picture count, posting a refresh for each
		 * step and once more at the end. For example, max 0 with three pictures gives three
		 * increments and four refreshes.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onBackPressed() {
		// A back press while the progress dialog shows only closes the dialog; the next one leaves
		// the screen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {

		case Config.UPLOADIMAGE_COD:
			// 分发文件上传的结果
			HashMap<String, Object> hashMap = ParseDatas.parseNetDataState(msg.obj.toString());
			String state = (String) hashMap.get("state");
			// The upload worker has already set resultFlag from the same reply; this branch also
			// re-enables the button for a failed state. state is cast and then dereferenced, so
			// the reply must carry a state string.
			if (!state.equals("1")) {
				resultFlag = false;
				mBtnEnroll.setEnabled(true);
			}
			break;
		case Config.ENROLL_CODE:
			dialog.dismiss();

			HashMap<String, Object> enrollHashMap = ParseDatas.parseNetDataState(msg.obj.toString());
			// Success closes the screen after 1000 ms; failure re-enables the button for another
			// try.
			if ("1".equals(enrollHashMap.get("state"))) {
				Toast.makeText(this, "报名成功", Toast.LENGTH_LONG).show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						EnrollActivity.this.finish();

					}

				}, 1000);

			} else {
				Toast.makeText(this, "报名失败", Toast.LENGTH_LONG).show();
				mBtnEnroll.setEnabled(true);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * The pattern is anchored and matches() also needs the whole string, so spaces, a country
	 * prefix, ten digits or a leading 0 all fail.
	 */
	private boolean isMobile(String str) {
		// 判断是否为以1开头的11位手机号码
		String regex = "^1\\d{10}$";
		return match(regex, str);
	}

	/**
	 * Compiles the pattern on each call and tests the whole string against it.
	 */
	private boolean match(String regex, String str) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
