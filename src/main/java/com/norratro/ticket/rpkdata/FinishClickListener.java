package com.norratro.ticket.rpkdata;

import android.content.DialogInterface;

/** Finish button of the download size dialog.
 * @class	{@link com.norratro.ticket.rpkdata.FinishClickListener}
 */
final class FinishClickListener implements DialogInterface.OnClickListener {
    // member value --------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // public method -------------------------------------------------------
    /** Constructor. */
    FinishClickListener(GameDataRPKManager manager) {
        this.manager = manager;
    }
    
    // OnClickListener -----------------------------------------------------
    /**
     * Ends the app without downloading.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        manager.activity.finish();
    }
}
