/*
 * Drives the personal-center tab: each start reads the stored login prefs (userid, usernick,
 * userhead, userphone) to pick the logged-in or logged-out layout, and most menu taps open their
 * screen only when a user id is stored. Nickname and phone edits run through two dialogs that post
 * to the server asynchronously, and a phone change needs a code that getCode fetched for the same
 * number first. Avatar changes start camera, gallery or crop activities from the host activity;
 * their results come back through an app-wide event registered in notice, are saved to temps.jpg
 * and are uploaded on a worker thread. Worker and callback results reach the UI through the
 * handler's message codes 200, 201, 202, 206 and 2222.
 */
package com.mirilia.fragent;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.message.MessageListener;
import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.norvotro.view.MyPopupWindow;
import com.norvotro.view.MyProgressDialog;
import com.mirilia.R;
import com.mirilia.activity.LoginingActivity;
import com.mirilia.activity.MainAcitity;
import com.mirilia.activity.MyConnectionActivity;
import com.mirilia.activity.MyOrderActivity;
import com.mirilia.activity.MyPictureActivity;
import com.mirilia.activity.TongjiActivity;
import com.mirilia.activity.TravelNoteActivity;
import com.mirilia.base.ActivityLists;
import com.mirilia.base.MyApplication;
import com.mirilia.pojo.PhotoMsgEntity;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpHelper.CallBack;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.ImageTools;
import com.mirilia.utils.ParseDatas;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 个人信息中心
 */
@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressWarnings("deprecation")
public class MineFragent extends Fragment implements OnClickListener {
	private TextView login, name_l, phone_l, phone;
	private ImageView edit_img1, edit_img2;
	/**
	 * User id read in onStart; the empty string is treated as logged out and blocks the order,
	 * album, note, statistics and collection entries.
	 */
	private String id;
	/**
	 * Number the last code was requested for, fixed in getCode; the confirm button compares the
	 * typed number to it, and a successful change stores it in prefs.
	 */
	private String phonestr;
	private LinearLayout ll2, exist_ll;
	/**
	 * Set in onStart from the stored id; decides whether the avatar and login taps open the login
	 * screen.
	 */
	private boolean loggedOut;
	private Dialog nameDialog, phoneDialog;
	private EditText nameedit, sphonereset, eidtcode;
	private String nameString;
	private Button getCodeBtn;
	/**
	 * Code returned by the server; it stays null until a code request reports state "1", and while
	 * it is null the confirm button refuses.
	 */
	private String codeString;
	/**
	 * Comes from the second constructor, or from the host activity in initView when the empty
	 * constructor was used.
	 */
	private Context context;
	private PopupWindow pWindow;
	/**
	 * Request code of the last picker action, taken from the constants below and matched again
	 * when the result arrives in notice.
	 */
	private int photoRequestCode;
	/**
	 * Request codes that the notice listener switches on; TAKE_PICTURE and CHOOSE_PICTURE use the
	 * result directly, CROP passes the picture on to the cropper, and CROP_PICTURE takes the
	 * cropped picture.
	 */
	private static final int TAKE_PICTURE = 0x000000;// 拍照
	private static final int CHOOSE_PICTURE = 1;// 相册选取
	private static final int CROP = 2;// 截取部分
	private static final int CROP_PICTURE = 3;// 截取全部
	/**
	 * Divisor applied to both sides of a picture before it is shown and uploaded; for example
	 * 2000x1500 becomes 400x300.
	 */
	private static final int SCALE = 5;// 照片的比例
	private MyApplication app;
	private Dialog existDialog;
	private ImageView top_ion;// 头像
	/**
	 * Root view kept across onCreateView calls, so listeners and dialogs are built only once per
	 * fragment instance.
	 */
	private View view;// 复用引用

	/**
	 * Used when the framework recreates the fragment; context and app stay null until initView
	 * fills them.
	 */
	public MineFragent() {

	}

	/**
	 * Keeps the context and the application object, whose event bus notice registers on.
	 */
	public MineFragent(Context context) {
		this.context = context;
		app = (MyApplication) context.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The first call inflates and wires the layout; later calls reuse the cached view and
		// detach it from its old parent, because a view that already has a parent cannot be added
		// to a new container.
		if (view == null) {

			view = inflater.inflate(R.layout.minefragent_layout, null);
			initView(); // 当首次运行时执行 初始化
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view); // 不为空 移除view
		}

