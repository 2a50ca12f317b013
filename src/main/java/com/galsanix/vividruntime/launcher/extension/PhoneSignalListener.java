package com.galsanix.vividruntime.launcher.extension;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import com.norratro.utils.common.AppLog;

/**
 * Follows the service state for MyDevice; with the roaming flag on, logs changes of roaming.
 */
final class PhoneSignalListener extends PhoneStateListener {
	private int roamingFlag = 0;
	private boolean roaming = false;

	PhoneSignalListener() {
		super();
	}

	final void setRoamingFlag(int flag) {
		roamingFlag = flag;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		boolean now = serviceState.getRoaming();
		if (roamingFlag != 0 && now != roaming) {
			AppLog.info("roaming state:" + (now ? 1 : 0));
		}
		roaming = now;
	}
}
