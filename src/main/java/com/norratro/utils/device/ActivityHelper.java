package com.norratro.utils.device;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.utils.common.AppLog;

/**
 * The WebView cookie store around the activity that uses it: set up once per activity, then the
 * session cookies are read, copied and cleared through it.
 */
public final class ActivityHelper {

	/** The cookie that carries the sign-in (lsik) of the platform. */
	private static final String LOGIN_COOKIE = "lsik";

	private static Context context = null;

	/** Sets up the cookie store for the activity and keeps it as the activity context. */
	public static void init(Activity activity) {
		context = activity;
		CookieSyncManager.createInstance(activity);
	}

	/** The activity given to init, or null before it ran. */
	public static Context getContext() {
		return context;
	}

	/**
	 * Sets up the cookie store for the signed-in member's pages: turns cookies on or off and, when
	 * sync is set, writes the store out.
	 */
	public static void configure(Context ctx, String member, boolean acceptCookie, boolean sync) {
		AppLog.debug("configure member:" + member);
		CookieSyncManager.createInstance(ctx);
		CookieManager.getInstance().setAcceptCookie(acceptCookie);
		if (sync) {
			CookieManager.getInstance().flush();
		}
	}

	/** Copies the cookies of cookieUrl onto url. */
	public static void setCookie(String url, String cookieUrl) {
		final CookieManager manager = CookieManager.getInstance();
		final String cookies = manager.getCookie(cookieUrl);
		if (cookies == null) {
			return;
		}
		for (String cookie : cookies.split(";")) {
			if (cookie.trim().length() != 0) {
				manager.setCookie(url, cookie.trim());
			}
		}
		manager.flush();
	}

	/** Expires every cookie of cookieUrl that belongs to the domain. */
	public static void clearCookie(String cookieUrl, String domain) {
		final CookieManager manager = CookieManager.getInstance();
		final String cookies = manager.getCookie(cookieUrl);
		if (cookies == null) {
			return;
		}
		for (String cookie : cookies.split(";")) {
			final String name = cookie.split("=")[0].trim();
			if (name.length() != 0) {
				manager.setCookie(cookieUrl, name + "=; domain=" + domain + "; expires=Thu, 01 Jan 1970 00:00:00 GMT");
			}
		}
		manager.flush();
	}

	/**
	 * The sign-in value the server has set on a page under serverUrl, or "" for other pages or when
	 * it is not set.
	 */
	public static String extractCookieValue(String serverUrl, String url) {
		if (url == null || !url.startsWith(serverUrl)) {
			return "";
		}
		return cookieValue(CookieManager.getInstance().getCookie(url), LOGIN_COOKIE);
	}

	/**
	 * The cookies of url as one "name=value; name2=value2" string, or "" when there are none.
	 * createSync sets up the cookie store for the context first; sync writes it out.
	 */
	public static String fetchCookie(Context ctx, String url, boolean createSync, boolean sync) {
		if (createSync) {
			CookieSyncManager.createInstance(ctx);
		}
		if (sync) {
			CookieManager.getInstance().flush();
		}
		final String cookies = CookieManager.getInstance().getCookie(url);
		return (cookies == null) ? "" : cookies;
	}

	/** The sign-in cookie's value at url, or "" when not signed in. */
	public static String getLoginToken(Context ctx, String url, boolean createSync, boolean sync) {
		return cookieValue(fetchCookie(ctx, url, createSync, sync), LOGIN_COOKIE);
	}

	private static String cookieValue(String cookies, String name) {
		if (cookies == null) {
			return "";
		}
		for (String cookie : cookies.split(";")) {
			final String[] pair = cookie.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals(name)) {
				return pair[1];
			}
		}
		return "";
	}
}
