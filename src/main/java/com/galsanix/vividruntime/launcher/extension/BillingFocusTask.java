package com.galsanix.vividruntime.launcher.extension;

import java.util.TimerTask;

/**
 * Scheduled by MyBilling.start 500 ms after the billing screen returned while the game view is not
 * shown yet: ends the wait for the focus change, if it still runs.
 */
final class BillingFocusTask extends TimerTask {
	final MyBilling billing;

	BillingFocusTask(MyBilling billing) {
		this.billing = billing;
	}

	@Override
	public void run() {
		if (billing.focusCallback != null) {
			billing.focusCallback.notifyResult(false);
		}
	}
}
