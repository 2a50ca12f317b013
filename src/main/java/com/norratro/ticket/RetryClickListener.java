/*
 * Button listener for the dialog from TicketGameMenu.showGameInitMessage. A click starts the trial
 * game again through the controller.
 */
package com.norratro.ticket;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final TicketGameMenu owner;

	RetryClickListener(TicketGameMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.menuController.startTrialGame();
	}

}
