package com.galsanix.vividruntime.launcher.bridge;

/**
 * The game view as ViewBridge drives it.
 */
public interface ViewAdapter {
	boolean initialize();

	void setPaused(boolean paused);

	float getScale();
}
