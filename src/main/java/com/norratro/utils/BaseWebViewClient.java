package com.norratro.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Base of the app's WebView clients: a link is loaded in the same WebView.
 */
public class BaseWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
