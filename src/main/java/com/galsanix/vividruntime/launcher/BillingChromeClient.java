package com.galsanix.vividruntime.launcher;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the billing page's load progress in BillingActivity's title bar.
 */
final class BillingChromeClient extends WebChromeClient {
	final BillingActivity activity;

	BillingChromeClient(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Window progress runs 0..10000.
		activity.setProgress(newProgress * 100);
	}
}
