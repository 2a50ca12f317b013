package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

/**
 * "No" to switching games: the dialog closes and the menu stays.
 */
final class InstallCancelListener implements DialogInterface.OnClickListener {
	InstallCancelListener(GameMenuActivity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
