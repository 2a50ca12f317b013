package com.norratro.utils.device;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.utils.common.AppLog;

/**
 * Makes the WebView cookies of a URL current before a request outside the WebView.
 */
public final class CookieSyncHelper {

	public static void syncCookies(Context context, String cookieUrl) {
		try {
			if (context != null) {
				CookieSyncManager.createInstance(context);
			}
			CookieManager.getInstance().flush();
			AppLog.debug("syncCookies url:" + cookieUrl + " cookie:" + CookieManager.getInstance().getCookie(cookieUrl));
		} catch (Exception e) {
			AppLog.error("syncCookies error:" + e.toString());
		}
	}
}
