package com.galsanix.vividruntime.tools;

import android.content.Context;

import com.galsanix.vividruntime.launcher.GameInfo;
import com.galsanix.vividruntime.launcher.LaunchGameManager;
import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.norratro.utils.common.AppLog;

import java.io.File;

/**
 * Tidies the registry of installed games: an entry whose files (config.xml) are gone from its
 * root directory (the runtime root when it has none recorded) is removed.
 */
public final class AppCleaner {
	private final Context context;
	private final LaunchGameManager manager;

	public AppCleaner(Context context, LaunchGameManager manager) {
		this.context = context;
		this.manager = manager;
	}

	public void clean() {
		for (int i = RuntimeRegistry.getGameCount(context) - 1; i >= 0; i--) {
			GameInfo info = RuntimeRegistry.getGameInfo(context, i);
			if (info == null) {
				continue;
			}
			String root = info.rootDir.length() != 0 ? info.rootDir : manager.getRootDirectory();
			if (!new File(root + "/" + info.dirName + "/config.xml").isFile()) {
				AppLog.debug("clean app:" + info.appId);
				RuntimeRegistry.removeGame(context, info.appId);
			}
		}
	}
}
