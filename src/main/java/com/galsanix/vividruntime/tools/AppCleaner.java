package com.galsanix.vividruntime.tools;

import android.content.Context;

import com.galsanix.vividruntime.launcher.GameInfo;
import com.galsanix.vividruntime.launcher.LaunchGameManager;
import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.norratro.utils.common.AppLog;

import java.io.File;

/**
 * Tidies the registry of installed games: an entry whose files (config.xml) are gone from its
 * root directory is removed.
 */
public final class AppCleaner {
	private final Context context;

	public AppCleaner(Context context, LaunchGameManager manager) {
		this.context = context;
	}

	public void clean() {
		for (int i = RuntimeRegistry.getGameCount(context) - 1; i >= 0; i--) {
			GameInfo info = RuntimeRegistry.getGameInfo(context, i);
			if (info == null) {
				continue;
			}
			if (!new File(info.rootDir + "/" + info.dirName + "/config.xml").isFile()) {
				AppLog.debug("clean app:" + info.appId);
				RuntimeRegistry.removeGame(context, info.appId);
			}
		}
	}
}
