/*
 * Handles GameMenuController load results for TicketGameMenu. Result 0 launches the game and 1
 * shows the menu page again. Results 2 and 3 show an update-error dialog, but only when the
 * controller flags an update error. UI work is posted to the menu's handler.
 */
package com.norratro.ticket;

import com.norratro.utils.common.AppLog;

final class MenuLoadListener implements LoadUrlListener {
	final TicketGameMenu owner;

	MenuLoadListener(TicketGameMenu owner) {
		this.owner = owner;
	};

	@Override
	public final void onResult(int type) {
		try {
			AppLog.debug("GameDataListener.OnloadUrlListener type:" + type);
			switch(type) {
			case 0:
				owner.launcher.launchGame();
				break;
			case 1:
				owner.handler.post(new MenuReloadTask(this));
				break;
			case 2:
			case 3:
				if (owner.menuController.hasUpdateError()) {
					owner.handler.post(new UpdateErrorDialogTask(this));
				}
				break;
			default:
				break;
			}
		} catch(Exception e) {
			AppLog.error("load error type:" + type + " e:" + e.toString());
		}
	}
}
