/*
 * Shows a two-button dialog whose left button and message depend on flag, while the right button
 * always opens the login screen. With flag "note", the left button opens the comment editor for
 * the given code instead of only closing. The dialog and its texts are kept in static fields that
 * are replaced on each call.
 */
package com.mirilia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mirilia.R;
import com.mirilia.activity.LoginingActivity;
import com.mirilia.activity.WriteCommentActivity;
import com.mirilia.view.MyDialog;

public class DialogUtils {
	private static String leftButton;
	private static String notice;
	private static MyDialog dialog;

	public static void create(final Context context, final String code,
			final String num, final String flag) {
		// flag must be non-null. Any value other than "note" or "login" gets the close button with
		// the third message.
		if (flag.equals("note")) {
			leftButton = context.getResources()
					.getString(R.string.nonameconmment);
			notice = context.getResources().getString(R.string.notice);
		} else if (flag.equals("login")) {
			leftButton = context.getResources().getString(R.string.close);
			notice = context.getResources().getString(R.string.login_no);
		} else {
			leftButton = context.getResources().getString(R.string.close);
			notice = context.getResources().getString(R.string.fen);
		}
		String rightButton = context.getResources().getString(R.string.deng);
		dialog = new MyDialog(context, R.style.Dialog, rightButton,
				leftButton, notice);

		dialog.setOnDialogClickListener(new MyDialog.onDialogClickListener() {

			@Override
			public void doOk() {
				// 前往登录界面
				Intent intent = new Intent(context, LoginingActivity.class);
				intent.putExtra("whereFrom", "yuding");
				context.startActivity(intent);
				dialog.cancel();
			}

			@Override
			public void doCancel() {
				// With flag "note", context must be an Activity, because the editor is started for
				// a result with request code 1002. Every other flag only closes the dialog.
				if (flag.equals("note")) {
					Intent intent = new Intent(context,
							WriteCommentActivity.class);
					intent.putExtra("code", code);
					((Activity) context).startActivityForResult(intent, 1002);
				} else if (flag.equals("login")) {

				}
				dialog.cancel();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
}
