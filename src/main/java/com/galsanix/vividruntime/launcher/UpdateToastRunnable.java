/*
 * Shows a long toast with the update-available string, using the context of the manager behind the
 * task that posted it.
 */
package com.galsanix.vividruntime.launcher;

import android.widget.Toast;

final class UpdateToastRunnable implements Runnable {
	final UpdateCheckTask task;

	UpdateToastRunnable(UpdateCheckTask task) {
		this.task = task;
	}
	public void run()
	{
	  Toast.makeText(this.task.market.getContext(), 
	    this.task.market.getContext().getString(LauncherStrings.updateAvailable), Toast.LENGTH_LONG)
	    .show();
	} 

}
