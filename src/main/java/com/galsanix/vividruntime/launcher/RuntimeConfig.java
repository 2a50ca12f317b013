package com.galsanix.vividruntime.launcher;

/**
 * Settings of the running app that the extensions read.
 */
public final class RuntimeConfig {
	private static final RuntimeConfig instance = new RuntimeConfig();

	private RuntimeConfig() {
	}

	public static RuntimeConfig getInstance() {
		return instance;
	}

	/** The running app's title (its app id when it has none). */
	public String getAppName() {
		return LaunchConfig.getInstance().getTitle();
	}
}
