/*
 * Dialog key listener for the purchase web screen; it swallows two hardware keys.
 */
package com.norratro.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class WebPurchaseKeyListener implements DialogInterface.OnKeyListener {

	private final WebPurchaseActivity activity;
	
	WebPurchaseKeyListener(WebPurchaseActivity activity_) {
		activity = activity_;
	}
	
	/**
	 * Consumes the camera and search keys while the dialog is shown.
	 */
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_SEARCH:
			return true;
		default:
			break;
		}
		// Other keys, back included, return false so the dialog handles them as usual.
		return false;
	}

}
