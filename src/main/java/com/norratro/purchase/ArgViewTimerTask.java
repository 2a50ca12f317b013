/*
 * Timer callback that releases PurchaseController's short view wait by signalling argViewSignal
 * with false; a null signal means that wait has already ended.
 */
package com.norratro.purchase;

import com.norratro.utils.common.AppLog;

import java.util.TimerTask;

final class ArgViewTimerTask extends TimerTask {
	private final PurchaseController controller;
	
	ArgViewTimerTask(PurchaseController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		AppLog.d("Timer start");
		if (controller.argViewSignal != null) {
			AppLog.d("timer mArgView.signal");
			controller.argViewSignal.signal(false);
		}
	}
}
