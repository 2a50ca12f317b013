package com.norratro.core;

import android.content.Context;

import com.norratro.utils.device.ActivityHelper;
import com.norratro.utils.device.TicketStorage;

import java.util.Properties;

/**
 * User-number URLs from the settings file, the member id the ticket page stored, and the activity
 * context ActivityHelper was initialised with.
 */
public final class DeviceIdProvider {

	private static Properties settings = null;

	private static synchronized String get(String key) {
		if (settings == null) {
			settings = AppSettings.load();
		}
		return settings.getProperty(key, "").trim();
	}

	public static String getUserUrl() {
		return get("user_url");
	}

	public static String getUserIdUrl() {
		return get("user_id_url");
	}

	public static String getBaseUrl() {
		return get("user_base_url");
	}

	/** The activity given to ActivityHelper.init, or null before it ran. */
	public static Context getActivityContext() {
		return ActivityHelper.getContext();
	}

	/**
	 * The member code the ticket page saved (VIVIDRuntimeJsObj.ticket_updateUserInfo kind 3), or ""
	 * when none was saved.
	 */
	public static String getMemberId() {
		return new TicketStorage("/").loadEncrypted("member_code", "USER_INFO_KEY_PLACEHOLDER", false);
	}
}
