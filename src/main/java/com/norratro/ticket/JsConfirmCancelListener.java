/*
 * Cancel button listener for the dialog built in TicketChromeClient.onJsConfirm. Cancelling the
 * JsResult makes the page's confirm() call return false.
 */
package com.norratro.ticket;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmCancelListener implements DialogInterface.OnClickListener {
	final TicketChromeClient owner;
	final JsResult result;

	JsConfirmCancelListener(TicketChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
