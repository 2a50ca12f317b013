package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Yes" to switching games: the menu closes, the new launch starts and this process ends.
 */
final class InstallRetryListener implements DialogInterface.OnClickListener {
	final GameMenuActivity activity;
	final Intent intent;

	InstallRetryListener(GameMenuActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
