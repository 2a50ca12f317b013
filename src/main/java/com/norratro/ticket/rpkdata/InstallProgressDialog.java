package com.norratro.ticket.rpkdata;

import android.app.Activity;
import android.app.ProgressDialog;

/** Progress dialog of the download (GameDataRPKManager.install) and of the install (ShowProgressTask).
 * @class	{@link com.norratro.ticket.rpkdata.InstallProgressDialog}
 */
final class InstallProgressDialog extends ProgressDialog {
    // public method -------------------------------------------------------
    /** Constructor for the download progress. */
    InstallProgressDialog(GameDataRPKManager manager, Activity activity) {
        super(activity);
    }
    
    /** Constructor for the install spinner. */
    InstallProgressDialog(ShowProgressTask task, Activity activity) {
        this(task.parent.manager, activity);
    }
}
