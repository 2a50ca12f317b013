/*
 * Runs an update check for the manager after showing the wait dialog through handler message 1. If
 * checkForUpdate reports an update, it tracks the "updategame" page, sets the install mode to
 * "update" and starts the download.
 */
package com.norratro.ticket.rpkdata;

import com.norratro.utils.common.AppLog;
import com.norratro.utils.device.TrackingUtil;

/** Update check task.
 * @class	{@link com.norratro.ticket.rpkdata.UpdateCheckTask}
 */
final class UpdateCheckTask implements Runnable {   
    // member value ------------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // public method -----------------------------------------------------------
    /** Constructor. */
    UpdateCheckTask(GameDataRPKManager manager) {
        super();
        this.manager = manager;
    }
    
    // Runnable class methods --------------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        try {
            manager.handler.sendMessage(manager.handler.obtainMessage(1,null));
            if (manager.checkForUpdate() == true) {
                TrackingUtil.trackPage("updategame");
                // Set before startDownload because DownloadMonitorTask passes manager.installMode
                // to applicationDownload.
                manager.installMode = "update";
                manager.startDownload();
            }
        } catch (Exception e) {
            // Failures are only logged; the wait dialog stays up until another handler message
            // arrives.
            AppLog.error("updatecheck error e:"+e.toString());
        }       
    }
}
