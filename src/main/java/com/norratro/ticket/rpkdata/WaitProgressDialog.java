package com.norratro.ticket.rpkdata;

import android.app.Activity;
import android.app.ProgressDialog;

/** Wait spinner shown by the check tasks (message 1).
 * @class	{@link com.norratro.ticket.rpkdata.WaitProgressDialog}
 */
final class WaitProgressDialog extends ProgressDialog {
    // public method -------------------------------------------------------
    /** Constructor. */
    WaitProgressDialog(UpdateHandler handler, Activity activity) {
        super(activity);
    }
}
