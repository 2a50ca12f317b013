package com.norratro.utils.device;

import android.content.DialogInterface;

/**
 * Used by the full text/plain chooser, where row index equals candidates index.
 */
final class ShareAllListener
implements DialogInterface.OnClickListener
{
  final ShareLauncher owner;

  ShareAllListener(ShareLauncher paramShareLauncher)
  {
    this.owner = paramShareLauncher;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.owner.shareWith(paramInt);
  }
}
