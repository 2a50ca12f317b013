/*
 * Posted by WebViewLoadListener for result 1. It shows the menu again through the web view's
 * reloadMenu.
 */
package com.norratro.ticket;

final class LoadMenuTask implements Runnable {
	final WebViewLoadListener owner;

	LoadMenuTask(WebViewLoadListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.webView.reloadMenu();
	}
}
