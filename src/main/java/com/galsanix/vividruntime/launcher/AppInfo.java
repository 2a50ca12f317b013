package com.galsanix.vividruntime.launcher;

/**
 * The running app as the ad wall names it.
 */
public final class AppInfo {
	private static final AppInfo instance = new AppInfo();

	private AppInfo() {
	}

	public static AppInfo getInstance() {
		return instance;
	}

	public String getTitle() {
		return LaunchConfig.getInstance().getTitle();
	}
}
