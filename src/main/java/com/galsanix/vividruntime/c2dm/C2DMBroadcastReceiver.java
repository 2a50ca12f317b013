/*
 * Forwards every broadcast it receives to C2DMBaseReceiver.runIntentInService, then sets the
 * broadcast result to OK with no result data or extras.
 */
package com.galsanix.vividruntime.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 受信したインテントをC2DMBaseReceiverに渡すレシーバークラス
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		C2DMBaseReceiver.runIntentInService(context, intent);
		// [0]result code
		// [1]result data
		// [2]result extras
		setResult(Activity.RESULT_OK, null, null);
	}
}
