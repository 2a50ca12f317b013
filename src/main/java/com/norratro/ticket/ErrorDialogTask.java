/*
 * Runnable posted by WebViewLoadListener when the controller reports an update error. It shows the
 * update-error string in a DialogStyler dialog, using the web view's context.
 */
package com.norratro.ticket;

import com.norratro.utils.common.DialogStyler;
import com.norratro.vividruntime.gg_1553.R;

final class ErrorDialogTask implements Runnable {
	final WebViewLoadListener owner;

	ErrorDialogTask(WebViewLoadListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		DialogStyler.show(null, owner.webView.getContext(), owner.webView.getContext().getString(R.string.ggee_ticket_rpk_update_error), false, null);
	}
}
