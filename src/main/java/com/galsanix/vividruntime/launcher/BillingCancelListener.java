package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * The Yes button of BillingActivity's cancel question: ends the billing screen and returns the
 * status and payment id the page reported so far (none reported: status -1).
 */
final class BillingCancelListener implements DialogInterface.OnClickListener {
	final BillingActivity activity;

	BillingCancelListener(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finishWithResult();
	}
}
