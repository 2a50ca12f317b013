/*
 * Dialog button listener that finishes the purchase web activity whichever button was pressed.
 */
package com.norratro.purchase;

import android.content.DialogInterface;

final class WebPurchaseFinishListener implements DialogInterface.OnClickListener {
	private final WebPurchaseActivity activity;
	
	WebPurchaseFinishListener(WebPurchaseActivity activity_) {
		activity = activity_;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int k) {
		activity.finish();
	}
}
