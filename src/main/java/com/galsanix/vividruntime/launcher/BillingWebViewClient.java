package com.galsanix.vividruntime.launcher;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the billing pages in BillingActivity's WebView and shows the busy indicator while a page
 * loads.
 */
final class BillingWebViewClient extends WebViewClient {
	final BillingActivity activity;

	BillingWebViewClient(BillingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setProgressBarVisibility(true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.setProgressBarIndeterminateVisibility(false);
		activity.setProgressBarVisibility(false);
	}
}
