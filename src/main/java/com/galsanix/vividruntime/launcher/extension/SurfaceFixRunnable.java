package com.galsanix.vividruntime.launcher.extension;

import android.view.View;

import com.galsanix.vividruntime.launcher.RuntimeGameViewManager;
import com.galsanix.vividruntime.launcher.ViewType;

/**
 * First step of MyGgee.surfaceSetFixedSize: the game's background view takes the first surface
 * colour while the surface is resized.
 */
final class SurfaceFixRunnable implements Runnable {
	final MyGgee ggee;

	SurfaceFixRunnable(MyGgee ggee) {
		this.ggee = ggee;
	}

	@Override
	public final void run() {
		View bg = RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_GAME_BG_VIEW.ordinal());
		if (bg != null) {
			bg.setBackgroundColor(ggee.surfaceFirstColor);
		}
	}
}
