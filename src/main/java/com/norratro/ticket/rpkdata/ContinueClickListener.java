package com.norratro.ticket.rpkdata;

import android.content.DialogInterface;

/** Continue button of the download size dialog.
 * @class	{@link com.norratro.ticket.rpkdata.ContinueClickListener}
 */
final class ContinueClickListener implements DialogInterface.OnClickListener {
    // member value --------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // public method -------------------------------------------------------
    /** Constructor. */
    ContinueClickListener(GameDataRPKManager manager) {
        this.manager = manager;
    }
    
    // OnClickListener -----------------------------------------------------
    /**
     * Goes on to the install (message 56), as a size below the threshold does.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        manager.handler.sendMessage(manager.handler.obtainMessage(56, null));
    }
}
