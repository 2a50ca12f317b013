package com.norratro.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * The user agent of the ticket WebView (key user_agent of vividruntime.properties); %HASH_IMEI% and
 * %HASH_IMSI% are left for the caller to replace.
 */
public final class UserAgentConfig {

	public static String userAgent = load();

	private static String load() {
		final Properties p = new Properties();
		try {
			final InputStream in = UserAgentConfig.class.getClassLoader().getResourceAsStream("vividruntime.properties");
			if (in != null) {
				try {
					p.load(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
		}
		return p.getProperty("user_agent", "").trim();
	}
}
