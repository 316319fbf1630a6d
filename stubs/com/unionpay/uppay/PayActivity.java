// Stand-in for the UnionPay payment plugin's pay screen (a billing service): it takes no payment and
// finishes at once with pay_result "cancel". Only a test's own setTestResult call changes the answer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static String testResult;

	/** For tests only: the next pay screen answers this pay_result ("success", "fail" or "cancel"). */
	public static synchronized void setTestResult(String payResult) {
		testResult = payResult;
	}

	private static synchronized String takeResult() {
		String result = testResult != null ? testResult : "cancel";
		testResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", takeResult()));
		finish();
	}
}
