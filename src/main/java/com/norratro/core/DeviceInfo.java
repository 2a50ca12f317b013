package com.norratro.core;

import java.util.Properties;

/**
 * Server and app-id settings by index (server kind or service id), read from the settings file.
 * A value given as "key.index" is used for that index; otherwise the plain "key" is.
 */
public final class DeviceInfo {

	private static DeviceInfo instance = null;

	private final Properties settings;

	private DeviceInfo() {
		settings = AppSettings.load();
	}

	public static synchronized DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	private String get(String key, int index) {
		String value = settings.getProperty(key + "." + index);
		if (value == null) {
			value = settings.getProperty(key, "");
		}
		return value.trim();
	}

	/** The current app id. */
	public String getAppId() {
		return settings.getProperty("device_app_id", "").trim();
	}

	public String getAppId(int index) {
		return get("device_app_id", index);
	}

	public String getServerName(int index) {
		return get("server_name", index);
	}

	public String getServerUrl(int index) {
		return get("device_server_url", index);
	}

	public String getAppServerUrl(int index) {
		return get("device_app_server_url", index);
	}

	public String getGameServerUrl(int index) {
		return get("device_game_server_url", index);
	}

	public String getGgeeUrl(int serviceId) {
		return get("device_ggee_url", serviceId);
	}

	public String getLoginUrl(int serviceId) {
		return get("device_login_url", serviceId);
	}

	public String getSocialUrl(int serviceId) {
		return get("device_social_url", serviceId);
	}

	public String getPurchaseUrl(int serviceId) {
		return get("device_purchase_url", serviceId);
	}
}
