/*
 * WebView client for the ticket pages. It records whether an error page was shown and copies a
 * session value from cookies into preferences as pages start. It also clears history on local file
 * pages and hands non-web URLs to other apps. TicketLoaderWebView reads isError when handling the
 * back key.
 */
package com.norratro.ticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.norratro.core.AppSettings;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.BaseWebViewClient;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.ActivityHelper;

public final class TicketWebViewClient extends BaseWebViewClient {
	/**
	 * Set on the first load error and not cleared anywhere in this class. From then on, back in
	 * TicketLoaderWebView finishes the Activity.
	 */
	private boolean errorFlag = false;

	public final boolean isError() {
		return errorFlag;
	}

	@Override
	public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Always resends, so reloading a POST page or going back to one does not ask the user.
		resend.sendToTarget();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		AppLog.debug("onPageFinished url:" + url);
		if (url.startsWith("file")) {
			view.clearHistory(); // fileで始まっているときhistoryを消す
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		AppLog.debug("onPageStarted url:" + url);
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			final String lsik = ActivityHelper.extractCookieValue(AppSettings.getInstance().getServerUrl(), url);
			CookieSyncManager.getInstance().sync();

			try {
				if (lsik.length() != 0) { // 値が空じゃないときだけLSIKを保存
					PrefsHelper.save(view.getContext(), "local_lsik", lsik, "SHARED_LSIK_KEY_PLACEHOLDER");
				}
			} catch(Exception e) {
				AppLog.debug("setShareData error");
			}
		}
	}

	/*
	 *  onReceivedError いろんな場合にコール
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The first error loads the local error page. If a later load also fails, plain text is
		// shown instead of loading the error page again.
		if (!errorFlag) {
			view.loadUrl(TicketHelper.replaceLocale(view.getContext(), "file:///android_asset/ggee/webview/%locale%/view/error.html"));
		} else {
			view.loadData("ERROR: Please back key", "text/plain", "utf8");
		}
		errorFlag = true;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// "http" also matches https. Other schemes open in an external app and return true, so the
		// WebView does not load them.
		if (url.startsWith("http") || url.startsWith("file")) {
			return super.shouldOverrideUrlLoading(view, url);
		} else {
			try {
				final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(i);
			} catch (Exception e) {
			}
			return true;
		}
	}
}
