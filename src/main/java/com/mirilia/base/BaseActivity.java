/*
 * Base activity that registers each instance with ActivityLists in onCreate and requires
 * subclasses to handle clicks and messages.
 */
package com.mirilia.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener {

	// 将消息转交给最近打开的Activity处理
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every sendMsg call ends here, and the message goes to the activity ActivityLists
			// reports as last, not to the sender.
			ActivityLists.getLastActivity().progressMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityLists.addActiviy(this);
	}

	public abstract void progressMessage(Message msg);

	public static void sendMsg(Message msg) {
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
