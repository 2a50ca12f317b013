/*
 * Background loop that runs one RPK download through to a result. It polls the manager's installer
 * until its service is bound, starts the download unless one is already running, and then polls
 * status and size every 500 ms, posting progress or install-dialog tasks to the manager's handler.
 * When the status turns -1 it reports the last error code, unbinds and clears the installer,
 * closes the dialog and cancels notifications. It then picks a callback result from whether the
 * registry holds the expected build. It sleeps, so it must run off the UI thread, and all UI work
 * goes through manager.handler.
 */
package com.norratro.ticket.rpkdata;

import android.app.NotificationManager;
import android.content.Context;

import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.core.AppSettings;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.vividruntime.gg_1553.R;

/** Download control runnable.
 * @class	{@link com.norratro.ticket.rpkdata.DownloadMonitorTask}
 */
final class DownloadMonitorTask implements Runnable {
    // member value ---------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // public method --------------------------------------------------------
    /** Constructor. */
    DownloadMonitorTask(GameDataRPKManager manager) {
        super();
        this.manager = manager;
    }
    
    // Runnable class methods ----------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        // Ten tries at 500 ms give the service about five seconds at most; after that the download
        // call is made whether or not the service is ready.
        int installerCount = 0;
        
        // Wait up to ten times for the download service to become available.
        while (installerCount < 10) {
            try {
                Thread.sleep(500);
            } catch (Exception e){}
            if (manager.installer.isServiceInterface() == true) {
                break;
            }
            installerCount++;
        }
        // When installStarted is already true, no new download is requested and the loop below
        // only watches the one in progress.
        if (manager.installStarted == false) {
            manager.installer.applicationDownload(
                GameDataRPKManager.downloadUrl,
                manager.appId,
                manager.buildNo,
                manager.activity.getString(R.string.ggee_application_game_name),
                manager.appId,
                manager.appSize,
                manager.installMode
            );
        }
        AppLog.info("applicationDownload start");
        
        int downloadStatus = 0;
        boolean installDialogShown = false;
        int currentSize = 0;
        while (true) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {}
            downloadStatus = manager.installer.getDownloadApplicationInfoFromId(manager.appId);
            
            // Bytes are divided by 1024 and clamped to 0..appSize. For example, 3,145,728 bytes
            // gives 3072, and a negative size gives 0.
            currentSize = manager.installer.getDownloadedSizeApplicationInfoFromId(manager.appId) / 1024;
            if (currentSize < 0) {
                currentSize = 0;
            }
            if (currentSize > manager.appSize) {
                currentSize = manager.appSize;
            }
            
            // -1 is the only way out of the loop; any other status keeps it polling.
            if (downloadStatus == -1) {
                break;
            } else {
                // Progress is posted only while the status is below 100 and the size is below
                // appSize.
                if(downloadStatus < 100 && currentSize < manager.appSize) {
                    manager.handler.post(new ProgressUpdateTask(this, currentSize));
                }
                // Show the install dialog once when the download reaches 100%
                if (downloadStatus == 100 && installDialogShown == false && manager.isPaused() == false) {
                    manager.handler.post(new ShowProgressTask(this));
                    // The flag means the install dialog is posted only once, even though the
                    // status stays at 100 across many polls. While the manager is paused the post
                    // is skipped, so the dialog can still show on a later poll.
                    installDialogShown = true;
                }
            }
        }
        
        try {
            // Any exception from the listener call is swallowed, so the cleanup below still runs.
            manager.statusListener.onDownloadError(manager.installer.getDownloadApplicationGetLastErrorCode());
        }catch (Exception e) {}
        manager.installer.unBindDLService();
        
        manager.clearInstaller();
        
        // UpdateHandler has no case for message 0, so this only dismisses its current progress
        // dialog.
        manager.handler.sendMessage(manager.handler.obtainMessage(0,null));
        
        // Notification Gone.
        try {
            NotificationManager notificationManager = (NotificationManager)manager.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {}
        
        // Installed with the expected build?
        if (RuntimeRegistry.isRegistered(manager.activity, manager.appId) == true && RuntimeRegistry.existsIn(manager.activity, manager.appId, TicketHelper.getRootDir(manager.activity)) == true
            && manager.buildNo.equals(RuntimeRegistry.getGameInfo(manager.activity, manager.appId).versionCode) == true)
        {
            // Clear the update flag
            PrefsHelper.save(manager.activity, "update_flg", "false", "uowi3ujlsadf43fj");
            // When tickets are enabled, t_game is saved as "true" if the ticket session is not
            // logged in and "false" if it is.
            if (AppSettings.getInstance().isTicketEnabled() == true) {
                boolean loggedInStatus = TicketHelper.isLoggedIn(manager.activity, TicketLoader.cookieUrl);
                if (loggedInStatus == false) {
                    PrefsHelper.save(manager.activity, "t_game", "true", "uowi3ujlsadf43fj");
                } else {
                    PrefsHelper.save(manager.activity, "t_game", "false", "uowi3ujlsadf43fj");
                }
            }
            // ticket session is logged?
            if (TicketHelper.isLoggedIn(manager.activity, TicketLoader.cookieUrl) == false) {
                // Trial
                AppLog.info("Trial start gage");
                // Result 0: the expected build is installed and the session is not logged in.
                manager.callback.onResult(0);
            } else {
                // in case of ROUPDATE with timeout extra -> relaunch the game
                // otherwise -> onResult(1)
                if (    manager.installMode.equals("roupdate")
                     && manager.activity.getIntent().hasExtra("timeout")
                ) {
                    // After 500 ms, message 70 makes UpdateHandler call startTrialGame instead of
                    // returning a result.
                    manager.handler.sendMessageDelayed(manager.handler.obtainMessage(70,null),500);
                } else {
                    // Result 1: the expected build is installed and the session is logged in.
                    manager.callback.onResult(1);
                }
            }
        } else {
            if (manager.installStarted == true) {
                // Result 3 when the expected build is missing and installStarted was set; result 2
                // otherwise.
                manager.callback.onResult(3);
            } else {
                manager.callback.onResult(2);
            }
        }
    }
}
