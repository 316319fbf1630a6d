/*
 * A button timer on CountDownTimer: every onTick shows the whole seconds left and keeps the button
 * disabled, and onFinish restores finishText and enables it.
 */
package com.mirilia.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Counts down on a button (e.g. "59s") while it is disabled, then enables it again with
 * finishText.
 */
public class TimeCount extends CountDownTimer {

	private Button button;
	private String finishText;

	public TimeCount(long millisInFuture, long countDownInterval, Button button, String finishText) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.finishText = finishText;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division truncates: 59,800 ms left shows "59s".
		button.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		button.setText(finishText);
		button.setEnabled(true);
	}
}
