package com.galsanix.vividruntime.launcher;

/**
 * Launcher display settings.
 */
public final class LauncherConfig {
	private static final LauncherConfig instance = new LauncherConfig();

	/** simple loading: the splash shows only "Now Loading..." and no image */
	boolean simpleLoading = false;
	/** the resource check overlay over the game view (a development aid) */
	boolean resourceCheck = false;

	private LauncherConfig() {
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
