// Stand-in for the Alipay SDK's PayTask (a billing service; the served SDK is an Android AAR that a
// plain class path cannot take): it takes no payment and answers resultStatus "6001" (cancelled by
// the user). Only a test's own setTestResultStatus call changes the answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static String testResultStatus;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next payV2 answers this resultStatus ("9000" is paid). */
	public static synchronized void setTestResultStatus(String resultStatus) {
		testResultStatus = resultStatus;
	}

	private static synchronized String takeResultStatus() {
		String status = testResultStatus != null ? testResultStatus : "6001";
		testResultStatus = null;
		return status;
	}

	/**
	 * Ignores its arguments and shows no payment page; Alipay's payV2 runs the order's payment and
	 * also returns result and memo.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", takeResultStatus());
		return result;
	}
}
