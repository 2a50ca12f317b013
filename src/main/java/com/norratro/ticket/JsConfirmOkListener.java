/*
 * OK button listener for the dialog built in TicketChromeClient.onJsConfirm. Confirming the
 * JsResult makes the page's confirm() call return true.
 */
package com.norratro.ticket;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsConfirmOkListener implements DialogInterface.OnClickListener {
	final TicketChromeClient owner;
	final JsResult result;

	JsConfirmOkListener(TicketChromeClient owner, JsResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}

}
