package com.galsanix.vividruntime.game;

import android.app.Activity;

import com.galsanix.vividruntime.launcher.GameMenuActivity;
import com.galsanix.vividruntime.launcher.MenuCallback;

/**
 * Holds the activity a game runs in (the game menu, then Launcher), so that the purchase screens
 * have one to start from.
 */
public final class GameMenuLauncher {
	private static final GameMenuLauncher instance = new GameMenuLauncher();

	private Activity activity = null;

	private GameMenuLauncher() {
	}

	public static GameMenuLauncher getInstance() {
		return instance;
	}

	public boolean hasActivity() {
		return activity != null;
	}

	/** The activity the game now runs in; null when it has gone. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A menu may start its game unless it is already closing. The menu becomes the game's
	 * activity until Launcher takes over.
	 */
	public static boolean canStart(GameMenuActivity menuActivity, String appId, MenuCallback callback) {
		if (menuActivity.isFinishing()) {
			return false;
		}
		instance.activity = menuActivity;
		return true;
	}
}
