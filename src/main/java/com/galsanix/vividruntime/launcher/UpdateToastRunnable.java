package com.galsanix.vividruntime.launcher;

import android.widget.Toast;

final class UpdateToastRunnable implements Runnable {
	final UpdateCheckTask task;

	UpdateToastRunnable(UpdateCheckTask aThis) {
		this.task = aThis;
	}
	public void run()
	{
	  // A duration of 1 is Toast.LENGTH_LONG.
	  Toast.makeText(this.task.market.getContext(), 
	    this.task.market.getContext().getString(LauncherStrings.updateAvailable), 1)
	    .show();
	} 

}
