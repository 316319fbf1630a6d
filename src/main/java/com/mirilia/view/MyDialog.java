/*
 * A two-button prompt dialog built from the login_dialog layout. Texts passed to the long
 * constructor replace the layout's defaults when non-null, and clicks are forwarded to the
 * registered listener. onCreate must inflate the layout before findViews and setListener can look
 * up and wire the views.
 */
package com.mirilia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirilia.R;

public class MyDialog extends Dialog {
	private TextView tvContent;
	public Button ok, cancel;
	private String okButton = null; /* 确定按钮文本 */
	private String cancelButton = null; /* 取消按钮文本 */
	private String inputContent = null; /* 提示框的显示内容 */

	private onDialogClickListener listener;

	public interface onDialogClickListener {
		void doOk();

		void doCancel();
	}

	/**
	 * With this constructor all three texts stay null, so the layout's own texts are kept.
	 */
	public MyDialog(Context context) {
		super(context);
	}

	public MyDialog(Context context, int theme, String okButton,
			String cancelButton, String inputContent) {
		super(context, theme);
		this.okButton = okButton;
		this.cancelButton = cancelButton;
		this.inputContent = inputContent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		findViews();
		setListener();
	}

	private void findViews() {
		tvContent = (TextView) findViewById(R.id.text_tishi);
		ok = (Button) findViewById(R.id.godenglu);
		cancel = (Button) findViewById(R.id.anombook);

		// The text is assigned here even when inputContent is null, so the layout's prompt text is
		// replaced in that case.
		if (tvContent != null) {

			tvContent.setText(inputContent);
		}

		if (okButton != null) {

			ok.setText(okButton);
		}

		if (cancelButton != null) {

			cancel.setText(cancelButton);
		}

		if (inputContent != null) {

			tvContent.setText(inputContent);
		}

	}

	/**
	 * setOnDialogClickListener must have been called before a click, because both handlers call
	 * the listener without a check.
	 */
	private void setListener() {
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.doOk();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.doCancel();
			}
		});
	}

	public void setOnDialogClickListener(onDialogClickListener listener) {
		this.listener = listener;
	}

}
