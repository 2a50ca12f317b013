package com.galsanix.vividruntime.launcher;

import android.view.View;

/**
 * Events from the runtime (the engine) and the market flow to the launcher.
 */
public interface RuntimeEventListener {
	boolean isPaused();

	/** the game quit */
	void onGameFinish();

	/** the game asks to open the market at url */
	void onLaunchMarket(String url);

	/** the game is ready: layout is its content view */
	void onStartContentView(View layout);

	/** the initial (splash) view is no longer needed */
	void onClearInitView();

	void onFinish();
}
