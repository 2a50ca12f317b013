package com.galsanix.vividruntime.ticketloader;

import android.content.DialogInterface;

/**
 * OK on the version update dialog opens the store page for the loader's app ID; the button index
 * is ignored.
 */
final class VersionUpdateDismissListener implements android.content.DialogInterface.OnClickListener {

    final GameMenuCallbacks callbacks;

    VersionUpdateDismissListener(GameMenuCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callbacks.openStorePage(callbacks.loader.appId);
    }
}
