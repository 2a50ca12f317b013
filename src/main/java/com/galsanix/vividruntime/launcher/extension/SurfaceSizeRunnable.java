/*
 * Resizes the game surface view on the thread that runs it. A SurfaceView gets a fixed buffer size
 * through its holder; any other view gets its layout width and height changed.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.galsanix.vividruntime.launcher.RuntimeGameViewManager;
import com.galsanix.vividruntime.launcher.ViewType;

/**
 * Second step of MyGgee.surfaceSetFixedSize: gives the game surface the requested size.
 */
final class SurfaceSizeRunnable implements Runnable {
	final MyGgee ggee;
	final int width;
	final int height;

	SurfaceSizeRunnable(MyGgee ggee, int width, int height) {
		this.ggee = ggee;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		View surface = RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_GAME_SURFACE_VIEW.ordinal());
		if (surface == null) {
			return;
		}
		// A fixed holder size sets the buffer's pixels apart from the view's layout, so the
		// drawing is scaled to the view on screen.
		if (surface instanceof SurfaceView) {
			((SurfaceView) surface).getHolder().setFixedSize(width, height);
		} else {
			ViewGroup.LayoutParams params = surface.getLayoutParams();
			// A view without a parent has no layout params and is left as it is.
			if (params != null) {
				params.width = width;
				params.height = height;
				surface.setLayoutParams(params);
			}
		}
	}
}
