/*
 * Hosts the app's four bottom tabs (home, timed shopping, QR code, personal) and swaps the
 * matching fragment into R.id.index_fragment. onCreate wires the tab views, checks at most once
 * per calendar day for a new version, and then shows the home fragment. The version reply comes
 * back asynchronously through progressMessage, and if the server version differs, Update is
 * started with the download ServiceConnection declared here. onActivityResult wraps every activity
 * result in a PhotoMsgEntity and broadcasts it on app.events under the static eventName. The back
 * button needs two presses within three seconds to exit.
 */
package com.mirilia.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvotro.util.AppSettings;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.base.ActivityLists;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.fragent.HomeFragent;
import com.mirilia.fragent.MineFragent;
import com.mirilia.fragent.QcrodeFragent;
import com.mirilia.fragent.ShoppingByTimeFragent;
import com.mirilia.pojo.PhotoMsgEntity;
import com.mirilia.service.DownloadService;
import com.mirilia.service.NotificationUpdateActivity;
import com.mirilia.service.Update;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.ParseDatas;
import com.mirilia.utils.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab activity; BaseActivity delivers HttpHelper replies to progressMessage by their request
 * code.
 */
public class MainAcitity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab fragments are created on first use by getFragment and then reused for the life of the
	 * activity.
	 */
	private Fragment homeFragment, purchaseFragment, qrcodeFragment, personFragment;
	private View index_home, index_purchase, index_qrcode, index_person;
	private ImageView index_img, purchase_img, qrcode_img, person_img;
	private TextView index_txt, purchase_txt, qrcode_txt, person_txt;
	private DownloadService.DownloadBinder binder;
	/**
	 * Set and cleared by the download ServiceConnection below.
	 */
	private boolean isBinded;
	private MyApplication app;
	/**
	 * True for 3000 ms after a first back press; a second press in that window exits.
	 */
	private boolean isExit = false;
	private Timer timer = new Timer();
	private TimerTask timeTask;
	/**
	 * Event name that onActivityResult uses when it notifies app.events; the empty string means no
	 * named listener.
	 */
	public static String eventName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// "updatelasttime" holds the date string from TimeUtils.getYMD(), so a request is sent
		// only when the stored day differs from today. The date is saved before the request goes
		// out, so a failed check is not retried until the date changes.
		if (!TimeUtils.getYMD().equals(
				AppSettings.getPrefString(this, "updatelasttime", ""))) {
			AppSettings.setPrefString(this, "updatelasttime", TimeUtils.getYMD());
			checkVersion();
		}
		// getFragment(index_home) lazily builds HomeFragent, so the home tab shows on every start.
		changeFragment(getFragment(index_home));
	}

	private void checkVersion() {
		// The answer comes back in progressMessage under Config.VERSION_UPDATA_CODE.
		String url = "app/common!getversion?type=android";
		HttpHelper.MydoGetAsyn(url, Config.VERSION_UPDATA_CODE);
	}

	private void initView() {
		// The application object holds the shared app.events bus used in progressMessage and
		// onActivityResult.
		app = (MyApplication) getApplicationContext();
		index_home = findViewById(R.id.index_home);
		index_home.setOnClickListener(this);
		index_qrcode = findViewById(R.id.index_qrcode);
		index_qrcode.setOnClickListener(this);
		index_purchase = findViewById(R.id.index_purchase);
		index_purchase.setOnClickListener(this);
		index_person = findViewById(R.id.index_person);
		index_person.setOnClickListener(this);
		index_img = (ImageView) findViewById(R.id.index_img);
		index_txt = (TextView) findViewById(R.id.index_txt);
		purchase_img = (ImageView) findViewById(R.id.purchase_img);
		purchase_txt = (TextView) findViewById(R.id.purchase_txt);
		qrcode_img = (ImageView) findViewById(R.id.qrcode_img);
		qrcode_txt = (TextView) findViewById(R.id.qrcode_txt);
		person_img = (ImageView) findViewById(R.id.person_img);
		person_txt = (TextView) findViewById(R.id.person_txt);
	}

	/**
	 * 根据传入的view，获取要显示的fragment
	 */
	private Fragment getFragment(View view) {
		// A view that is not one of the four tabs returns null, which changeFragment ignores.
		Fragment fragment = null;
		if (view == index_home) {
			if (homeFragment == null) {
				homeFragment = new HomeFragent();
			}
			fragment = homeFragment;
		} else if (view == index_purchase) {
			if (purchaseFragment == null) {
				purchaseFragment = new ShoppingByTimeFragent();
			}
			fragment = purchaseFragment;
		} else if (view == index_qrcode) {
			if (qrcodeFragment == null) {
				qrcodeFragment = new QcrodeFragent();
			}
			fragment = qrcodeFragment;
		} else if (view == index_person) {
			if (personFragment == null) {
				// Only this fragment is given the activity in its constructor.
				personFragment = new MineFragent(this);
			}
			fragment = personFragment;
		}
		return fragment;
	}

	private void changeFragment(Fragment fragment) {
		// Skipping a fragment that is already added makes a tap on the current tab a no-op,
		// instead of re-replacing the fragment with itself.
		if (fragment != null && !fragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.index_fragment, fragment, "fragment");
			ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// commitAllowingStateLoss lets the switch run even after the activity state has been
			// saved, when commit() would throw; the change may then be lost on restore.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void onBackPressed() {
		if (isExit) {
			// On the second press, ActivityLists.tuichu runs, this activity finishes, and the
			// saved city, area and name preferences are cleared.
			ActivityLists.tuichu();
			finish();
			AppSettings.removePreference(getApplicationContext(), "cityId");
			AppSettings.removePreference(getApplicationContext(), "areaId");
			AppSettings.removePreference(getApplicationContext(), "Name");
		} else {
			isExit = true;
			CustomToast.showShortToast(getApplicationContext(), "再按一次退出应用");
			// The TimerTask runs on the Timer's own thread and only resets the flag; a press more
			// than 3000 ms later starts the cycle again.
			timeTask = new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			};
			timer.schedule(timeTask, 3000);
		}
	}

	@Override
	public void onClick(View view) {
		// Each branch shows the "_now" icon and blue text for the tapped tab and resets the other
		// three to the normal icon, tab text colour and gray background; the tab fragment is then
		// switched below.
		if (view == index_home) {
			index_img.setImageResource(R.drawable.tabbar_home_now);
			index_txt
					.setTextColor(getResources().getColor(R.color.blue));
			purchase_img.setImageResource(R.drawable.tabbar_purchase);
			purchase_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_purchase.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			qrcode_img.setImageResource(R.drawable.tabbar_qrcode);
			qrcode_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_qrcode.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			person_img.setImageResource(R.drawable.tabbar_my);
			person_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_person.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
		} else if (view == index_qrcode) {
			index_home.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			index_img.setImageResource(R.drawable.tabbar_home);
			index_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			purchase_img.setImageResource(R.drawable.tabbar_purchase);
			purchase_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_purchase.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			qrcode_img.setImageResource(R.drawable.tabbar_qrcode_now);
			qrcode_txt.setTextColor(getResources().getColor(R.color.blue));
			person_img.setImageResource(R.drawable.tabbar_my);
			person_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_person.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
		} else if (view == index_purchase) {
			index_home.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			index_img.setImageResource(R.drawable.tabbar_home);
			index_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			purchase_img.setImageResource(R.drawable.tabbar_purchase_now);
			purchase_txt.setTextColor(getResources().getColor(R.color.blue));

			qrcode_img.setImageResource(R.drawable.tabbar_qrcode);
			qrcode_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_qrcode.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			person_img.setImageResource(R.drawable.tabbar_my);
			person_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_person.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
		} else if (view == index_person) {
			index_home.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			index_img.setImageResource(R.drawable.tabbar_home);
			index_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			purchase_img.setImageResource(R.drawable.tabbar_purchase);
			purchase_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_purchase.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			qrcode_img.setImageResource(R.drawable.tabbar_qrcode);
			qrcode_txt.setTextColor(getResources().getColor(
					R.color.main_tab_text));
			index_qrcode.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			person_img.setImageResource(R.drawable.tabbar_my_now);
			person_txt.setTextColor(getResources().getColor(R.color.blue));
		}
		changeFragment(getFragment(view));
	}

	@Override
	public void progressMessage(Message msg) {
		switch (msg.what) {
		case Config.VERSION_UPDATA_CODE: // 版本更新
			// ParseDatas reads the reply's "state"; only "1" counts as success, and any other
			// state skips the update check without a message.
			if (((String) ParseDatas.parseNetDataState(msg.obj.toString())
					.get("state")).equals("1")) {
				try {
					JSONObject object = new JSONObject(msg.obj.toString())
							.getJSONObject("data");
					String version = object.getString("version");
					// checkVersion(String) compares against the installed versionName.
					if (checkVersion(version)) {
						// A fresh copy of the main layout is inflated and passed to Update with
						// the application and the download connection.
						final View contentView = LayoutInflater.from(
								MainAcitity.this).inflate(
								R.layout.activity_main, null);
						Update update = new Update(MainAcitity.this, app,
								connection, contentView);
						try {
							update.CheckUpdate(version,
									"https://travel-app.example" + object.getString("url"),
									object.getString("remark"), "Setting");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		// Forwards the reply unchanged to listeners of "updataphotoresult" on app.events.
		case Config.RESETIMAGE_CODE:
			app.events.notifyMessage("updataphotoresult", msg);
			break;
		default:
			break;
		}
	}

	/**
	 * 判断当前是否需要升级
	 */
	private boolean checkVersion(String serviceVersion) {
		boolean isUpdate = false;
		PackageManager manager = getPackageManager();
		String localVersion;
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			localVersion = info.versionName;
			if (!serviceVersion.equals(localVersion)) {
				isUpdate = true;
			} else {
				isUpdate = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isUpdate;
	}

	/**
	 * Handed to Update. When the download service connects, it keeps the binder, registers
	 * callback, and starts the download at once.
	 */
	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			isBinded = true;
			binder.addCallback(callback);
			binder.start();
		}
	};
	/**
	 * Download results reach this callback and are ignored.
	 */
	private NotificationUpdateActivity.ICallbackResult callback = new NotificationUpdateActivity.ICallbackResult() {
		@Override
		public void OnBackResult(Object result) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!eventName.equals("")) {
			app.events.removeEvent(eventName);
		}
		// The result code, request code and Intent go into arg0, arg1 and arg2 of a
		// PhotoMsgEntity, sent as Serializable extra "entity" in the message Bundle.
		PhotoMsgEntity entity = new PhotoMsgEntity();
		entity.setArg0(resultCode);
		entity.setArg1(requestCode);
		entity.setArg2(data);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		msg.setData(bundle);
		app.events.notifyMessage(eventName, msg);
	}

}
