package com.galsanix.vividruntime.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.galsanix.vividruntime.launcher.IntentReceiverActivity;

/**
 * Home screen shortcuts of installed games.
 */
public final class ShortcutIntents {
	private ShortcutIntents() {
	}

	/**
	 * The shortcut for appId: a launch through IntentReceiverActivity with the app id, named
	 * title, with icon when there is one.
	 */
	public static Intent create(Context context, String appId, String title, Bitmap icon) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.setClassName(context.getPackageName(), IntentReceiverActivity.class.getName());
		launch.putExtra("appid", appId);
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launch.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		Intent shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		if (icon != null) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		}
		return shortcut;
	}
}
