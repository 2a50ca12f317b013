/*
 * Main-thread message handler through which the manager's background tasks drive the UI. Each
 * message first dismisses and clears any current progress dialog. The what code then picks the
 * action: 1 shows a wait spinner, 41 to 43 show error or no-update dialogs, 50 runs the download
 * size check, 53 reports that uninstall is complete, 56 installs and 70 starts the trial game. Any
 * other code, such as 0, only closes the dialog.
 */
package com.norratro.ticket.rpkdata;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.norratro.core.AppSettings;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.DialogStyler;
import com.norratro.vividruntime.gg_1553.R;

/** Handler for update management.
 * @class	{@link com.norratro.ticket.rpkdata.UpdateHandler}
 */
final class UpdateHandler extends Handler {
    // member value --------------------------------------------------------
    /** Owning manager. */
    final GameDataRPKManager manager;
    
    // public method -------------------------------------------------------
    /** Constructor. */
    UpdateHandler(GameDataRPKManager manager) {
        super();
        this.manager = manager;
    }
    
    //message handling method ------------------------------------------------------
    /**
     * handleMessage
     */
    @Override
    public final void handleMessage(Message msg) {
        AppLog.info("handleMessage what:"+ msg.what);
        
        // This runs for every message, so manager.progressDialog holds at most one dialog and the
        // one from case 1 replaces any earlier one instead of stacking.
        try{
            if( manager.progressDialog != null ){
                manager.progressDialog.dismiss();
                manager.progressDialog = null;
            }
        }catch(Exception e){}
        
        try {
            switch(msg.what) {
            case 1:
                manager.progressDialog = new WaitProgressDialog(this, manager.activity);
                manager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                manager.progressDialog.setMessage(manager.activity.getString(R.string.ggee_ticket_wait_message));
                // Cannot be cancelled, so it stays until the next message reaches this handler.
                manager.progressDialog.setCancelable(false);
                manager.progressDialog.show();
                break;
            case 41:
                // The APK error dialog gets a view intent whose URL is the configured store URL
                // with this app's package name appended.
                DialogStyler.show(
                    manager.activity,
                    manager.activity,
                    manager.activity.getString(R.string.ggee_ticket_apk_error),
                    true,
                    new Intent(Intent.ACTION_VIEW,Uri.parse(AppSettings.getInstance().getStoreUrl() + manager.activity.getPackageName()))
                );
                break;
            case 42:
                DialogStyler.show(
                    null,
                    manager.activity,
                    manager.activity.getString(R.string.ggee_ticket_network_error),
                    false,
                    null
                );
                break;
            case 43:
                DialogStyler.show(null,manager.activity,manager.activity.getString(R.string.ggee_ticket_noupdate),false,null);
                break;
            case 50:
                manager.checkDownloadSize();
                break;
            case 53:
                    String message = null;
                    // resetRequested chooses the all-uninstall message over the single-uninstall
                    // one.
                    if( manager.resetRequested == true ){
                        message = manager.activity.getString(R.string.ggee_ticket_rpk_all_uninstall_complete);
                    }else{
                        message = manager.activity.getString(R.string.ggee_ticket_rpk_uninstall_complete);
                    }
                    DialogStyler.show(
                            manager.activity,
                            manager.activity,
                            message,
                            true,
                            null
                    );

                break;
            case 56:
                manager.install();
                break;
            case 70:
                manager.startTrialGame();
                break;
            default:
                break;
            }
        }catch(Exception e){
            // Errors are only logged, and the dialog dismissed above stays closed.
            AppLog.error("handler error e:"+e.toString());
        }
    }
}
