/*
 * WebView client for the terms screen. When loading ends, it hides the loading view and either
 * shows the page or, if an error was reported, sets a network error and opens dialog 1000. Schemes
 * other than web and file ones go to other apps.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galsanix.vividruntime.launcher.Ids;
import com.norratro.utils.BaseWebViewClient;
import com.norratro.utils.common.AppLog;

final class TermsWebViewClient extends BaseWebViewClient {
	
	private final TermsActivity activity;
	
	/**
	 * Set false by onReceivedError; nothing here sets it back, so later page finishes also open
	 * the error dialog.
	 */
	boolean noError = true;

	private TermsWebViewClient(TermsActivity activity_) {
		activity = activity_;
	}
	
	/**
	 * The byte argument is unused.
	 */
	TermsWebViewClient(TermsActivity activity_, byte byte_) {
		this(activity_);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if (this.noError) {
			activity.findViewById(Ids.loadingView).setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			view.requestFocus(View.FOCUS_DOWN);
		} else {
			activity.findViewById(Ids.loadingView).setVisibility(View.GONE);
			ErrorHelper.setError(ErrorHelper.getError(ErrorCategory.NETWORK_COMMUNICATION));
			activity.showDialog(1000);
		}

	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String url) {
		this.noError = false;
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
			// For a scheme such as mailto:, any app handling ACTION_VIEW opens the URL; if none
			// does, the exception is ignored. Returning true stops the WebView from loading it.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
		}
		return true;
	}
}
