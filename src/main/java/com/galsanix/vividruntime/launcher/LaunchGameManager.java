package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.content.Intent;

import com.norratro.utils.common.AppLog;

/**
 * Starts games in the runtime and registers the apps it installs, under one root directory
 * (<external storage>/RuntimeApps unless the launch names another).
 */
public final class LaunchGameManager {
	private static final LaunchGameManager instance = new LaunchGameManager();
	private static String rootDirectory = LaunchConfig.defaultRootDir();

	private Context context = null;

	private LaunchGameManager() {
	}

	public static LaunchGameManager getInstance() {
		return instance;
	}

	final void setup(Context context, String rootDir) {
		this.context = context;
		rootDirectory = rootDir;
	}

	/**
	 * Starts appId (or the launch's app) in the runtime, with the arguments of the pending
	 * launch if there is one, otherwise those of the launch.
	 */
	final void startGame(String appId, Intent pendingIntent, Intent intent) {
		String id = appId != null ? appId : LaunchConfig.getInstance().getAppId();
		Intent source = pendingIntent != null ? pendingIntent : intent;
		String[] arguments = source.getStringArrayExtra("arguments");
		AppLog.debug("startGame appid:" + id);
		Runtime.start(rootDirectory, id, arguments);
	}

	/** Registers an app the runtime installed under the root. */
	final void registerApp(String appId) {
		RuntimeRegistry.addGame(context, rootDirectory, appId, null, null, null);
	}
}
