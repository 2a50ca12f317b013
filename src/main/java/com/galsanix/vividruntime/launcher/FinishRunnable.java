/*
 * Runnable that finishes the launcher activity and also kills the process, but only when the
 * launcher's destroyed flag is already set.
 */
package com.galsanix.vividruntime.launcher;

final class FinishRunnable implements Runnable {
	final Launcher launcher;

	FinishRunnable(Launcher launcher) {
		this.launcher = launcher;
	}

	public final void run() {
        launcher.finishActivity();
        if ( launcher.destroyed ) {
        	android.os.Process.killProcess( android.os.Process.myPid() );
        }
    }
}
