package com.galsanix.vividruntime.launcher;

/**
 * Launcher display settings.
 */
public final class LauncherConfig {
	/** simple loading: the splash shows only "Now Loading..." and no image */
	static final boolean SIMPLE_LOADING = false;
	/** the resource check overlay over the game view (a development aid) */
	static final boolean RESOURCE_CHECK = false;

	private static final LauncherConfig instance = new LauncherConfig();

	boolean simpleLoading = SIMPLE_LOADING;
	boolean resourceCheck = RESOURCE_CHECK;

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
