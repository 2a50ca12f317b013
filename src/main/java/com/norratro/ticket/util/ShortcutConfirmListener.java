package com.norratro.ticket.util;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Yes on the shortcut prompt puts the app's launcher shortcut on the home screen.
 */
public final class ShortcutConfirmListener implements DialogInterface.OnClickListener {
  final Context context;

  public ShortcutConfirmListener(Context context) {
    this.context = context;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    TicketHelper.createLauncherShortcut(context);
  }
}
