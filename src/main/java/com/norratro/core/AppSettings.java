/*
 * Reads the properties resource into a Properties object and serves each setting as a trimmed
 * string, a boolean or an int, so a missing key reads as "", false or 0. The app id is the only
 * value copied into a field, and setAppId can replace it in memory. The three context checks all
 * answer whether this package declares the ticket loader activity. The URL builders substitute
 * %PACKAGE% and %APPID% into a configured template.
 */
package com.norratro.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.norratro.utils.common.AppLog;
import com.norratro.utils.device.TrackingUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the ticket app and the runtime, read once from vividruntime.properties on the class
 * path, so getInstance() works without a Context.
 */
public final class AppSettings {

	static final String SETTINGS_FILE = "vividruntime.properties";
	private static final String TICKET_LOADER = "com.galsanix.vividruntime.ticketloader.TicketLoader";

	/**
	 * Created on the first getInstance call and kept for the life of the process, so the file is
	 * parsed once per instance.
	 */
	private static AppSettings instance = null;

	private final Properties settings;
	private String appId;

	private AppSettings() {
		settings = load();
		// The app id is read once here; later calls to setAppId change only this field, not the
		// loaded properties.
		appId = get("app_id");
	}

	/**
	 * Synchronized so that two threads calling it at the same time still share a single instance.
	 */
	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/** Reads the settings file; a missing file gives empty settings. */
	public static Properties load() {
		final Properties p = new Properties();
		try {
			// Looked up through the class loader, so the file must be packaged on the class path;
			// a null stream leaves the settings empty.
			final InputStream in = AppSettings.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
			if (in != null) {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			// Any failure is logged and whatever was parsed before it is returned, so callers
			// never see an exception.
			AppLog.error("settings load error:" + e.toString());
		}
		return p;
	}

	private String get(String key) {
		// A missing key gives "", and surrounding spaces are removed, so " 12 " reads as "12".
		return settings.getProperty(key, "").trim();
	}

	private boolean isOn(String key) {
		// Only "true", in any letter case, counts as on; "yes", "1" or a missing key give false.
		return Boolean.parseBoolean(get(key));
	}

	/** True when this package holds the ticket loader activity. */
	private static boolean hasTicketLoader(Context context) {
		try {
			// PackageManager throws when the component is not declared, so the catch turns absence
			// into false.
			context.getPackageManager().getActivityInfo(new ComponentName(context.getPackageName(), TICKET_LOADER), 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isTicketLoaderEnabled(Context context) {
		return hasTicketLoader(context);
	}

	public static boolean isTicketApp(Context context) {
		return hasTicketLoader(context);
	}

	public static boolean isFreemium(Context context) {
		return hasTicketLoader(context);
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getSelfGameId() {
		// Returns the same field as getAppId, including any value set through setAppId.
		return appId;
	}

	public int getServiceId() {
		try {
			// A missing or non-numeric value such as "" or "a1" makes parseInt throw and yields 0.
			return Integer.parseInt(get("service_id"));
		} catch (Exception e) {
			return 0;
		}
	}

	public String getUriScheme() {
		return get("launch_scheme");
	}

	public String getLaunchScheme() {
		return get("launch_scheme");
	}

	public String getRuntimeDirName() {
		return get("runtime_dir_name");
	}

	public String getServerUrl() {
		return get("server_url");
	}

	public String getLoginUrl() {
		return get("login_url");
	}

	public String getAccountUrl() {
		return get("account_url");
	}

	public String getBaseUrl() {
		return get("base_url");
	}

	public String getUpdateCheckUrl() {
		return get("update_check_url");
	}

	public String getApiBaseUrl() {
		return get("api_base_url");
	}

	public String getCookieUrl() {
		return get("cookie_url");
	}

	/** The cookie domains, or null when none are set. */
	public String[] getCookieDomains() {
		final String domains = get("cookie_domains");
		if (domains.length() == 0) {
			return null;
		}
		// Commas with any spaces around them split the list, so "a.com , b.com" gives ["a.com",
		// "b.com"].
		return domains.split("\\s*,\\s*");
	}

	public String getGameUrl(String packageName, String appId) {
		// Every occurrence of each placeholder is replaced. For example, "g/%PACKAGE%/%APPID%"
		// with "com.ex" and "12" gives "g/com.ex/12". Both arguments must be non-null, because
		// String.replace throws on null.
		return get("game_url").replace("%PACKAGE%", packageName).replace("%APPID%", appId);
	}

	public String getGgeePackage() {
		return get("ggee_package");
	}

	public String getMarketName() {
		return get("market_name");
	}

	public String getMarketUrl() {
		return get("market_url");
	}

	public String getStoreUrl() {
		return get("store_url");
	}

	public String getStoreUrlPrefix() {
		return get("store_url_prefix");
	}

	public String buildMarketUrl(String packageName, String appId) {
		return get("market_url_format").replace("%PACKAGE%", packageName).replace("%APPID%", appId);
	}

	public String getGamecenterComponent() {
		return get("gamecenter_component");
	}

	public String getExtraQuery() {
		return get("extra_query");
	}

	/**
	 * The launch intent's string extras and the data directory as key=value pairs joined by "&",
	 * for the pages the ticket WebView posts to.
	 */
	public String buildIntentParams(Intent intent, String dataDir) {
		// The value always starts with dataDir. For example, dataDir "/d" and a string extra
		// name="a" give "dataDir=/d&name=a". Values are appended as they are, and extras that are
		// not strings are skipped.
		final StringBuilder params = new StringBuilder("dataDir=").append(dataDir);
		final Bundle extras = (intent == null) ? null : intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				final Object value = extras.get(key);
				if (value instanceof String) {
					params.append('&').append(key).append('=').append(value);
				}
			}
		}
		return params.toString();
	}

	public void notifyShare(Context context, String label) {
		// The context is not used; only the label is passed to page tracking.
		TrackingUtil.trackPage(label);
	}

	public boolean isMenuDisabled() {
		return isOn("menu_disabled");
	}

	public boolean isRpkDownloadEnabled() {
		return isOn("rpk_download_enabled");
	}

	public boolean isTestMode() {
		return isOn("test_mode");
	}

	public boolean isTicketEnabled() {
		return isOn("ticket_enabled");
	}

	public boolean isDownloadCancelable() {
		return isOn("download_cancelable");
	}

	public boolean isTrialVersionUpdate() {
		return isOn("trial_version_update");
	}

	public boolean isApkCheckEnabled() {
		return isOn("apk_check_enabled");
	}

	public boolean isPayPalEnabled() {
		return isOn("paypal_enabled");
	}

	public boolean isCtnEnabled() {
		return isOn("ctn_enabled");
	}

	public boolean isOverspreadCheckEnabled() {
		return isOn("overspread_check_enabled");
	}

	public boolean isApkOverspreadEnabled() {
		return isOn("apk_overspread_enabled");
	}

	public boolean isSurfaceSetupEnabled() {
		return isOn("surface_setup_enabled");
	}

	public boolean isForegroundServiceEnabled() {
		return isOn("foreground_service_enabled");
	}
}
