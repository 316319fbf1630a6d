/*
 * Shows a fixed notice on the common_dialog layout, taking its title, message and button text from
 * string resources, and passes the button press to the registered listener.
 */
package com.mirilia.drawmap;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.R;

/**
 * One-button notice of the map screen on the common_dialog layout (MyDialog without cancel): the
 * same title, message and button as the screen's no-points notice.
 */
public class TileDialog extends Dialog {

	/**
	 * Null until setOnDialogClickListener is called, so it must be set before the button can be
	 * pressed.
	 */
	private onDialogClickListener listener;

	public interface onDialogClickListener {
		void doOk();
	}

	public TileDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_dialog);
		((TextView) findViewById(R.id.title)).setText(R.string.tishi);
		((TextView) findViewById(R.id.content)).setText(R.string.function);
		((Button) findViewById(R.id.sure_btn)).setText(R.string.make_sure);
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog does not close itself here, so doOk decides whether it is dismissed.
				listener.doOk();
			}
		});
	}

	public void setOnDialogClickListener(onDialogClickListener ls) {
		listener = ls;
	}
}
