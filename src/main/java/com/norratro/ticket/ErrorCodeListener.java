/*
 * Stores each reported download error code in the web view, where page script reads it back
 * through the bridge.
 */
package com.norratro.ticket;

final class ErrorCodeListener implements DownloadErrorListener {
	final TicketLoaderWebView webView;

	ErrorCodeListener(TicketLoaderWebView webView) {
		this.webView = webView;
	}

	@Override
	public final void onDownloadError(int errorType) {
		webView.downloadErrorCode = errorType;
	}
}
