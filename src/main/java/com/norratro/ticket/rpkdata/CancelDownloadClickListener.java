/*
 * Dialog button handler that stops an RPK download. On click it lets the owning manager cancel its
 * install, then tells the manager's installer to cancel the download for the manager's app ID.
 */
package com.norratro.ticket.rpkdata;

import android.content.DialogInterface;

/** Cancel Download button listener.
 * @class	{@link com.norratro.ticket.rpkdata.CancelDownloadClickListener}
 */
final class CancelDownloadClickListener implements DialogInterface.OnClickListener {
    // member value --------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // public method -------------------------------------------------------
    /** constructor. */
    CancelDownloadClickListener(GameDataRPKManager manager) {
        // Kept so a click can reach both the manager's install state and its installer for the
        // same app ID.
        this.manager = manager;
    }
    
    // OnClickListener -----------------------------------------------------
    /**
     * DialogInterface.OnClickListener.onClick()
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        manager.cancelInstall();
        manager.installer.applicationDownloadCancel(manager.appId);
    }
}
