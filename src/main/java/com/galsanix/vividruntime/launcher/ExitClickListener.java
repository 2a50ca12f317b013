/*
 * Dialog button handler that finishes the launcher activity and then kills the current process, so
 * the whole app exits, not just the screen.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	final Launcher launcher;

	ExitClickListener(Launcher launcher) {
		this.launcher = launcher;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
        launcher.finishActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
