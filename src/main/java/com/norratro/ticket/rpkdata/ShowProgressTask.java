/*
 * Posted to the manager's handler by DownloadMonitorTask once the download reaches 100%. It
 * replaces the current progress dialog with a spinner InstallProgressDialog that shows the install
 * message and cannot be cancelled.
 */
package com.norratro.ticket.rpkdata;

import android.app.ProgressDialog;

import com.norratro.utils.common.AppLog;
import com.norratro.vividruntime.gg_1553.R;

/** Progress display task class.
 * @class	{@link com.norratro.ticket.rpkdata.ShowProgressTask}
 */
final class ShowProgressTask implements Runnable {
    // member value ---------------------------------------------------------
    /** Parent download task. */
    final DownloadMonitorTask parent;
    
    // public method --------------------------------------------------------
    /** Constructor. */
    ShowProgressTask(DownloadMonitorTask parent) {
        super();
        this.parent = parent;
    }
    
    // Runnable class methods ----------------------------------------------
    /**
     * runnable body.
     */
    @Override
    public final void run() {
        try {
            // The old dialog is dismissed before the field points to the new one. If
            // progressDialog is null here, the call throws and the empty catch leaves no dialog
            // shown.
            parent.manager.progressDialog.dismiss();
            parent.manager.progressDialog = new InstallProgressDialog(this, parent.manager.activity);
            parent.manager.progressDialog.setTitle(R.string.ggee_application_game_name);
            parent.manager.progressDialog.setMessage(parent.manager.activity.getString(R.string.ggee_ticket_rpk_install_message));
            parent.manager.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Because it cannot be cancelled, the spinner stays until the handler's next message
            // dismisses it.
            parent.manager.progressDialog.setCancelable(false);
            AppLog.info("mProgress show");
            parent.manager.progressDialog.show();
        } catch (Exception e) {}
    }
}
