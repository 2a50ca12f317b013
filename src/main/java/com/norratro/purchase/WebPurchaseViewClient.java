/*
 * Follows page loads on the purchase web screen: pageLoaded is false from page start until finish.
 * The page is revealed only if no error was reported and no purchase task is set. URLs that are
 * not http, https or file are handed to other apps.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.norratro.utils.BaseWebViewClient;
import com.norratro.utils.common.AppLog;

final class WebPurchaseViewClient extends BaseWebViewClient {

	private final WebPurchaseActivity activity;

	boolean noError = true;

	private WebPurchaseViewClient(WebPurchaseActivity activity_) {
		activity = activity_;
	}

	WebPurchaseViewClient(WebPurchaseActivity activity_, byte byte_) {
		this(activity_);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		AppLog.info("MyWebViewClient:onPageFinished():url=" + url);

		if (noError) {
			if (activity.purchaseTask == null) {
				// keep the loading view while a purchase task is set
				activity.findViewById(com.galsanix.vividruntime.launcher.Ids.loadingView).setVisibility(
						View.GONE);
				view.setVisibility(View.VISIBLE);
				view.requestFocus(View.FOCUS_DOWN);
			}
		} else {
			// Unlike the terms client, the loading view is left as it is before the error dialog
			// opens.
			ErrorHelper.setError(ErrorHelper.getError(ErrorCategory.NETWORK_COMMUNICATION));
			activity.showDialog(1000);
		}

		// Set even after an error, so pageLoaded means loading stopped, not that it succeeded.
		activity.pageLoaded = true;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
		activity.pageLoaded = false;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String url) {
		// Nothing here resets this flag, so once set, every later page finish opens the error
		// dialog.
		noError = false;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		AppLog.info("shouldOverrideUrlLoading:" + url);
		// if URL starts "http", "https", "file", load with this webView

		if (url.startsWith("http://") || url.startsWith("https://")
				|| url.startsWith("file://")) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		// else, load with external Activity
		try {
			// Returning true after this keeps the WebView on its current page; a missing handler
			// app is ignored.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
		return true;
	}
}
