/*
 * Asks the home launcher, by broadcast, to add or remove a game's shortcut built by
 * ShortcutIntents. Removal rebuilds the same launch intent and name so the launcher can match it.
 */
package com.galsanix.vividruntime.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.galsanix.vividruntime.tools.ShortcutIntents;

/**
 * Places and removes a game's home screen shortcut.
 */
public final class ShortcutUtil {
	private ShortcutUtil() {
	}

	/** iconPath is a registry icon path ("/res" standing for the registered game's root directory). */
	public static void addShortcut(Context context, String appId, String title, String iconPath) {
		Bitmap icon = null;
		try {
			String root = RuntimeRegistry.getGameInfo(context, appId).rootDir;
			// E.g. "/res/icon.png" with root "/data/g" becomes "/data/g/icon.png"; an unknown
			// game, a null path or an unreadable file leaves icon null.
			icon = BitmapFactory.decodeFile(iconPath.replaceFirst("/res", root));
		} catch (Exception e) {
		}
		Intent intent = ShortcutIntents.create(context, appId, title, icon);
		// Without a bitmap, the runtime's own icon resource is used instead.
		if (icon == null) {
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, com.galsanix.vividruntime.launcher.Drawables.icon));
		}
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(intent);
	}

	public static void removeShortcut(Context context, String appId, String title) {
		Intent intent = ShortcutIntents.create(context, appId, title, null);
		intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		context.sendBroadcast(intent);
	}
}
