package com.galsanix.vividruntime.launcher.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norratro.utils.common.AppLog;

/**
 * Receives CONNECTIVITY_ACTION for MyDevice and logs the cell and Wi-Fi states the game asked to
 * follow (setCellEnable / setWifiEnable).
 */
final class ConnectivityReceiver extends BroadcastReceiver {
	final MyDevice device;

	ConnectivityReceiver(MyDevice device) {
		this.device = device;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.debug("onReceive:" + intent.getAction());
		if (device.cellEnabled != 0) {
			AppLog.info("cell state:" + device.getCellState());
		}
		if (device.wifiEnabled != 0) {
			AppLog.info("wifi state:" + device.getWifiState());
		}
	}
}
