/*
 * Dialog button that sends the manager's current sequence number to its sequence handler and then
 * increments it, so the startup sequence moves one step forward.
 */
package com.galsanix.vividruntime.launcher;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final LaunchMarketManager market;

	RetryClickListener(LaunchMarketManager market) {
		this.market = market;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		market.sequenceHandler.sendMessage(market.sequenceHandler.obtainMessage(market.sequence++, null));	
	}
	
}
