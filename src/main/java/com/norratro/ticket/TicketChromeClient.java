/*
 * Shows page alert() and confirm() calls as native AlertDialogs and hides the progress bar once
 * loading reaches 100. The view's context must be an Activity for the casts to succeed.
 */
package com.norratro.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public final class TicketChromeClient extends WebChromeClient {
	private ProgressBar progressBar = null;

	public TicketChromeClient(ProgressBar pBar) {
		progressBar = pBar;
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder((Activity)view.getContext())
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result))
			.create()
			.show();
		// Returning true makes the page's call wait until a button listener confirms or cancels
		// result.
		return true;
	}

	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder((Activity)view.getContext())
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result))
		.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result))
		.create()
		.show();

		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		try {
			if (progressBar != null) {
				// Any value below 100 shows the bar again. A null bar is skipped.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		} catch(Exception e) {
		}
	}
}
