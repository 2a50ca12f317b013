package com.galsanix.vividruntime.launcher.extension;

import android.content.DialogInterface;

/**
 * OK of MyLaunch's error dialog: dismisses it and reports to the runnable's ResultListener
 * (onResult(false), as the picker's confirm button does).
 */
final class ShowDialogOkListener implements DialogInterface.OnClickListener {
	final ShowDialogRunnable runnable;

	ShowDialogOkListener(ShowDialogRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (runnable.listener != null) {
			runnable.listener.onResult(false);
		}
	}
}
