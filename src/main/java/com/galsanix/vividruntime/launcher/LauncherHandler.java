/*
 * Handler on the launcher that acts on each message's what code. Code 6 finishes the activity and
 * kills the process. Code 2 starts a game with the launcher's pending intent and intent, then
 * calls onGameStarted. Code 3 registers an app. Any other code is only logged.
 */
package com.galsanix.vividruntime.launcher;

import android.os.Handler;
import android.os.Message;

import com.norratro.utils.common.AppLog;

final class LauncherHandler extends Handler {
	
	// memb
	final Launcher launcher;
	
	LauncherHandler(final Launcher launcher) {
		this.launcher = launcher;
	}

    public void handleMessage(final Message message) {
    	try {
        AppLog.debug("Launcher handleMessage what:" + message.what);
        String obj = null;
        if (message.obj != null) {
            // A non-String obj throws here; the outer catch logs it and the switch is skipped.
            obj = (String)message.obj;
        }
        
        switch(message.what) {
        case 6:
        	try {
        		launcher.finishActivity();
        		android.os.Process.killProcess(android.os.Process.myPid());
        	} catch (final Exception ex) {
        	}
        	break;

        case 2:
            launcher.launchManager.startGame(obj, launcher.pendingIntent, launcher.getIntent());
            launcher.onGameStarted();
        	break;

        case 3:
            launcher.launchManager.registerApp(obj);
        	break;
        }
    	} catch (final Exception ex) {
    		AppLog.error("handleMessage error:" + ex.toString());
    	}
    }
}
