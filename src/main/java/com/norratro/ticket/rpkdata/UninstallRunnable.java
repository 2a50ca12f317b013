/*
 * Deletes the game's directory under the current root on a background thread, then posts message
 * 53 to the manager's handler.
 */
package com.norratro.ticket.rpkdata;

import java.io.File;

import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.FileUtils;
import com.norratro.utils.common.AppLog;

final class UninstallRunnable implements Runnable {
	final GameDataRPKManager manager;
	
	UninstallRunnable(GameDataRPKManager manager) {this.manager = manager;}
	
	@Override
	public final void run() {
		try {
			// root directoryを決定
			String file_directory = TicketHelper.getRootDir(manager.activity) + "/" + manager.appId;
			File dir = new File(file_directory);
			FileUtils.deleteRecursively(dir);
			manager.handler.sendMessage(manager.handler.obtainMessage(53, null));
		} catch (Exception e) {
			AppLog.error("uninstall error e:"+e.toString());
		}
	}
}
