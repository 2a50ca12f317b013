package com.norratro.ticket.rpkdata;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PrefsHelper;

/** Task that runs the update check of the update check service.
 * @class	{@link com.norratro.ticket.rpkdata.UpdateCheckServiceTask}
 */
final class UpdateCheckServiceTask implements Runnable {
    // member value ---------------------------------------------------------
    /** Owning service. */
    final GameDataRPKUpdateCheckService service;
    /** Game ID. */
    final String gameId;
    /** Key name of the APK update URL held in preferences. */
    final String apkUpdateUrlKey ;
    /** Key the preference values are stored with. */
    final String dataKey;
    /** Key name of the flag set in preferences when an RPK update is available. */
    final String updateFlagKey ;
    /** Key name of the last check date held in preferences. */
    final String lastCheckKey;
    
    // public method --------------------------------------------------------
    /** Constructor. */ 
    UpdateCheckServiceTask(
        GameDataRPKUpdateCheckService service,
        String gameId,
        String apkUpdateUrlKey,
        String dataKey,
        String updateFlagKey,
        String lastCheckKey
   ) {
        super();
        this.service = service;
        this.gameId      = gameId;
        this.apkUpdateUrlKey  = apkUpdateUrlKey;
        this.dataKey     = dataKey;
        this.updateFlagKey  = updateFlagKey;
        this.lastCheckKey   = lastCheckKey;
    }
    
    // Runnable class methods ----------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        try {
            AppLog.info("TicketLoaderUpdateCheckService isUpdateCheck");
            // An exception here skips the remaining update handling, but not the date record and
            // shutdown below.
            UpdateCheckResult result = service.checkUpdate(gameId);
            
            if (result.apkUpdate) {
                // Store the latest version
                AppLog.info("TicketLoaderUpdateCheckService sendBroadcast APK Update");
                PrefsHelper.save(service.context, apkUpdateUrlKey, result.apkUpdateUrl, dataKey);
                // Broadcast here only when there is no RPK update
                if (!result.rpkUpdate) {
                    service.sendBroadcast(new Intent("android.intent.action.ggee.ticketloader.update.1553"));
                }
            } 
            
            if (result.rpkUpdate == true) {
                AppLog.info("TicketLoaderUpdateCheckService sendBroadcast RPK Update");
                // The RPK flag is stored as the string "true", with dataKey passed like the other
                // saves in this task.
                PrefsHelper.save(service.context, updateFlagKey, "true", dataKey);
                service.sendBroadcast(new Intent("android.intent.action.ggee.ticketloader.update.1553"));
            }
        } catch (Exception e){}
        // Record today's date as the last check
        String today = "";
        try {
            Date date = new Date();
            today = new SimpleDateFormat("yyyy/MM/dd").format(date.getTime());
        } catch (Exception e) {}
        
        // The check date is recorded even when the check above threw.
        PrefsHelper.save(service.context, lastCheckKey, today, dataKey);
        AppLog.info("TicketLoaderUpdateCheckService stopSelf");
        service.stopSelf();
        // Kills this whole process right after stopSelf, so anything else running in it stops too.
        // This must stay the last statement.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
