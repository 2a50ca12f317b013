/*
 * Loads the payment server's terms page (the game server URL for index 2 plus a fixed path) into a
 * WebView. It first applies the shared orientation and background through setupScreen. Dialog 1000
 * is the shared error dialog, whose OK button closes the screen.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.norratro.core.DeviceInfo;
import com.norratro.vividruntime.gg_1553.R;

/**
 * Shows the payment server's terms of sale page. A load error shows the error dialog, which
 * closes the screen.
 */
public final class TermsActivity extends Activity {
	static final String TERMS_PAGE_PATH = "game/1.0.0/view/item/terms.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebPurchaseActivity.setupScreen(this);

		setContentView(R.layout.purchase_loading);
		WebView webView = (WebView) findViewById(R.id.purchaseWebView);
		// Starts hidden and transparent, so the window background set by setupScreen is what shows
		// at first.
		webView.setVisibility(View.INVISIBLE);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setWebViewClient(new TermsWebViewClient(this, (byte) 0));
		webView.loadUrl(DeviceInfo.getInstance().getGameServerUrl(2) + TERMS_PAGE_PATH);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1000) {
			// Any id other than 1000 gets the default Activity handling.
			return super.onCreateDialog(id);
		}
		return ErrorHelper.errorDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No result is set before finishing, so the caller receives the default canceled
				// result.
				finish();
			}
		}).create();
	}
}
