/*
 * Dialog click listener for the filtered Twitter share list; it passes the tapped row index to
 * ShareLauncher.shareWith.
 */
package com.norratro.utils.device;

import android.content.DialogInterface;

final class ShareChooserListener implements DialogInterface.OnClickListener
{
    private final ShareLauncher owner;

    ShareChooserListener(ShareLauncher owner)
    {
      this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
      this.owner.shareWith(which);
    }
}
