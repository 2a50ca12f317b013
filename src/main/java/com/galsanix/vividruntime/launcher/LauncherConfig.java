package com.galsanix.vividruntime.launcher;

import com.norratro.core.AppSettings;

import java.util.Properties;

/**
 * Launcher display settings, from the settings file (simple_loading, resource_check).
 */
public final class LauncherConfig {
	private static final LauncherConfig instance = new LauncherConfig();

	/** simple loading: the splash shows only "Now Loading..." and no image */
	boolean simpleLoading;
	/** the resource check overlay over the game view (a development aid) */
	boolean resourceCheck;

	private LauncherConfig() {
		final Properties settings = AppSettings.load();
		simpleLoading = Boolean.parseBoolean(settings.getProperty("simple_loading", "false").trim());
		resourceCheck = Boolean.parseBoolean(settings.getProperty("resource_check", "false").trim());
	}

	public static LauncherConfig getInstance() {
		return instance;
	}

	public boolean isSimpleLoading() {
		return simpleLoading;
	}

	public boolean isResourceCheck() {
		return resourceCheck;
	}
}