		return view; // 返回引用 view
	}

	/**
	 * Wires every clickable view to this fragment's onClick and builds the nickname and phone
	 * dialogs once. The app fallback must run before notice, because notice registers on
	 * app.events.
	 */
	private void initView() {

		view.findViewById(R.id.ll).setOnClickListener(this);// 订单
		view.findViewById(R.id.count_linear).setOnClickListener(this);// 统计
		view.findViewById(R.id.photo_linear).setOnClickListener(this);// 相册
		view.findViewById(R.id.travel_note_linear).setOnClickListener(this);// 游记
		view.findViewById(R.id.collect_linear).setOnClickListener(this);// 收藏
		login = (TextView) view.findViewById(R.id.login);// 登录按钮
		login.setOnClickListener(this);
		top_ion = (ImageView) view.findViewById(R.id.top_ion);// 头像
		top_ion.setOnClickListener(this);
		name_l = (TextView) view.findViewById(R.id.name_l);// 昵称
		phone_l = (TextView) view.findViewById(R.id.phone_l);
		phone = (TextView) view.findViewById(R.id.phone);// 电话号码
		edit_img1 = (ImageView) view.findViewById(R.id.edit_img1);// 编辑昵称
		edit_img1.setOnClickListener(this);
		edit_img2 = (ImageView) view.findViewById(R.id.edit_img2);// 编辑号码
		edit_img2.setOnClickListener(this);
		ll2 = (LinearLayout) view.findViewById(R.id.ll2);
		exist_ll = (LinearLayout) view.findViewById(R.id.exist_ll);
		exist_ll.setOnClickListener(this);
		// Progress dialog shown during the logout delay.
		existDialog = new MyProgressDialog(getActivity(), "");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// 编辑昵称
		View nameLayout = inflater.inflate(R.layout.minefragment_editname, null);
		nameDialog = new Dialog(getActivity(), R.style.dialogs);
		nameDialog.setContentView(nameLayout);
		nameLayout.findViewById(R.id.sures).setOnClickListener(this);
		nameLayout.findViewById(R.id.cannels).setOnClickListener(this);
		nameedit = (EditText) nameLayout.findViewById(R.id.edittext);
		// 编辑号码
		View phoneLayout = inflater.inflate(R.layout.minefragment_editphone, null);
		phoneDialog = new Dialog(getActivity(), R.style.dialogs);
		phoneDialog.setContentView(phoneLayout);
		phoneLayout.findViewById(R.id.psure_btn).setOnClickListener(this);
		phoneLayout.findViewById(R.id.pcannel_btn).setOnClickListener(this);
		getCodeBtn = (Button)phoneLayout.findViewById(R.id.getCodeBtn);
		getCodeBtn.setOnClickListener(this);
		sphonereset = (EditText) phoneLayout.findViewById(R.id.sphonereset);
		eidtcode = (EditText) phoneLayout.findViewById(R.id.eidtcode);
		if (app == null) { // rebuilt by the framework through the empty constructor
			context = getActivity();
			app = (MyApplication) context.getApplicationContext();
		}
		// Registered once per inflation, since initView runs only when the view is first created.
		notice();
	}
	
	/**
	 * Runs each time the fragment becomes visible, so returning from the login screen refreshes
	 * the name, phone, avatar and which rows are shown.
	 */
	@Override
	public void onStart() { 
		id = AppSettings.getPrefString(getActivity(), "userid", "");
		if (id != null && id.length() > 0) {
			name_l.setVisibility(View.VISIBLE);
			edit_img1.setVisibility(View.VISIBLE);
			ll2.setVisibility(View.VISIBLE);
			HttpUtils.MyLoadImage(AppSettings.getPrefString(getActivity(),
					"userhead", ""), top_ion);
			login.setText(AppSettings.getPrefString(getActivity(), "usernick",
					"")
					+ "");
			phone.setText(AppSettings.getPrefString(getActivity(), "userphone",
					"")
					+ "");
			exist_ll.setVisibility(View.VISIBLE);
			loggedOut = false;
		} else {

			login.setText(getActivity().getString(R.string.pleacelogin));
			name_l.setVisibility(View.GONE);
			edit_img1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			exist_ll.setVisibility(View.GONE);
			loggedOut = true;
		}
		super.onStart();
	}

	/**
	 * A single listener serves the fragment's rows and the buttons inside both dialogs, told apart
	 * by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCodeBtn:
			getCode();
			break;
		case R.id.ll://订单
			// Only the exact empty string counts as logged out here; id is refreshed in onStart.
			if ("".equals(id)) {
				CustomToast.showShortToast(getActivity(),getString(R.string.login_no));
			} else {
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
			}
			break;
		case R.id.top_ion://头像
			// A logged-out tap goes to login; otherwise the picker opens with cropping on.
			if (loggedOut) {
				startActivity(new Intent(getActivity(), LoginingActivity.class));
			} else {
				showPicturePicker(getActivity(), true);
			}
			break;
		case R.id.login://点击登录
			if (loggedOut) {
				startActivity(new Intent(getActivity(), LoginingActivity.class));
			}
			break;
		case R.id.edit_img1://点击编辑昵称
			nameDialog.show();
			break;
		case R.id.edit_img2://点击编辑号码
			phoneDialog.show();
			break;
		case R.id.collect_linear://我的收藏
			if ("".equals(id)) {
				CustomToast.showShortToast(getActivity(),getString(R.string.login_no));
			} else {
				startActivity(new Intent(getActivity(),MyConnectionActivity.class));
			}
			break;
		case R.id.photo_linear://我的相册
			if ("".equals(id)) {
				CustomToast.showShortToast(getActivity(),getString(R.string.login_no));
			} else {
				startActivity(new Intent(getActivity(),MyPictureActivity.class));
			}
			break;
		case R.id.travel_note_linear://我的游记
			if ("".equals(id)) {
				CustomToast.showShortToast(getActivity(),getString(R.string.login_no));
			} else {
				startActivity(new Intent(getActivity(),TravelNoteActivity.class));
			}
			break;
		case R.id.count_linear://我的旅游统计
			if ("".equals(id)) {
				CustomToast.showShortToast(getActivity(),getString(R.string.login_no));
			} else {
				startActivity(new Intent(getActivity(),TongjiActivity.class));
			}
			break;
		case R.id.exist_ll://点击退出
			existDialog.show();
			// Keeps the progress dialog up for 1500 ms, then clears the user id, nickname and
			// avatar prefs (the stored phone stays), asks the handler to restore the default
			// avatar and opens the login screen.
			new Thread(new Runnable() {// 开个线程进行延时
								@Override
								@TargetApi(16)
								public void run() {
									try {
										Thread.sleep(1500);
										existDialog.dismiss();
										AppSettings.setPrefString(
												getActivity(), "userid", "");//退出去将值修改
										AppSettings.setPrefString(
												getActivity(), "usernick", "");
										AppSettings.setPrefString(
												getActivity(), "userhead", "");
										// The avatar reset goes through the handler because this
										// runs on the worker thread rather than the UI thread.
										handler.sendEmptyMessage(2222);
										startActivity(new Intent(
												getActivity(),
												LoginingActivity.class));//跳转登录
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
			break;
		case R.id.cannels://昵称 取消按钮
			nameDialog.dismiss();
			break;
		case R.id.sures://昵称 确定按钮
			editName();//昵称
			break;
		case R.id.pcannel_btn://号码 取消按钮
			phoneDialog.dismiss();
			break;
		case R.id.psure_btn://号码 确定按钮
			String phoneInput = sphonereset.getText().toString();
			String codeInput = eidtcode.getText().toString();
			// The trimmed number must be exactly 11 characters long; any other length stops here
			// before the code is checked.
			if(phoneInput.trim().length()!=11){
				Toast.makeText(getActivity(), "手机号码不正确", Toast.LENGTH_SHORT).show();
				return;
			}
			// Null means no code has arrived yet, either because none was requested or because the
			// server did not report success.
			if(codeString == null){
				Toast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The code holds only for the number it was sent to.
			if(codeString.equals(codeInput) == false || phoneInput.equals(phonestr) == false){
				Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only after the length, code and same-number checks all pass.
			resetPhone();
	        break;
		default:
			break;
		}
	}
	//获取短信验证码
	private void getCode(){
		// Chains two asynchronous posts: the first checks the number, and state "0" makes the
		// handler show a taken-number toast; any other state requests a code, which is kept only
		// when the reply's state is "1". A successful code request shows nothing on screen.
		phonestr = sphonereset.getText().toString();
		if(phonestr.trim().length()!=11){
			CustomToast.showShortToast(getActivity(), "手机号码格式不正确");
			return;
		}
		/**发请求检测手机号码是否可用**/
		HttpHelper.doPostAsyn("http://tour.example/app/account!checkPhone", "/&phone="+phonestr, new CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				String str = (String) ParseDatas.parseNetDataState(result).get("state");
				String statestr = str.toString();
				if("0".equals(statestr)){
					handler.sendEmptyMessage(200);//提示号码已注册
				}else{
					HttpHelper.doPostAsyn("http://tour.example/app/common!queryValidcode", "/&phone="+phonestr, new CallBack() {
						
						@Override
						public void onRequestComplete(String result) {
							String str = (String) ParseDatas.parseNetDataState(result).get("state");
							String statestr = str.toString();
							if("1".equals(statestr)){
								// Written from the callback and read later by the confirm button;
								// a newer successful request replaces it.
								codeString = ParseDatas.parseCode(result);
							}
						}
					});
				}
			}
		});
		
	}
	
	//修改手机号码
	private void resetPhone() {
		// Posts the typed number with the stored id as userKey. On state "1" the handler shows
		// success and the number becomes both userid and userphone in prefs; any other state
		// closes the dialog with a failure toast.
		String newPhone = sphonereset.getText().toString();
		String idString = AppSettings.getPrefString(getActivity(), "userid", "");
		HttpHelper.doPostAsyn("http://tour.example/app/account!updatePhone", "/&phone="+newPhone+"&userKey="+idString, new CallBack() {
			
			@Override
			public void onRequestComplete(String result) {
				String str = (String) ParseDatas.parseNetDataState(result).get("state");
				String statestr = str.toString();
				if("1".equals(statestr)){
					handler.sendEmptyMessage(201);
					// From here on the new phone number is sent as userKey by every later request.
					AppSettings.setPrefString(getActivity(), "userid", phonestr);//更换登录账号
					AppSettings.setPrefString(getActivity(), "userphone", phonestr);
				}else{
					handler.sendEmptyMessage(202);
				}
			}
		});
	
	}
	
	//编辑昵称
	private void editName() {
		// An empty name is refused with a toast. On state "1" the callback updates the label, the
		// usernick pref and closes the dialog; any other reply leaves the dialog open and changes
		// nothing.
		nameString = nameedit.getText().toString();
		if(nameString != null && nameString.length()>0){
			HttpHelper.doPostAsyn("http://tour.example/app/account!updateNick", "/&name="+nameString+"&userKey="+AppSettings.getPrefString(getActivity(), "userid", ""), new CallBack() {
				
				@Override
				public void onRequestComplete(String result) {
					String str = (String) ParseDatas.parseNetDataState(result).get("state");
					String statestr = str.toString();
					if("1".equals(statestr)){
						login.setText(nameString);
						AppSettings.setPrefString(
								getActivity(), "usernick",nameString);
						nameDialog.dismiss();
					}
				}
			});
		}else{
			Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
		}
	}

	//初始化弹出框
	public void showPicturePicker(final Context context, final boolean isCrop) {

		// Opens a bottom popup with album, camera and cancel actions. Results go to the host
		// activity because startActivityForResult is called on getActivity(), and they return to
		// this fragment only through the event listener in notice.
		final View contentView = LayoutInflater.from(context).inflate(
				R.layout.shangchuangtouxiang, null);
		View parentView = LayoutInflater.from(context).inflate(
				R.layout.minefragent_layout, null);

		pWindow = MyPopupWindow.myPopupWindowBottom(context, contentView, parentView);// 设置底部弹出
		pWindow.setAnimationStyle(R.style.PopupAnimation); // 设置动画

		contentView.findViewById(R.id.xiangche).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 相册
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							// With cropping on, the picked image is sent on to the cropper;
							// otherwise it is used directly.
							if (isCrop) {
								photoRequestCode = CROP;
							} else {
								photoRequestCode = CHOOSE_PICTURE;
							}
							openAlbumIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							getActivity().startActivityForResult(
									openAlbumIntent, photoRequestCode); // 回调在Activity执行
			
					}
				});

		contentView.findViewById(R.id.paizhao).setOnClickListener(//拍照
				new OnClickListener() {

					@Override
					public void onClick(View v) {//启动拍照功能
						// 拍照
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						Uri uri;
						String fileName;
						// Deletes the previous temporary capture named in the "temp" prefs, then
						// names a new one after the current time in milliseconds. The name is
						// committed so the CROP branch can find the file when the camera returns
						// no data.
						if (isCrop) {
							photoRequestCode = CROP;
							SharedPreferences sp = context.getSharedPreferences(
									"temp", Context.MODE_PRIVATE);
							ImageTools.deletePhotoAtPathAndName(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath(), sp
									.getString("tempName", ""));
							fileName = String.valueOf(System
									.currentTimeMillis())
									+ ".jpg";
							Editor edit = sp.edit();
							edit.putString("tempName", fileName);
							edit.commit();
						} else {
							// Without cropping the camera always writes image.jpg, which the
							// TAKE_PICTURE branch reads back.
							photoRequestCode = TAKE_PICTURE;
							fileName = "image.jpg";
						}
						uri = Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), fileName));
						// EXTRA_OUTPUT makes the camera write the full-size picture to this file.
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						getActivity().startActivityForResult(openCameraIntent,
								photoRequestCode); // 回调在Activity执行
					}
				});

		contentView.findViewById(R.id.quxiao).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消
				pWindow.dismiss();
				pWindow.update();
			}
		});

	}

	// 裁剪图片
	 public void cropImage(Uri uri, int outputX, int outputY,
	   int requestCode) {
	  // Sends a system crop intent with a 1:1 aspect and an outputX by outputY result. With
	  // return-data set, the cropped bitmap can come back in the "data" extra, which the
	  // CROP_PICTURE branch reads when the returned uri gives no file.
	  Intent intent = new Intent("com.android.camera.action.CROP");
	  intent.setDataAndType(uri, "image/*");
	  intent.putExtra("crop", "true");
	  intent.putExtra("outputX", outputX);
	  intent.putExtra("outputY", outputY);
	  intent.putExtra("aspectX", 1);
	  intent.putExtra("aspectY", 1);
	  intent.putExtra("scale", true);
	  intent.putExtra("return-data", true);
	  intent.putExtra("noFaceDetection", true);
	  getActivity().startActivityForResult(intent, requestCode);
	 }

	// 保存处理之后的图片
	 public void saveBitmap(Bitmap bitmap) {
	  // Overwrites temps.jpg with the bitmap as JPEG at quality 100, then starts the upload.
	  File f = new File(Environment.getExternalStorageDirectory()
	    + "/temps.jpg");
	  if (f.exists()) {
	   f.delete();
	  }
	  try {
	   FileOutputStream out = new FileOutputStream(f);
	   bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	   out.flush();
	   out.close();
	   
	   // Set before the upload, because uploadPhoto sends this path as the filename field.
	   photoPath=Environment.getExternalStorageDirectory()+ "/temps.jpg";
	   uploadPhoto(new File(photoPath)); // 上传头像等的文件,,,
	   
	  } catch (FileNotFoundException e) {
	   e.printStackTrace();
	  } catch (IOException e) {
	   e.printStackTrace();
	  }

	 }
	
	 /**
	  * Null until the first saveBitmap call.
	  */
	 private String photoPath = null;
	
	 // 消息监听
	 public void notice() {
	  // Subscribes to MainAcitity.eventName on the app-wide bus. The host activity forwards its
	  // results as a PhotoMsgEntity where arg0 is the result code, arg1 the request code and arg2
	  // the data intent. Any exception thrown while registering is only logged.
	  try {
	   app.events.addEvent(MainAcitity.eventName,
	     new MessageListener<Message>() {

	      @Override
	      public void onSendMessage(Message msg) {
	       if (getActivity() != ActivityLists.getLastActivity()) return; // the result is for the main screen in front
	       PhotoMsgEntity entity = (PhotoMsgEntity) msg
	         .getData().getSerializable("entity");
	       int resultCode = entity.getArg0();
	       int requestCode = entity.getArg1();
	       Intent data = entity.getArg2();
	       Uri photoUri;
	       // The popup closes for every forwarded result, including a cancelled one.
	       pWindow.dismiss();
	       pWindow.update();
	       if (resultCode == Activity.RESULT_OK) { // 返回码是否为RESULT_OK
	        switch (requestCode) {// 请求码不同时走的方法不同
	        case TAKE_PICTURE: // 拍照
	         // Decodes image.jpg, shrinks it by SCALE, frees the original and shows the result. It
	         // also stores a timestamp-named copy, then saves temps.jpg and uploads it.
	         Bitmap bitmap = BitmapFactory
	           .decodeFile(Environment
	             .getExternalStorageDirectory()
	             + "/image.jpg");
	         Bitmap newBitmap = ImageTools
	           .zoomBitmap(
	             bitmap,
	             bitmap.getWidth() / SCALE,
	             bitmap.getHeight()
	               / SCALE);
	         bitmap.recycle();
	         top_ion.setImageBitmap(newBitmap);// 设置头像
	         ImageTools
	           .savePhotoToSDCard(
	             newBitmap,
	             Environment
	               .getExternalStorageDirectory()
	               .getAbsolutePath(),
	             String.valueOf(System
	               .currentTimeMillis()));
	         
	         saveBitmap(newBitmap); // 拍照后处理图片,,,
	         
	         break;
	        
	        case CHOOSE_PICTURE: // 相册
	         // Loads the chosen image through the content resolver, shrinks it by SCALE, uploads
	         // it and shows it; read errors are logged and leave the avatar unchanged.
	         ContentResolver resolver = context
	           .getContentResolver();
	         photoUri = data.getData();
	         Bitmap photo;
	         try {
	          photo = MediaStore.Images.Media
	            .getBitmap(resolver, photoUri);
	          if (photo != null) {
	           Bitmap smallBitmap = ImageTools
	             .zoomBitmap(
	               photo,
	               photo.getWidth() / SCALE,
	               photo.getHeight()
	                 / SCALE);
	           photo.recycle();
	           
	           saveBitmap(smallBitmap);
	           
	           top_ion.setImageBitmap(smallBitmap);// 设置头像
	          }
	         } catch (FileNotFoundException e) {
	          e.printStackTrace();
	         } catch (IOException e) {
	          e.printStackTrace();
	         }
	         break;
	         
	        // A gallery pick returns its uri in the data intent. A camera that wrote to
	        // EXTRA_OUTPUT may return no intent, so the file named in the "temp" prefs is used
	        // instead. Either way the cropper is asked for a 500x500 result.
	        case CROP:
	         // 获取待裁剪的图片
	         Uri uri = null;
	         if (data != null) {
	          uri = data.getData();
	          System.out.println("Data");
	         } else {
	          System.out.println("File");
	          String fileName = context
	            .getSharedPreferences("temp",
	              Context.MODE_PRIVATE)
	            .getString("tempName", "");
	          uri = Uri.fromFile(new File(
	            Environment
	              .getExternalStorageDirectory(),
	            fileName));
	         }
	         cropImage(uri, 500, 500, CROP_PICTURE);
	         break;
	         
	        case CROP_PICTURE:
	         Bitmap bmap = null;
	         // The cropped picture is first read from the returned uri's file path; if that gives
	         // no bitmap, it is taken from the "data" extra.
	         photoUri = data.getData();
	         if (photoUri != null) {
	          bmap = BitmapFactory.decodeFile(photoUri
	            .getPath());
	         }
	         if (bmap == null) {
	          Bundle bundle = data.getExtras();
	          if (bundle != null) {
	           bmap = (Bitmap) bundle.get("data");
	           ByteArrayOutputStream stream = new ByteArrayOutputStream();
	           bmap.compress(CompressFormat.JPEG, 100, stream);
	          }
	         }
	         if (bmap != null) { // a crop that returned no picture changes nothing
	          saveBitmap(bmap);
	          top_ion.setImageBitmap(bmap);// 设置头像
	         }
	        }
	       }
	      }
	     });
	  } catch (Exception e) {
	   e.printStackTrace();
	  }
	 }

	 
	 /**
	  * Posts a multipart form on a new thread with userKey, filename and, when the file exists,
	  * the picture. Only an HTTP 200 reply is read and passed to the handler as message 206; other
	  * statuses and exceptions produce no message.
	  */
	 private void uploadPhoto(final File file) {
	  new Thread(new Runnable() {
	   
	   @Override
	   public void run() {
	    try { 
	    
	     	System.out.println("保存图片成功");
	     	
		     DefaultHttpClient client = new DefaultHttpClient();
        
		     HttpPost httpPost = new HttpPost("http://tour.example/app/account!updateLogoimg"); //图片URL
		     MultipartEntity entity = new MultipartEntity(
		       HttpMultipartMode.BROWSER_COMPATIBLE, null,
		       Charset.forName("UTF-8"));
		  
		     String id = AppSettings.getPrefString(getActivity(), "userid", "");
		     entity.addPart("userKey", new StringBody(id));
		     entity.addPart("filename", new StringBody(photoPath));
		     if (file != null && file.exists()) {
		      FileBody fb = new FileBody(file);
		      entity.addPart("picture", fb);
		     }
		     httpPost.setEntity(entity);
		     HttpResponse httpResponse = client.execute(httpPost);
		     if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		      InputStream inStream = httpResponse
		        .getEntity().getContent();
		      int len = 0;
		      // The reply is read in 1024-byte chunks, and each chunk is decoded as UTF-8 on its
		      // own.
		      byte buf[] = new byte[1024];
		      StringBuffer buffer = new StringBuffer();
		      while ((len = inStream.read(buf)) != -1) {
		       buffer.append(new String(buf, 0, len, "utf-8"));
		      }
		      Message msgMessage = new Message();
		      msgMessage.obj = buffer.toString();
		      msgMessage.what = 206;
		      handler.sendMessage(msgMessage);
		      System.out.println(buffer.toString());
		     }
	     
	    } catch (Exception e) {
	     e.printStackTrace();
	    }
	   }
	  }).start();
	  // Runs on the calling thread right after the upload thread starts, adding another
	  // "updataphotoresult" listener on each upload.
	  updataphotoresultListener();
	 }
	 
	 /**
	  * The listener only logs the text of the message it receives.
	  */
	 private void updataphotoresultListener() {
	  app.events.addEvent("updataphotoresult",
	    new MessageListener<Message>() {
	     @Override
	     public void onSendMessage(Message data) {
	      Log.e("wjj",data.obj.toString());
	      data.obj.toString();
	     }
	    });
	 }

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				Toast.makeText(getActivity(), "该手机号码已注册！", Toast.LENGTH_LONG).show();
				break;
			case 201:
				Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
				phone.setText(phonestr+"");
				phoneDialog.dismiss();
				break;
			case 202:
				Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
				phoneDialog.dismiss();
				break;
			case 206:
				String state = (String) ParseDatas.parseNetDataState(
						msg.obj.toString()).get("state");
				// On state "1" the reply's data.logoimg is appended to the server's base address
				// and stored as userhead, which the next onStart loads.
				if (state.equals("1")) {// 更新头像后，重新将得到的值改写入userhead里
					CustomToast.showShortToast(getActivity(),"头像修改成功");
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						String headUrl = "http://tour.example/"+ jsonObject.getJSONObject("data").getString("logoimg");
						// An empty logoimg leaves only the base address, which is stored as an
						// empty string.
						if(headUrl.equals("http://tour.example/")){
							headUrl = "";
						}
						AppSettings.setPrefString(getActivity(), "userhead", headUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					CustomToast.showShortToast(getActivity(), "头像修改失败");
				}
				break;
				
			case 2222:
				// Puts back the bundled default avatar after logout.
				top_ion.setImageDrawable(getResources().getDrawable(
						R.drawable.top_icon));//退出时，初始化头像
				break;

			default:
				break;
			}
		}
	};
}
