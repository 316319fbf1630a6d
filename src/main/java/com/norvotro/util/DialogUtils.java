/*
 * Shows and hides one progress dialog through static methods; each ProShow call replaces the
 * shared pDialog, so ProGone dismisses only the latest dialog.
 */
package com.norvotro.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 返回进度条弹出框
 * 
 */
public class DialogUtils {

	private static ProgressDialog pDialog;

	/**
	 * 显示信息提示弹出框
	 * 
	 * @param context
	 * @param message
	 */
	public static void ProShow(Context context, String message) {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(message);
		pDialog.setCancelable(true);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}

	/**
	 * 隐藏弹出框
	 */
	public static void ProGone() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

}
