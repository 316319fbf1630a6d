/*
 * A date-picking dialog that starts on today's date, keeps the chosen date both as year, month and
 * day fields and as a "yyyy-MM-dd" string, and hands them to a listener when OK is pressed.
 * onCreate inflates the layout, then findViews binds and seeds the picker before setListener wires
 * the two buttons. The fields are refreshed each time the picker reports a change, so OK always
 * passes the values last shown.
 */
package com.mirilia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.mirilia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomTimePicker extends Dialog implements
		DatePicker.OnDateChangedListener {
	private DatePicker datePicker;
	/**
	 * Public so callers can reach the buttons, but they are null until onCreate has run.
	 */
	public Button ok, cancel;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String dateTime;
	private String okButton = null; /* 确定按钮文本 */
	private String cancelButton = null; /* 取消按钮文本 */

	/**
	 * Must be set before either button is clicked, because both click handlers call it directly.
	 */
	private onDialogClickListener listener;

	public interface onDialogClickListener {
		/**
		 * monthOfYear is zero-based as DatePicker reports it, so March arrives as 2 while dateTime
		 * shows "03".
		 */
		void doOk(String dateTime, int year, int monthOfYear, int dayOfMonth);

		void doCancel();
	}

	public CustomTimePicker(Context context) {
		super(context);
	}

	public CustomTimePicker(Context context, int theme, String okButton,
			String cancelButton) {
		super(context, theme);
		this.okButton = okButton;
		this.cancelButton = cancelButton;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_date_picker);
		findViews();
		setListener();
	}

	private void findViews() {

		datePicker = (DatePicker) findViewById(R.id.datepicker);
		// Registers this dialog as the change listener, so every later date change refreshes the
		// stored fields.
		init(datePicker);

		ok = (Button) findViewById(R.id.godenglu);
		cancel = (Button) findViewById(R.id.anombook);

		if (okButton != null) {
			ok.setText(okButton);
		}

		if (cancelButton != null) {
			cancel.setText(cancelButton);
		}

		// Seeds mYear, mMonth, mDay and dateTime before any user change; the dummy arguments are
		// harmless because onDateChanged ignores its parameters.
		onDateChanged(null, 0, 0, 0);
	}

	private void setListener() {
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.doOk(dateTime, mYear, mMonth, mDay);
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

	public void init(DatePicker datePicker) {
		Calendar calendar = Calendar.getInstance();
		datePicker
				.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH), this);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		Calendar calendar = Calendar.getInstance();
		// Reads the picker rather than the parameters, which is why the null view passed from
		// findViews still works.
		mYear = datePicker.getYear();
		mMonth = datePicker.getMonth();
		mDay = datePicker.getDayOfMonth();
		// Calendar.set takes the zero-based month directly, so no adjustment is needed before
		// formatting.
		calendar.set(mYear, mMonth, mDay);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateTime = sdf.format(calendar.getTime());
	}
}
