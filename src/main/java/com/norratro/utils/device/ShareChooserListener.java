package com.norratro.utils.device;

import android.content.DialogInterface;

/**
 * The clicked row index maps straight into ShareLauncher's candidates.
 */
final class ShareChooserListener implements DialogInterface.OnClickListener
{
    private final ShareLauncher owner;

    ShareChooserListener(ShareLauncher paramShareLauncher)
    {
      this.owner = paramShareLauncher;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      this.owner.shareWith(paramInt);
    }
}
