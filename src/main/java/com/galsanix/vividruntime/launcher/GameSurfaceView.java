package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

/**
 * The surface the game is drawn on. Its touches go to Launcher.inputHandler.
 */
public class GameSurfaceView extends SurfaceView {

	public GameSurfaceView(Context context) {
		super(context);
		setOnTouchListener(new ForwardingTouchListener(Launcher.inputHandler));
	}

	/** Prepares the surface: 32-bit pixels, focus for keys, screen kept on. */
	public void setup() {
		getHolder().setFormat(PixelFormat.RGBA_8888);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		setKeepScreenOn(true);
	}
}
