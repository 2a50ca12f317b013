/*
 * Posted by MenuLoadListener when result 2 or 3 comes with an update error. It shows the
 * update-error string in a DialogStyler dialog over the menu's activity.
 */
package com.norratro.ticket;

import com.norratro.utils.common.DialogStyler;
import com.norratro.vividruntime.gg_1553.R;

final class UpdateErrorDialogTask implements Runnable {
	final MenuLoadListener owner;

	UpdateErrorDialogTask(MenuLoadListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		DialogStyler.show(null, owner.owner.activity, owner.owner.activity.getString(R.string.ggee_ticket_rpk_update_error), false, null);
	}
}
