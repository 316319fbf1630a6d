/*
 * Shows an upgrade dialog over an Activity and, when the user accepts, starts DownloadService with
 * the package URL. CheckUpdate reads the installed package's version for logging and then shows
 * the dialog, while the four-argument constructor shows it right away. While the dialog is up, the
 * Activity window is dimmed to half opacity, and the dismiss listener restores full opacity.
 * Accepting sets the application's download flag, then starts the service and binds it when a
 * connection is given.
 */
package com.mirilia.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirilia.R;
import com.mirilia.base.ActivityLists;
import com.mirilia.base.MyApplication;

public class Update {

	ServiceConnection conn;
	/**
	 * The context must be an Activity because showUpdateDialog casts it; parentView and conn may
	 * be null.
	 */
	public Update(Context context, MyApplication app,ServiceConnection conn,View parentView) {
		mcontext = context;
		this.app = app;
		this.parentView=parentView;
		this.conn=conn;
	}


	/**
	 * Logs the installed version name and code; if the lookup fails, only the stack trace is
	 * printed and the dialog is still shown.
	 */
	public void CheckUpdate(String versioncode,String apkurl,String message,String type) {

		
		manager=mcontext.getPackageManager();
		try {
			info=manager.getPackageInfo(mcontext.getPackageName(), 0);
			System.out.println("版本名:"+info.versionName+"版本号 :"+info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

			
		System.out.println("apkurl---"+apkurl);
		// Concatenating with "" turns a null versioncode into the text "null" rather than failing.
		showUpdateDialog(apkurl,versioncode+"",message);

	}
	/**
	 * 升级
	 * @param versioncode
	 * @param apkurl
	 * @param message
	 * @param type
	 */
	public Update(String versioncode,String apkurl,String message,String type) {
		// Shown over the screen in front; with no connection, startDownload only starts the service.
		this(ActivityLists.getLastActivity(), (MyApplication) ActivityLists.getLastActivity().getApplication(), null, null);
		showUpdateDialog(apkurl,versioncode+"",message);
	}

	private AlertDialog.Builder builder;
	private Dialog dialog;
	private PopupWindow popupWindow;
	private View parentView;
	Context mcontext;
	MyApplication app;
	
	private WindowManager.LayoutParams windowParams;
	PackageManager manager;
	PackageInfo info;
		/**
		 * 更新提示
		 * @param apkUrl
		 * @param versionname
		 * @param versionDesc
		 */
		public void showUpdateDialog(final String apkUrl,final String versionname,final String versionDesc ) {

			View contentView = LayoutInflater.from(
					mcontext).inflate(R.layout.updata_layout,
					null);
			TextView title=(TextView)contentView.findViewById(R.id.TextView1);
			title.setText("发现新版本 v"+versionname);
			TextView desc=(TextView)contentView.findViewById(R.id.context);
			TextView update=(TextView)contentView.findViewById(R.id.update);
			TextView cancel=(TextView)contentView.findViewById(R.id.cancle);
			
			
				dialog = new Dialog(
						mcontext,R.style.dialogs);

				dialog.setContentView(contentView);
				// Outside taps do not close it, so only the two buttons or the back key dismiss
				// it.
				dialog.setCanceledOnTouchOutside(false);

				windowParams = ((Activity) mcontext)
						.getWindow().getAttributes();
				// Dims the whole Activity window to half opacity; the dismiss listener sets the
				// same params object back to 1.0.
				windowParams.alpha = 0.5f;
				((Activity) mcontext).getWindow().setAttributes(
						windowParams);
				
			dialog.show();
			desc.setText(versionDesc);
			
			cancel.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View arg0) {
					dialog.cancel();
				}
			});
			
			update.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Marks the download on the application object, starts the service, then
					// closes the dialog.
					app.setDownload(true);
					startDownload(apkUrl);
					dialog.cancel();
				}
			});
			dialog.show();
			// cancel() from either button also dismisses the dialog, so this listener runs on
			// every close and undoes the dimming.
			dialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							windowParams.alpha = 1.0F;
							((Activity) mcontext).getWindow()
									.setAttributes(windowParams);
						}

					});
		}
		
		public void startDownload(String apkurl){
			
			
			// The URL travels as the "apkUrl" extra, and startService runs even when binding
			// follows, so the service keeps running after clients unbind.
			Intent intent=new Intent(mcontext,DownloadService.class);
			System.out.println("StarDownload--"+apkurl);
			intent.putExtra("apkUrl", apkurl);
            mcontext.startService(intent); 
            if (conn != null) {
                mcontext.bindService(intent,conn,Context.BIND_AUTO_CREATE);
            }
		}
		
		

}
