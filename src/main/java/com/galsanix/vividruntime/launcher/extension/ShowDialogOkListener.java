package com.galsanix.vividruntime.launcher.extension;

import android.content.DialogInterface;

/**
 * OK of MyLaunch's error dialog: reports the error to the runnable's ResultListener
 * (onResult(true); the pickers' confirm reports false).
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
			runnable.listener.onResult(true);
		}
	}
}
