/*
 * Dialog button handler that opens its URL with an ACTION_VIEW intent started from the owning
 * manager's activity.
 */
package com.norratro.ticket.rpkdata;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** URL Open button listener.
 * @class	{@link com.norratro.ticket.rpkdata.OpenUrlClickListener}
 */
final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    // member value --------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    /** URL. */
    final String url;
    
    // public method -------------------------------------------------------
    /** Constructor. */
    OpenUrlClickListener(GameDataRPKManager manager, String url) {
        this.manager = manager;
        // Set once, so every click opens this same address.
        this.url = url;
    }
    
    // OnClickListener -----------------------------------------------------
    /**
     * DialogInterface.OnClickListener.onClick()
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // A failure to start the viewer, such as no activity able to handle the intent, is
            // swallowed and the click does nothing.
            manager.activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
        } catch (Exception e) {
        }
    }
}
