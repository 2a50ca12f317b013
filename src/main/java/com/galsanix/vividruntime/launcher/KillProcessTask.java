/*
 * Timer task that logs an error and then kills the current process with no condition when it
 * fires, so whatever still runs in this process ends at that moment.
 */
package com.galsanix.vividruntime.launcher;

import java.util.TimerTask;

import com.norratro.utils.common.AppLog;

final class KillProcessTask extends TimerTask {
	final Launcher launcher;

	KillProcessTask(Launcher launcher) {
		this.launcher = launcher;
	}

	public final void run() {
    	AppLog.error("******************* not game finish "
    			+ "  timer kill-process *********************");
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

}
