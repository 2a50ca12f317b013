package com.galsanix.vividruntime.launcher.extension;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MyBilling's handler: message 0, sent by MyBilling.start from the engine's thread, opens the
 * billing screen on the main thread.
 */
final class BillingHandler extends Handler {
	final MyBilling billing;

	BillingHandler(MyBilling billing) {
		super(Looper.getMainLooper());
		this.billing = billing;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			billing.startWebView();
			break;
		default:
			break;
		}
	}
}
