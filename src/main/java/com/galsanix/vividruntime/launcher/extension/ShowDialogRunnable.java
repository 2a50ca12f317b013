/*
 * Builds and shows a styled alert with the launcher's error message and a single OK button. The
 * button is wired to ShowDialogOkListener, which is given this runnable and so can reach both the
 * launcher and the stored ResultListener.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.app.AlertDialog;

import com.galsanix.vividruntime.launcher.LauncherStrings;
import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.common.ResultListener;

final class ShowDialogRunnable implements Runnable {
    final MyLaunch launcher;
    final ResultListener listener;

    ShowDialogRunnable(MyLaunch launcher, ResultListener listener) {
        this.launcher = launcher;
        this.listener = listener;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher.getContext());
        DialogStyler.apply(builder);
        builder.setMessage(LauncherStrings.errorMessage);
        builder.setPositiveButton(launcher.getContext().getString(LauncherStrings.okButton), new ShowDialogOkListener(this));
        // The dialog is not cancelable, so back or an outside tap cannot close it and the OK
        // button is the only way out.
        builder.setCancelable(false);
        builder.show();
    }
}
