package com.galsanix.vividruntime.launcher.extension;

import android.view.View;

import com.galsanix.vividruntime.launcher.RuntimeGameViewManager;
import com.galsanix.vividruntime.launcher.ViewType;

/**
 * Last step of MyGgee.surfaceSetFixedSize (500 ms later): the background view takes the second
 * surface colour.
 */
final class SurfaceRestoreRunnable implements Runnable {
	final MyGgee ggee;

	SurfaceRestoreRunnable(MyGgee ggee) {
		this.ggee = ggee;
	}

	@Override
	public final void run() {
		View bg = RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_GAME_BG_VIEW.ordinal());
		if (bg != null) {
			bg.setBackgroundColor(ggee.surfaceSecondColor);
		}
	}
}
