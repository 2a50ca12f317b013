/*
 * Delayed step of the shortcut-prompt loop. Each run calls checkShortcutLoop again, and that
 * method decides whether to schedule another run.
 */
package com.norratro.ticket;

final class MakeShortcutRetryTask implements Runnable {
	final TicketGameMenu owner;

	MakeShortcutRetryTask(TicketGameMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.checkShortcutLoop();
	}

}
