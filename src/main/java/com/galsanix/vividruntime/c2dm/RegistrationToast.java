/*
 * A Runnable that shows a short toast: the messageReceivedFormat string filled in with the
 * messageSource string. C2DMReceiverService posts it to its handler, so the toast is shown on that
 * handler's thread.
 */
package com.galsanix.vividruntime.c2dm;

import android.widget.Toast;

import com.galsanix.vividruntime.launcher.LauncherStrings;

final class RegistrationToast implements Runnable {
	final C2DMReceiverService c2dmReceiverService;

	RegistrationToast(C2DMReceiverService c2dmReceiverService) {
		this.c2dmReceiverService = c2dmReceiverService;
	}

	public final void run() {
		Toast
		.makeText(c2dmReceiverService.getApplicationContext(),
				c2dmReceiverService.getApplicationContext().getString(
						LauncherStrings.messageReceivedFormat,
						c2dmReceiverService.getApplicationContext()
						.getString(LauncherStrings.messageSource)), Toast
						.LENGTH_SHORT)
						.show();
	}
}
