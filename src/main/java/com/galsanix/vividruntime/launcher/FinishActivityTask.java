/*
 * Timer task that finishes the launcher activity when it fires, but only if the activity is not
 * already finishing; otherwise the run does nothing beyond that check.
 */
package com.galsanix.vividruntime.launcher;

import java.util.TimerTask;

import com.norratro.utils.common.AppLog;

final class FinishActivityTask extends TimerTask {
	final Launcher launcher;

	FinishActivityTask(Launcher launcher) {
		this.launcher = launcher;
	}

	public final void run() {
		// Activityが終了していなければ終了する
    	if ( !launcher.isFinishing() ) {
    		AppLog.debug("############## not game app finish "
    				+ "  timer finish Activity ##############");
    		launcher.finishActivity();
    	}
    }

}
