package com.norratro.config;

import com.norratro.core.AppSettings;

/**
 * The user agent of the ticket WebView (key user_agent of vividruntime.properties); %HASH_IMEI% and
 * %HASH_IMSI% are left for the caller to replace.
 */
public final class UserAgentConfig {

	public static String userAgent = AppSettings.load().getProperty("user_agent", "").trim();
}
