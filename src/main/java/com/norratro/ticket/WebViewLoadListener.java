/*
 * Handles GameMenuController load results for TicketLoaderWebView and posts view work to its
 * handler. Result 0 launches the game and result 1 reloads the menu.
 */
package com.norratro.ticket;

import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.AppLog;

final class WebViewLoadListener implements LoadUrlListener {
	final TicketLoaderWebView webView;

	WebViewLoadListener(TicketLoaderWebView webView) {
		this.webView = webView;
	}

	@Override
	public final void onResult(int type) {
		try {
			AppLog.debug("GameDataListener.OnloadUrlListener type:" + type);
			switch(type) {
			case 0:
				webView.gameLauncher.launchGame();
				break;
			case 1:
				webView.handler.post(new LoadMenuTask(this));
				break;
			case 2: // エラー
			case 3: // キャンセル
				// An update error takes precedence: the dialog shows and neither error page loads.
				// Otherwise result 2 loads the error page and result 3 loads the cancel page.
				if (webView.menuController.hasUpdateError()) {
					webView.handler.post(new ErrorDialogTask(this));
				} else if (type == 2) {
					final String errorUrl = TicketHelper.replaceLocale(webView.getContext(), "file:///android_asset/ggee/webview/%locale%/view/error.html");
					webView.handler.post(new LoadUrlTask(webView, errorUrl));
				} else if (type == 3) {
					final String cancelUrl = TicketHelper.replaceLocale(webView.getContext(), "file:///android_asset/ggee/webview/%locale%/view/download_cancel.html");
					webView.handler.post(new LoadUrlTask(webView, cancelUrl));
				}
				break;
			default:
				break;
			}
		} catch(Exception e) {
			AppLog.error("load error type:" + type + " e:" + e.toString());
		}
	}
}
