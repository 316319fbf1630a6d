/*
 * Builds a one-button message dialog. The Builder collects the title, message, button text and
 * listener, and create() puts them into a new CommonDialog with the R.style.Dialog theme and the
 * common_dialog layout. Later setter calls do not reach a dialog that was already built, except
 * the listener: the click handler reads it from the Builder when the button is pressed.
 */
package com.mirilia.drawmap;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.R;

/**
 * One-button message dialog on the common_dialog layout, built like AlertDialog.Builder.
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public CommonDialog create() {
			// Each create() call builds a separate dialog, so one Builder can produce several
			// dialogs with the same content.
			final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
			dialog.setContentView(R.layout.common_dialog);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			((TextView) dialog.findViewById(R.id.content)).setText(message);
			Button ok = (Button) dialog.findViewById(R.id.sure_btn);
			// A null text keeps whatever label the layout gives the button.
			if (positiveText != null) {
				ok.setText(positiveText);
			}
			// Without a listener the button just closes the dialog.
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener that is set takes over completely, so the dialog stays open
					// unless the listener dismisses it.
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			return dialog;
		}
	}
}
