/*
 * Runs a deferred loadPostUrl on the handler's thread, so the page loads with the view's POST
 * parameters.
 */
package com.norratro.ticket;

final class LoadUrlTask implements Runnable {
	final TicketLoaderWebView webView;
	final String url;

	LoadUrlTask(TicketLoaderWebView webView, String url) {
		this.webView = webView;
		this.url = url;
	}

	@Override
	public final void run() {
		webView.loadPostUrl(url);
	}
}
