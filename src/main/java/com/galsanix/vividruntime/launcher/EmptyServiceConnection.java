/*
 * A ServiceConnection whose connect and disconnect callbacks do nothing; the stored Launcher is
 * never read in this class.
 */
package com.galsanix.vividruntime.launcher;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EmptyServiceConnection implements ServiceConnection {
	final Launcher launcher;

	EmptyServiceConnection(Launcher launcher) {
		this.launcher = launcher;
	}
    public void onServiceConnected(ComponentName componentname, IBinder ibinder){}
    public void onServiceDisconnected(ComponentName componentname) {}
}
