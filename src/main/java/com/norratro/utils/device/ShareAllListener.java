/*
 * Dialog click listener for the full share chooser; it passes the chosen row index to
 * ShareLauncher.shareWith.
 */
package com.norratro.utils.device;

import android.content.DialogInterface;

final class ShareAllListener
implements DialogInterface.OnClickListener
{
  final ShareLauncher owner;

  ShareAllListener(ShareLauncher owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.owner.shareWith(which);
  }
}
