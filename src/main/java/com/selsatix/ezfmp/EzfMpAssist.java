/*
 * The single static entry point starts the payment flow by handing the transaction number, the
 * mode and a progress dialog to GetQidTask and running it.
 */
package com.selsatix.ezfmp;

import android.app.Dialog;
import android.content.Context;

/**
 * 支付入口：按交易流水号查询清算平台，再启动银联或龙支付
 */
public class EzfMpAssist {

	/**
	 * Runs GetQidTask with start type "0" (the UnionPay plugin by JAR). The dialog stays up until
	 * the query returns.
	 */
	public static void startPay(Context context, String tn, String mode, Dialog dialog) {
		new GetQidTask(tn, context, mode, "0", dialog).execute();
	}
}
