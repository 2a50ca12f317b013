package com.galsanix.vividruntime.launcher.bridge;

import android.view.View;

/**
 * Adapts a plain View: paused lets the screen turn off, and the scale is the view's own.
 */
public final class DefaultViewAdapter implements ViewAdapter {
	private final View view;

	public DefaultViewAdapter(View view) {
		this.view = view;
	}

	public boolean initialize() {
		return view != null;
	}

	public void setPaused(boolean paused) {
		view.setKeepScreenOn(!paused);
	}

	public float getScale() {
		return view.getScaleX();
	}
}
